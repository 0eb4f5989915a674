/*
 * Lists today's messages and opens one as HTML when tapped. Each JSON item supplies a title from
 * zwmc and a body from zwms. The tap handler passes the screen title, the item title and the body
 * to HtmlParserActivity through intent extras.
 */
package cn.edu.evmenex.career.setting.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.SimpleListActivity;
import cn.edu.evmenex.career.base.web.HtmlParserActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的信息
 */
public class MyMessageActivity extends SimpleListActivity {
    @Override
    protected BaseAdapter getAdapter() {
        return new SimpleAdapter(this,
                data,
                R.layout.title_time_list_item,
                new String[]{"title", "time"},
                new int[]{R.id.title, R.id.time});
    }

    @Override
    protected String getNetUrl() {
        return "https://career.cic.evmenex.edu.cn/xsglxt/b/jyxt/anony/queryMsgListByToday";
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The body travels as text inside the intent and is not fetched again, so the
                // detail page shows exactly what the list loaded.
                Intent intent = new Intent(MyMessageActivity.this, HtmlParserActivity.class);
                intent.putExtra("intent_extra_title", getTitleName());
                intent.putExtra("intent_extra_html_title", data.get(position).get("title"));
                intent.putExtra("intent_extra_html_text", data.get(position).get("content"));
                startActivity(intent);
            }
        };
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.my_message);
    }

    @Override
    protected void parseJson(Map<String, String> map, JSONObject json) throws JSONException {
        map.put("title", json.getString("zwmc"));
        // Set to an empty string because the shared title/time layout binds a time field that
        // these messages do not have.
        map.put("time", "");
        map.put("content", json.getString("zwms"));
    }

    @Override
    protected String getSharedPreferencesKey() {
        return "json_my_message_list";
    }
}
