/*
 * Shows a list of job headline titles, first from JSON cached in the host activity's
 * SharedPreferences and then from an asynchronous HTTP request. Both sources pass through
 * parseJson, which refills the data list that the SimpleAdapter reads. Only a network response is
 * written back to the cache. Tapping a row opens HtmlParserActivity with that row's title, time
 * and content. The context must be a BaseActivity, because both cache paths cast getContext() to
 * it.
 */
package cn.edu.evmenex.career.main.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.base.web.HtmlParserActivity;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeJobHeadline extends LinearLayout {

    private Context context;

    private ListView list;
    private TextView hint;

    private List<Map<String, String>> data;
    private SimpleAdapter adapter;

    public HomeJobHeadline(Context context) {
        this(context, null);
    }

    public HomeJobHeadline(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.home_job_headline, this, true);
        list = (ListView) findViewById(R.id.list);
        hint = (TextView) findViewById(R.id.hint);
        data = new ArrayList<>();
        // Only job_title is bound to a view; the other keys stored by parseJson are read only by
        // the click handler.
        adapter = new SimpleAdapter(context, data, R.layout.home_job_headline_item,
                new String[]{"job_title"}, new int[]{R.id.text});
        list.setAdapter(adapter);
        setOnClickListener();

        // The cache is read first so the list has content while the request is in flight; a later
        // successful response clears and replaces that content.
        getDataFromHistory();
        getDataFromNet();
    }

    private void getDataFromHistory() {
        // An empty default means nothing is cached yet, so parsing is skipped and the layout's
        // initial visibility stays as it is.
        String response = ((BaseActivity) getContext()).mSharedPreferences.getString("json_job_headline_list", "");
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                parseJson(json, false);
            } catch (JSONException e) {
                e.printStackTrace();
                // parseJson may have refilled data in part before it threw
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void getDataFromNet() {
        OkHttpClientManager.getAsyn("http://portal-api.example/xsglxt/b/jyxt/anony/queryTopWebList",
                new OkHttpClientManager.StringCallback() {
                    // On failure nothing changes, so whatever the cache produced stays on screen.
                    @Override
                    public void onFailure(Request request, IOException e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            parseJson(json, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Does nothing unless message equals "success". With an empty result it shows the hint and
     * hides the list, but it leaves data as it was. Any missing field makes getString throw to the
     * caller. Because saving comes after the loop, a malformed item means the response is never
     * cached. For example, a result of three items leaves three maps in data, refreshes the
     * adapter, and, when save is true, stores the whole JSON.
     */
    private void parseJson(JSONObject json, boolean save) throws JSONException {
        if (json.getString("message").equals("success")) {
            JSONArray results = json.getJSONArray("result");
            if (results.length() == 0) {
                hint.setVisibility(VISIBLE);
                list.setVisibility(GONE);
            } else {
                hint.setVisibility(GONE);
                list.setVisibility(VISIBLE);
                // Clearing first keeps a reload from appending to the entries already shown.
                data.clear();
                for (int i = 0; i < results.length(); i++) {
                    Map<String, String> map = new HashMap<>();
                    JSONObject result = results.getJSONObject(i);
                    map.put("job_title", result.getString("zwmc"));
                    map.put("job_id", result.getString("zpxxid"));
                    map.put("job_content", result.getString("zwms"));
                    map.put("job_time", result.getString("fbsj"));
                    data.add(map);
                }
                // Logs only the row count, for debugging.
                Log.d("HomeJobHeadline", data.size() + "");
                adapter.notifyDataSetChanged();
            }
            // An empty but successful result is also cached, so the next start shows the hint
            // straight away.
            if (save) {
                ((BaseActivity) getContext()).mSharedPreferences.edit()
                        .putString("json_job_headline_list", json.toString()).apply();
            }
        }
    }

    /**
     * 为ListView设置点击事件
     */
    private void setOnClickListener() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes data directly, which holds only while the list has no header
                // views.
                Map<String, String> map = data.get(position);
                Intent intent = new Intent();
                intent.putExtra("intent_extra_title", context.getString(R.string.job_headline));
                intent.putExtra("intent_extra_html_title", map.get("job_title"));
                intent.putExtra("intent_extra_html_time", map.get("job_time"));
                intent.putExtra("intent_extra_html_text", map.get("job_content"));
                intent.setClass(context, HtmlParserActivity.class);
                context.startActivity(intent);
            }
        });
    }
}
