/*
 * Shows recommended entries, each with a title, a subhead and a month/day badge, plus a "more"
 * view that opens RecommendListActivity. As in the job headline block, cached JSON is shown first.
 * A network response then replaces the data and, on success, is written back to the cache. Both
 * paths go through parseJson, which fills the list the SimpleAdapter reads. Tapping a row hands
 * its id and the host activity's screen width to EmployUtil.toEmployDetailActivity. The context
 * must be a BaseActivity.
 */
package cn.edu.evmenex.career.main.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.homefunction.employ.util.EmployUtil;
import cn.edu.evmenex.career.main.activity.RecommendListActivity;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRecommend extends LinearLayout {

    private View more;
    private View hint;

    private ListView list;
    private List<Map<String, String>> data;
    private BaseAdapter adapter;

    /**
     * Calls only the superclass; the layout, the list and the listeners are set up only in the
     * two-argument constructor.
     */
    public HomeRecommend(Context context) {
        super(context);
    }

    public HomeRecommend(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.home_recommend, this, true);
        more = findViewById(R.id.more);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, RecommendListActivity.class));
            }
        });
        hint = findViewById(R.id.hint);
        list = (ListView) findViewById(R.id.list);
        data = new ArrayList<>();
        // Shows the month and day pieces that parseJson derives; the raw time value is kept in
        // each map but not bound to a view.
        adapter = new SimpleAdapter(getContext(), data, R.layout.home_recommend_item,
                new String[]{"title", "subhead", "time_month", "time_day"},
                new int[]{R.id.title, R.id.sub_title, R.id.time_month, R.id.time_day});
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = data.get(position);
                // id comes from the map parseJson built; the screen width is read from the host
                // BaseActivity.
                EmployUtil.toEmployDetailActivity(context, map.get("id"), ((BaseActivity) context).mScreenWidth);
            }
        });

        getDataFromHistory();
        getDataFromNet();
    }

    private void getDataFromHistory() {
        String response = ((BaseActivity) getContext()).mSharedPreferences.getString("json_recommend_list", "");
        // With no cache, the hint is shown until a network response arrives.
        if (TextUtils.isEmpty(response))
            hint.setVisibility(VISIBLE);
        else {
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
        // A fixed query string, with no paging state kept in this view.
        OkHttpClientManager.getAsyn("http://portal-api.example/xsglxt/b/jyxt/anony/queryTjydList?id=&pgno=4",
                new OkHttpClientManager.StringCallback() {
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

    private void parseJson(JSONObject json, boolean save) throws JSONException {
        // Does nothing unless message equals "success". With an empty result it shows the hint but
        // keeps the old data. The response is cached only after every item has parsed, because a
        // missing field throws out of the loop first.
        if (json.getString("message").equals("success")) {
            JSONArray results = json.getJSONArray("result");
            if (results.length() == 0) {
                hint.setVisibility(VISIBLE);
                list.setVisibility(GONE);
            } else {
                hint.setVisibility(GONE);
                list.setVisibility(VISIBLE);
                // Clearing first makes a network reload replace the cached entries rather than add
                // to them.
                data.clear();
                for (int i = 0; i < results.length(); i++) {
                    Map<String, String> map = new HashMap<>();
                    JSONObject result = results.getJSONObject(i);
                    map.put("title", result.getString("zwmc"));
                    map.put("subhead", result.getString("dwmc"));

                    String time = result.getString("fbsj");
                    map.put("time", time);
                    try {
                        // Parses the date with the default time zone, and only the leading
                        // yyyy-MM-dd part has to match.
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(time);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Calendar.MONTH counts from zero, so 2 becomes "3月"; the day of the month
                        // is used as it is.
                        map.put("time_month", (calendar.get(Calendar.MONTH) + 1) + "月");
                        map.put("time_day", calendar.get(Calendar.DATE) + "");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The click handler uses this id to open the detail screen.
                    map.put("id", result.getString("id"));
                    data.add(map);
                }
                adapter.notifyDataSetChanged();
            }
            if (save) {
                ((BaseActivity) getContext()).mSharedPreferences.edit()
                        .putString("json_recommend_list", json.toString())
                        .apply();
            }
        }
    }
}
