/*
 * Shows the user's subscriptions in a two-group expandable list with pull-to-refresh. On creation
 * it first fills the list from the last cached response in shared preferences, then requests fresh
 * data; a swipe repeats the request. A response whose message is "success" is split into its
 * dwList items, placed in group 0, and its zwList items, placed in group 1. The raw response text
 * then replaces the cache. Failures show a toast.
 */
package cn.edu.evmenex.career.setting.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.activity.SimpleListActivity;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.base.view.TitleBar;
import cn.edu.evmenex.career.setting.view.MySubscribeExpandableListView;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySubscribeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = SimpleListActivity.class.getSimpleName();
    protected TitleBar titleBar;
    protected TextView hint;
    private SwipeRefreshLayout refreshLayout;
    private MySubscribeExpandableListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subscribe);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        initTitleBar();
        hint = (TextView) findViewById(R.id.hint);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);

        refreshLayout.setColorSchemeResources(R.color.app_light_blue);
        refreshLayout.setOnRefreshListener(this);
        list = (MySubscribeExpandableListView) findViewById(R.id.list);
        // History is loaded before the network request is made, so cached rows can show until the
        // response arrives.
        getDataFromHistory();
        getDataFromNet();
    }


    protected String getNetUrl() {
        return "https://career.cic.evmenex.edu.cn/xsglxt/b/jyxt/jy_zp_dyj/queryDyList";
    }


    private void getDataFromNet() {
        OkHttpClientManager.getAsyn(getNetUrl(),
                CookieUtil.getInstance().getCookie(),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // The spinner is stopped on both paths; onResponse does it through
                        // onGetDataFinished.
                        refreshLayout.setRefreshing(false);
                        e.printStackTrace();
                        onNetFailure("", false);
                    }

                    @Override
                    public void onResponse(String response) {
                        onGetDataFinished();
                        try {
                            JSONObject json = new JSONObject(response);
                            // Any message other than success is treated as a server error, and the
                            // full response text is shown.
                            if (json.getString("message").equals("success")) {
                                onNetSuccess(response, json);
                            } else {
                                onNetFailure(response, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onNetFailure(response, false);
                        }
                    }
                }
        );
    }

    @Override
    public void onRefresh() {
        getDataFromNet();
    }

    private void onGetDataFinished() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Parsing comes before caching. A response that fails to parse therefore throws to the
     * caller's catch, shows the generic failure toast and is never stored.
     */
    private void onNetSuccess(String response, JSONObject json) throws JSONException {
        Log.d(TAG, response);
        parseJson(json);
        if (getSharedPreferencesKey() != null) {
            mSharedPreferences.edit().putString(getSharedPreferencesKey(), response).apply();
        }
    }

    /**
     * When showResponse is true, the raw response is added to the toast; this is used when the
     * server answered with a non-success message. When it is false, the toast gives a generic
     * retry hint.
     */
    private void onNetFailure(String response, boolean showResponse) {
        if (showResponse) {
            CommonUtil.toast("获取" + getTitleName() + "失败,Error:" + response);
        } else {
            CommonUtil.toast("获取" + getTitleName() + "失败,请稍后再试...");
        }
    }


    private String getTitleName() {
        return getString(R.string.setting2);
    }

    private void getDataFromHistory() {
        if (getSharedPreferencesKey() != null) {
            // The empty default means nothing is cached yet, and parsing is skipped entirely.
            String response = mSharedPreferences.getString(getSharedPreferencesKey(), "");
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Uses the same success check as the network path, so only a success payload
                    // fills the list.
                    if (json.getString("message").equals("success")) {
                        parseJson(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void parseJson(JSONObject json) throws JSONException {
        // Both groups are emptied first so each parse replaces the previous rows instead of adding
        // to them. This requires childData to hold at least two groups.
        list.childData.get(0).clear();
        list.childData.get(1).clear();
        JSONArray dwList = json.getJSONArray("dwList");
        JSONArray zwList = json.getJSONArray("zwList");
        // When both arrays are empty the hint is shown, but refreshData still runs below so the
        // cleared groups are displayed.
        if (dwList.length() == 0 && zwList.length() == 0) {
            hint.setText("暂时没有" + getTitleName() + "信息");
            hint.setVisibility(View.VISIBLE);
        } else {
            hint.setVisibility(View.GONE);
            Map<String, String> map;
            for (int i = 0; i < dwList.length(); i++) {
                JSONObject item = dwList.getJSONObject(i);
                map = new HashMap<>();
                parseJson(map, item);
                list.childData.get(0).add(map);
            }
            for (int i = 0; i < zwList.length(); i++) {
                JSONObject item = zwList.getJSONObject(i);
                map = new HashMap<>();
                parseJson(map, item);
                list.childData.get(1).add(map);
            }
        }
        list.refreshData();
    }

    private void parseJson(Map<String, String> map, JSONObject json) throws JSONException {
        map.put("title", json.getString("dylb"));
        map.put("time", "订阅时间: " + json.getString("dysj"));
        // optString turns a missing dwdm into an empty string instead of throwing. A missing dylb
        // or dysj, by contrast, throws and stops the whole parse.
        map.put("dw_id", json.optString("dwdm"));
    }

    private String getSharedPreferencesKey() {
        return "json_my_subscribe_list";
    }

    private void initTitleBar() {
        titleBar.setTitle(getTitleName());
    }
}
