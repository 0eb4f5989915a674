/*
 * Lists notice items on a SimpleListActivity screen. This class supplies the request URL, how each
 * JSON item becomes a row map, the row layout, a storage key and the title bar setup. Each row map
 * holds the title, a publish time with a prefix added, and the raw content. The adapter shows only
 * title and time. A click sends all three, plus the screen title, to HtmlParserActivity as intent
 * extras.
 */
package cn.edu.evmenex.career.homefunction.other;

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
 * 通知公告页面
 */
public class AnnouncementActivity extends SimpleListActivity {

    /**
     * Appended to the request URL as the pgno parameter, so the server gets the value 20 in that
     * field.
     */
    private static final int NUMBER = 20;

    @Override
    protected BaseAdapter getAdapter() {
        // Binds only the title and time keys to the row views. The content value stays in the map
        // for the click handler.
        return new SimpleAdapter(this, data, R.layout.title_time_list_item,
                new String[]{"title", "time"}, new int[]{R.id.title, R.id.time});
    }

    @Override
    protected String getNetUrl() {
        //columnId为8155即为通知公告，8132为政策咨询
        return "https://career.example/xsglxt/b/jyxt/anony/queryWebListByColumnId?columnId=8155&id=&pgno=" + NUMBER;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes data directly, so data must stay in the same order as the
                // adapter rows.
                Map<String, String> map = data.get(position);
                Intent intent = new Intent();
                // These extra keys must match the names HtmlParserActivity reads. The time value
                // already carries the 发布时间 prefix added in parseJson.
                intent.putExtra("intent_extra_title", getTitleName());
                intent.putExtra("intent_extra_html_title", map.get("title"));
                intent.putExtra("intent_extra_html_time", map.get("time"));
                intent.putExtra("intent_extra_html_text", map.get("content"));
                intent.setClass(AnnouncementActivity.this, HtmlParserActivity.class);
                startActivity(intent);
            }
        };
    }

    @Override
    protected String getTitleName() {
        return getResources().getString(R.string.announcement);
    }

    @Override
    protected void parseJson(Map<String, String> map, JSONObject item) throws JSONException {
        // getString throws JSONException when a key is missing. An item without title, releasetime
        // or content therefore aborts the parse rather than leaving a blank field.
        map.put("title", item.getString("title"));
        map.put("time", "发布时间: " + item.getString("releasetime"));
        map.put("content", item.getString("content"));
    }

    @Override
    protected String getSharedPreferencesKey() {
        // Differs from the policy list key, so the two screens keep their stored JSON apart.
        return "json_announcement_list";
    }

    @Override
    protected void initTitleBar() {
        // The search box is switched off. The hint calls below still configure the box object that
        // getSearchBox returns.
        titleBar.setSearchBox(false);
        titleBar.getSearchBox().setHintCenter(true);
        titleBar.getSearchBox().setHintText("通知公告检索");
    }
}
