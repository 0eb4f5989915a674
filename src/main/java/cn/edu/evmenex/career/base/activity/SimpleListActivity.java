/*
 * Abstract list screen with a title bar, a swipe-refresh list and an empty-state hint, filled from
 * a JSON endpoint. Unless needDataByClick returns true, onCreate shows the response cached under
 * getSharedPreferencesKey and then fetches getNetUrl with the stored cookie. A body whose message
 * equals success is turned into data, one string map per element of its result array via the
 * subclass parseJson(Map, JSONObject), and cached. Any other reply or a failure toasts an error.
 */
package cn.edu.evmenex.career.base.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.util.CommonConfig;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.base.view.TitleBar;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单的activity，上面一个titlebar，下面响应的list展示内容
 *
 */
public abstract class SimpleListActivity extends
		BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	private final static String TAG = SimpleListActivity.class
			.getSimpleName();
	protected List<Map<String, String>> data;
	protected BaseAdapter adapter;
	private ListView list;

	protected TitleBar titleBar;

	protected TextView hint;

	private SwipeRefreshLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		initTitleBar();
		hint = (TextView) findViewById(R.id.hint);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		// When disabled no listener is set, so a swipe never triggers getDataFromNet.
		if (!needRefreshLayout()) {
			refreshLayout.setEnabled(false);
		} else {
			refreshLayout.setColorSchemeResources(R.color.app_light_blue);
			refreshLayout.setOnRefreshListener(this);
		}

		// Created before getAdapter is called so a subclass adapter can take this list; parseJson
		// clears and refills it but never replaces it.
		data = new ArrayList<Map<String, String>>();
		list = (ListView) findViewById(R.id.list);
		adapter = getAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(getOnItemClickListener());
		list.setOnItemLongClickListener(getOnItemLongClickListener());

		// Returning true leaves the list empty until the subclass itself calls getDataFromHistory
		// or getDataFromNet.
		if (needDataByClick()) {
			return;
		} else {
			// The cache fills the list while the request is in flight; a successful response then
			// replaces it.
			getDataFromHistory();
			getDataFromNet();
		}

	}

	protected boolean needDataByClick() {
		return false;
	}

	protected boolean needRefreshLayout() {
		return true;
	}

	protected AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
		return null;
	}

	protected abstract BaseAdapter getAdapter();

	protected abstract String getNetUrl();

	/**
	 * 缓存数据所用的key，返回null则不缓存
	 */
	protected abstract String getSharedPreferencesKey();

	/**
	 * 设置title的内容
	 * 
	 * @return
	 */
	protected abstract String getTitleName();

	protected abstract void parseJson(
			Map<String, String> datum,
			JSONObject result) throws JSONException;

	/**
	 * 设置listview的点击监听器
	 * 
	 * @return
	 */
	protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

	/**
	 * Asynchronous GET carrying CookieUtil's cookie string, which is empty when no cookie model
	 * can be loaded; both callbacks stop the refresh spinner.
	 */
	protected void getDataFromNet() {
		OkHttpClientManager
				.getAsyn(
						getNetUrl(),
						CookieUtil.getInstance().getCookie(),
						new OkHttpClientManager.StringCallback() {

							@Override
							public void onFailure(
									Request request,
									IOException e) {
								refreshLayout
										.setRefreshing(false);
								e.printStackTrace();
								onGetDataFinished();
								// Empty response with false selects the generic retry message.
								SimpleListActivity.this.onNetFailure("", false);
							}

							@Override
							public void onResponse(String response) {
								Log.e(TAG, response);
								onGetDataFinished();
								try {
									JSONObject json = new JSONObject(
											response);
									// A missing message key throws here and lands in the catch,
									// counting as a failure without showing the body.
									if (json.getString(
											CommonConfig.Net.MESSAGE).equals(
											CommonConfig.Net.SUCCESS)) {
										onNetSuccess(
												response,
												json);
									} else {
										// The server replied but not with success, so the raw body
										// goes into the toast.
										SimpleListActivity.this.onNetFailure(
												response,
												true);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									adapter.notifyDataSetChanged();
									SimpleListActivity.this.onNetFailure(
											response,
											false);
								}
							}

						});
	}

	@Override
	public void onRefresh() {
		getDataFromNet();
	}

	protected void onGetDataFinished() {
		refreshLayout.setRefreshing(false);
	}

	/**
	 * Parses before caching, so a body whose result array fails to parse throws and is never
	 * stored; a null key disables caching.
	 */
	protected void onNetSuccess(String response, JSONObject json)
			throws JSONException {
		parseJson(json);
		if (getSharedPreferencesKey() != null) {
			mSharedPreferences
					.edit()
					.putString(getSharedPreferencesKey(), response)
					.apply();
		}
	}

	protected void onNetFailure(String response, boolean showResponse) {
		if (showResponse) {
			CommonUtil.toast("获取" + getTitleName() + "失败,Error:" +
					response);
		} else {
			CommonUtil.toast("获取" + getTitleName() + "失败,请稍后再试...");
		}

	}

	/**
	 * An absent or empty cached entry leaves the list untouched, and a cached body whose message
	 * is not success is ignored.
	 */
	protected void getDataFromHistory() {

		if (getSharedPreferencesKey() != null) {
			String response = mSharedPreferences.getString(
					getSharedPreferencesKey(),
					"");
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.getString(
							CommonConfig.Net.MESSAGE)
							.equals(
									CommonConfig.Net.SUCCESS)) {
						parseJson(json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Rebuilds data from the result array: two objects give two maps filled by the subclass, while
	 * an empty array leaves data empty and shows the hint. If result is missing, data is already
	 * cleared when getJSONArray throws, which is why the callers' catch blocks call
	 * notifyDataSetChanged.
	 */
	protected void parseJson(JSONObject json)
			throws JSONException {
		data.clear();
		JSONArray result = json
				.getJSONArray(CommonConfig.Net.RESULT);
		if (result.length() == 0) {
			hint.setText("暂时没有" + getTitleName() + "信息");
			hint.setVisibility(View.VISIBLE);
		} else {
			hint.setVisibility(View.GONE);
			for (int i = 0; i < result.length(); i++) {
				JSONObject item = result.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				parseJson(map, item);
				data.add(map);
			}
		}
		adapter.notifyDataSetChanged();
	}

	protected void initTitleBar() {
		titleBar.setTitle(getTitleName());
	}

}
