/*
 * Shows job postings from one remote list endpoint, kept to full-time or intern entries by the
 * subclass's isFullTimeEmploy. On setup it first fills the list from the last response cached in
 * shared preferences, then starts a network fetch. Pull-to-refresh and tab selection fetch again.
 * A successful response is parsed into the data list that the adapter also holds, and is cached as
 * received. Tapping a row hands the adapter and position to EmployUtil, which marks the row read
 * and opens its detail page.
 */
package cn.edu.evmenex.career.homefunction.employ.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.homefunction.employ.adapter.EmployListAdapter;
import cn.edu.evmenex.career.homefunction.employ.util.EmployUtil;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EmployListFragment extends BaseFragment
	implements SwipeRefreshLayout.OnRefreshListener
{
	private static final String TAG = EmployListFragment.class.getSimpleName();

	private BaseAdapter adapter;

	private ListView list;

	private SwipeRefreshLayout refreshLayout;

	/**
	 * Sent as the pgno query value of the list request, and not used anywhere else.
	 */
	private static final int LIST_NUMBER = 50;

	/**
	 * This is the same list instance given to the adapter in initView; parseJson clears and
	 * refills it in place, so the adapter keeps seeing the current entries.
	 */
	private List<Map<String, String>> data;

	@Override
	protected void initView(View view)
	{
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.app_light_blue);
		refreshLayout.setOnRefreshListener(this);
		data = new ArrayList<>();
		list = (ListView) view.findViewById(R.id.list);
		adapter = new EmployListAdapter(getActivity(), data);
		list.setAdapter(adapter);
		// The cached list is shown first so the screen is not empty while the request started next
		// is running; a successful fetch then replaces those entries.
		getDataFromHistory();
		onRefresh();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The cast is needed because EmployUtil takes the concrete adapter so it can read
				// and update the tapped row's map.
				EmployUtil.toEmployDetailActivity(getEmployActivity(), ((EmployListAdapter) adapter), position);
			}
		});
	}

	@Override
	public void OnFragmentSelect()
	{
		onRefresh();
	}

	@Override
	protected int getResourceId()
	{
		return R.layout.employ_list;
	}

	private void getDataFromNet()
	{
		OkHttpClientManager.getAsyn("http://jobs-portal.example/xsglxt/b/jyxt/anony/getZpxxListApp?zpxxid=&pgno=" + LIST_NUMBER,
				new OkHttpClientManager.StringCallback()
				{
					@Override
					public void onFailure(Request request, IOException e)
					{
						refreshLayout.setRefreshing(false);
						e.printStackTrace();
						CommonUtil.toast("获取职位列表失败,请稍后再试...");
					}

					@Override
					public void onResponse(String response)
					{
						// The spinner stops as soon as any response arrives, before parsing.
						refreshLayout.setRefreshing(false);
						JSONObject json;
						try
						{
							json = new JSONObject(response);
							if (json.getString("message").equals("success"))
							{
								parseJson(json);
								// The raw response is cached rather than the filtered list, so the
								// full-time and intern fragments share one key and each filters it
								// again on reload.
								if(getEmployActivity() != null && getEmployActivity().mSharedPreferences != null)
									getEmployActivity().mSharedPreferences.edit().putString("json_employ_list", response).commit();
							} else
							{
								CommonUtil.toast("获取职位列表失败!Error: " + response);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
							// parseJson clears data before reading, so an error partway through
							// leaves a partial list; notifying redraws the list as it now stands.
							adapter.notifyDataSetChanged();
							CommonUtil.toast("获取职位列表失败,请稍后再试...");
						}
					}
				});
	}

	private void getDataFromHistory()
	{
		String response = getEmployActivity().mSharedPreferences.getString("json_employ_list", "");
		if(!TextUtils.isEmpty(response))
		{
			JSONObject json;
			try
			{
				json = new JSONObject(response);
				if (json.getString("message").equals("success"))
				{
					parseJson(json);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Rebuilds data from the result array, keeping entries whose zwxz fits this fragment. With
	 * isFullTimeEmploy true, "全职" and "" are kept and "实习" is skipped; with false, only "实习" is
	 * kept.
	 */
	private void parseJson(JSONObject json) throws JSONException {
		data.clear();
		JSONArray result = json.getJSONArray("result");
		for(int i=0; i<result.length(); i++) {
			JSONObject employ = result.getJSONObject(i);

			// Entries without a job type are listed as full-time
			if ((isFullTimeEmploy() && (employ.getString("zwxz").equals("全职") || employ.getString("zwxz").equals("")))
					|| (!isFullTimeEmploy() && employ.getString("zwxz").equals("实习"))) {
				Map<String, String> map = new HashMap<>();

				map.put("title", employ.getString("zwmc"));
				map.put("company", employ.getString("dwmc"));
				map.put("id", employ.getString("zpxxid"));
				map.put("time", "发布时间: " + employ.getString("fbsj"));

				if(getEmployActivity() != null && getEmployActivity().mSharedPreferences != null) {
					// read_flag holds "true" or "false" as text, read from the key that EmployUtil
					// writes when a row is tapped; with no activity the key is left out.
					map.put("read_flag", getEmployActivity().mSharedPreferences.getBoolean("employ_read_flag_id_" + employ.getString("zpxxid"), false) + "");
				}

				data.add(map);
			}
		}
		adapter.notifyDataSetChanged();
	}

	protected abstract boolean isFullTimeEmploy();

	@Override
	public void onRefresh()
	{
		getDataFromNet();
	}

}
