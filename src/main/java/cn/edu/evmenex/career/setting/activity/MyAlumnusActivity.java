/*
 * Shows the alumni list as one text row per entry by overriding the SimpleListActivity hooks: a
 * fixed query URL, the title string, a cache key and a per-item parser. Each JSON object in the
 * response is stored whole, as its string form, under "alumnus_item", and the adapter binds that
 * one value into the employ_info view. Rows have no click action.
 */
package cn.edu.evmenex.career.setting.activity;

import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.SimpleListActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAlumnusActivity extends SimpleListActivity {
    private static final String TAG = MyAlumnusActivity.class.getSimpleName();

    @Override
    protected BaseAdapter getAdapter() {
        return new SimpleAdapter(
                this,
                data,
                R.layout.employ_list_item,
                new String[]{"alumnus_item"},
                new int[]{R.id.employ_info});
    }

    @Override
    protected String getNetUrl() {
        return "https://career.cic.evmenex.edu.cn/xsglxt/b/jyxt/v_jyxt_link_rm_lxrb/queryYxList";
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return null;
    }

    @Override
    protected String getTitleName() {
        return getResources().getString(R.string.setting6);
    }

    @Override
    protected void parseJson(Map<String, String> map, JSONObject json) throws JSONException {
        // No field is picked out, so each row shows the raw JSON text of its object, for example
        // {"a":"b"}.
        map.put("alumnus_item", json.toString());
    }

    @Override
    protected String getSharedPreferencesKey() {
        return "json_my_alumnus_list";
    }
}
