/*
 * Shows the longer list of recommended positions. parseJson turns each JSON item into a map
 * holding title from zwmc, subhead from dwmc, the raw time, a month and day split of that time,
 * and the item id. The adapter shows only title and time. A click sends the row's id and the
 * inherited screen width to EmployUtil, which opens the detail screen.
 */
package cn.edu.evmenex.career.main.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.SimpleListActivity;
import cn.edu.evmenex.career.homefunction.employ.util.EmployUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示最新推荐岗位列表更多的页面
 */
public class RecommendListActivity extends SimpleListActivity {

    /**
     * Sent as the pgno parameter with the value 20.
     */
    private static final int LIST_NUM = 20;

    @Override
    protected BaseAdapter getAdapter() {
        return new SimpleAdapter(this, data, R.layout.title_time_list_item,
                new String[]{"title", "time"}, new int[]{R.id.title, R.id.time});
    }

    @Override
    protected String getNetUrl() {
        return "https://career.example/xsglxt/b/jyxt/anony/queryTjydList?id=&pgno=" + LIST_NUM;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = data.get(position);
                // The id comes from parseJson, and mScreenWidth is inherited from the base class.
                EmployUtil.toEmployDetailActivity(RecommendListActivity.this, map.get("id"), mScreenWidth);
            }
        };
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.recommend);
    }

    @Override
    protected void parseJson(Map<String, String> map, JSONObject item) throws JSONException {
        map.put("title", item.getString("zwmc"));
        map.put("subhead", item.getString("dwmc"));
        String time = item.getString("fbsj");
        map.put("time", time);
        try {
            // parse(String) reads from the start of the text, so anything after the yyyy-MM-dd
            // part is ignored.
            Date date = new SimpleDateFormat("yyyy-MM-dd").parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // MONTH is zero-based, so the fourth month gives 3 and is stored as "4月". DAY_OF_MONTH
            // is one-based, so the seventh day is stored as "7".
            map.put("time_month", "" + (calendar.get(Calendar.MONTH) + 1) + "月");
            map.put("time_day", "" + calendar.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        map.put("id", item.getString("id"));
    }

    @Override
    protected String getSharedPreferencesKey() {
        return "json_recommend_more_list";
    }
}
