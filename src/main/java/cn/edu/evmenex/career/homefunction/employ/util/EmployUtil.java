/*
 * Helpers for the job screens. They build row maps from posting JSON, open detail web pages after
 * marking a row read, keep followed meetings in one serialized private file, and fetch the user's
 * resumes into a pick dialog. Read flags live in shared preferences under "employ_read_flag_id_"
 * plus the posting id, the same key EmployListFragment reads when it builds rows.
 */
package cn.edu.evmenex.career.homefunction.employ.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.base.util.DensityUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.homefunction.employ.activity.EmployDetailActivity;
import cn.edu.evmenex.career.homefunction.employ.adapter.EmployListAdapter;

import com.squareup.okhttp.Request;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployUtil
{
	/**
	 * Fills map from one posting. A missing or empty dwmc becomes "未知公司", since optString yields
	 * "" for a missing key. A missing zwmc, id or fbsj throws a JSONException that is only
	 * printed, so map keeps whichever keys were put before it. Unlike
	 * EmployListFragment.parseJson, the id is read from "id", not from "zpxxid".
	 */
	public static void parseEmployListJson(BaseActivity context, Map<String, String> map, JSONObject json)
	{
		try
		{
			map.put("title", json.getString("zwmc"));
			if (TextUtils.isEmpty(json.optString("dwmc")))
				map.put("company", "未知公司");
			else
				map.put("company", json.optString("dwmc"));
			map.put("id", json.getString("id"));
			map.put("time", "发布时间: " + json.getString("fbsj"));
			map.put("read_flag", context.mSharedPreferences.getBoolean("employ_read_flag_id_" + json.getString("id"), false) + "");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static void toEmployDetailActivity(BaseActivity context, EmployListAdapter adapter, int position)
	{
		String id = adapter.getItem(position).get("id");
		// Persisting the flag lets later list builds show this row as read; apply writes in the
		// background.
		context.mSharedPreferences.edit().putBoolean("employ_read_flag_id_" + id, true).apply();
		int screenWidth = context.mScreenWidth;
		// Patching the in-memory row as well makes it redraw as read at once, without parsing the
		// list again.
		adapter.getItem(position).put("read_flag", "true");
		adapter.notifyDataSetChanged();
		toEmployDetailActivity(context, id, screenWidth);
	}

	/**
	 * Same steps as the adapter overload of toEmployDetailActivity, but it opens the search detail
	 * page.
	 */
	public static void toSearchDetailActivity(BaseActivity context, EmployListAdapter adapter, int position)
	{
		String id = adapter.getItem(position).get("id");
		context.mSharedPreferences.edit().putBoolean("employ_read_flag_id_" + id, true).apply();
		int screenWidth = context.mScreenWidth;
		adapter.getItem(position).put("read_flag", "true");
		adapter.notifyDataSetChanged();
		toSearchDetailActivity(context, id, screenWidth);
	}


	/**
	 * The size value is the screen width in dp minus 20; if px2dp turns the width into 360, the
	 * URL gets size=340. This differs from toEmployDetailActivity only in the page path.
	 */
	public static void toSearchDetailActivity(Context context, String id, int screenWidth) {
		String url = "http://jobs-portal.example/xsglxt/f/jyxt/anony/detailsByZpxxidForApp?zpxxid=" + id + "&size="
				+ (DensityUtil.px2dp(context, screenWidth) - 20);
		Log.d("toSearchDetailActivity", url);

		Intent intent = new Intent();
		intent.putExtra("extra_web_url", url);
		intent.putExtra("extra_title", "招聘详细信息");
		intent.putExtra("extra_employ_id", id);
		intent.setClass(context, EmployDetailActivity.class);
		context.startActivity(intent);
	}


	public static void toEmployDetailActivity(Context context, String id, int screenWidth) {
		String url = "http://jobs-portal.example/xsglxt/f/jyxt/anony/showZwxxForApp?zpxxid=" + id + "&size="
				+ (DensityUtil.px2dp(context, screenWidth) - 20);
		Log.d("toEmployDetailActivity", url);

		Intent intent = new Intent();
		intent.putExtra("extra_web_url", url);
		intent.putExtra("extra_title", "招聘详细信息");
		intent.putExtra("extra_employ_id", id);
		intent.setClass(context, EmployDetailActivity.class);
		context.startActivity(intent);
	}

	public static void saveMeetingData(Context context, Map<String, String> data)
	{
		// Read-modify-write: the whole map is loaded, changed and written back, because the file
		// holds one serialized map. A null result from a missing or unreadable file starts a new
		// map.
		Map<String, Map<String, String>> map = getMeetingData(context);
		if (map == null)
			map = new HashMap<>();

		// Entries are keyed by meeting_id, so saving the same meeting again replaces its earlier
		// record.
		map.put(data.get("meeting_id"), data);

		// MODE_PRIVATE overwrites the file, so it ends up holding only the map written here.
		try (FileOutputStream outputStream = context.openFileOutput("meeting_follow.s", Context.MODE_PRIVATE);
			 ObjectOutputStream oos = new ObjectOutputStream(outputStream))
		{
			oos.writeObject(map);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void removeMeetingData(Context context, Map<String, String> data)
	{
		Map<String, Map<String, String>> map = getMeetingData(context);
		if (map == null)
			map = new HashMap<>();

		// The key is kept with a null value rather than removed, so readers of getMeetingData have
		// to treat a null entry as not followed.
		map.put(data.get("meeting_id"), null);

		try (FileOutputStream outputStream = context.openFileOutput("meeting_follow.s", Context.MODE_PRIVATE);
			 ObjectOutputStream oos = new ObjectOutputStream(outputStream))
		{
			oos.writeObject(map);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored map, or null when the file is absent or cannot be read back. The raw cast
	 * is unchecked, so a file holding other types fails only when its entries are used.
	 */
	public static Map<String, Map<String, String>> getMeetingData(Context context)
	{

		try (FileInputStream inputStream = context.openFileInput("meeting_follow.s");
			 ObjectInputStream ois = new ObjectInputStream(inputStream))
		{
			return (Map) ois.readObject();
		} catch (FileNotFoundException e)
		{
			Log.d("EmployUtil", "meeting_follow.s not found");
		} catch (IOException | ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches the resume list with the cookie from CookieUtil and shows it in a dialog; choosing
	 * one passes its jbxxid to listener. progressDialog is dismissed on every outcome: a network
	 * failure, a non-success message, a JSON error, an empty list, or after the dialog is shown.
	 */
	public static void showResumeList(final Context context, final ProgressDialog progressDialog, final
	OnResumeListItemClickListener listener)
	{
		OkHttpClientManager.getAsyn("https://jobs-portal.example/xsglxt/b/jyxt/jy_jl_jbxx/jlxxTolistForApp",
				CookieUtil.getInstance().getCookie(),
				new OkHttpClientManager.StringCallback()
				{
					@Override
					public void onFailure(Request request, IOException e)
					{
						CommonUtil.toast("获取简历列表失败");
						progressDialog.dismiss();
					}

					@Override
					public void onResponse(String response)
					{
						try
						{
							JSONObject json = new JSONObject(response);
							if (json.getString("message").equals("success"))
							{
								JSONArray result = json.getJSONArray("result");
								// idList and nameList are filled in step, so the tapped index
								// which picks the matching jbxxid.
								final List<String> idList = new ArrayList<>();
								final List<String> nameList = new ArrayList<>();
								if (result.length() == 0)
								{
									CommonUtil.toast("您没有简历");
								} else
								{
									for (int i = 0; i < result.length(); i++)
									{
										JSONObject resume = result.getJSONObject(i);
										idList.add(resume.getString("jbxxid"));
										// A resume whose sfmrjl equals "是" gets a "[默认]" prefix on
										// its label.
										nameList.add((resume.getString("sfmrjl").equals("是") ? "[默认]" : "") + resume
												.getString("jlmc"));
									}
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setTitle("简历列表");
									builder.setItems(nameList.toArray(new String[nameList.size()]), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											listener.onClick(idList.get(which));
										}
									}).setNegativeButton(context.getString(R.string.cancel), null);
									AlertDialog dialog = builder.create();
									// Taps outside are ignored, so the dialog closes only through
									// an item or the cancel button, whose null listener just
									// dismisses it.
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
								}
							} else
							{
								CommonUtil.toast("获取简历列表失败");
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
							CommonUtil.toast("获取简历列表失败");
						}
						progressDialog.dismiss();
					}
				});

	}

	/**
	 * Receives the jbxxid of the resume chosen in the dialog from showResumeList.
	 */
	public interface OnResumeListItemClickListener
	{
		public void onClick(String id);
	}
}
