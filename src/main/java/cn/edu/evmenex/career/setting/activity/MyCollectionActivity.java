/*
 * Lists the user's saved job postings and lets them be removed. Each JSON item becomes a row map
 * that holds the display title and save time, plus the collection record id and the posting id. A
 * tap opens the posting's detail page by posting id. A long tap asks for confirmation and then
 * calls the removal endpoint with the record id. A successful removal clears the posting's saved
 * flag in shared preferences, drops the row locally and reloads the list from the server.
 */
package cn.edu.evmenex.career.setting.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.SimpleListActivity;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.homefunction.employ.util.EmployUtil;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends SimpleListActivity {

    /**
     * Holds the latest confirm dialog and is replaced on each long click.
     */
    private AlertDialog dialog;
    /**
     * Created on the first removal and reused for later ones.
     */
    private ProgressDialog progressDialog;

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
        return "https://career.cic.evmenex.edu.cn/xsglxt/b/jyxt/jy_zp_scj/queryScList";
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses zp_id, the posting id, and not id, which is the collection record id needed
                // only for removal.
                EmployUtil.toEmployDetailActivity(MyCollectionActivity.this,
                        data.get(position).get("zp_id"), mScreenWidth);
            }
        };
    }

    @Override
    public String getTitleName() {
        return getResources().getString(R.string.setting3);
    }

    @Override
    protected void parseJson(Map<String, String> map, JSONObject json) throws JSONException {
        map.put("title", json.getString("bt"));
        map.put("time", "收藏时间: " + json.getString("scsj"));
        // Record id, sent as scid when the item is removed.
        map.put("id", json.getString("id"));
        // Posting id, used both to open the detail page and to build the employ_collect_id_
        // preference key.
        map.put("zp_id", json.getString("zpxxid"));
    }

    @Override
    protected String getSharedPreferencesKey() {
        return "json_my_collection_list";
    }

    @Override
    protected AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Rebuilt on every long click so the confirm button acts on the current item
                AlertDialog.Builder builder = new AlertDialog.Builder(MyCollectionActivity.this);
                builder.setTitle(getString(R.string.prompt))
                        .setMessage("是否要取消收藏?")
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                discollect(data.get(position).get("id"), position);
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null);
                dialog = builder.create();
                dialog.show();
                // Returning true consumes the long press, so no normal item click fires after it.
                return true;
            }
        };
    }

    /**
     * id is the collection record id. position is the row index captured at long-click time; it is
     * used to find the posting id and the row to remove.
     */
    private void discollect(final String id, final int position) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage("正在取消收藏...");
        progressDialog.show();
        OkHttpClientManager.getAsyn("https://career.cic.evmenex.edu.cn/xsglxt/b/jyxt/jy_zp_scj/removeSc?scid=" + id,
                CookieUtil.getInstance().getCookie(),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        progressDialog.dismiss();
                        CommonUtil.toast("取消收藏失败!");
                    }

                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // Success is detected only by an exact text match on the server
                            // message. Any other message is just shown as a toast and the list is
                            // left as it is.
                            String result = new JSONObject(response).getString("message");
                            CommonUtil.toast(result);
                            if (result.equals("取消收藏成功!")) {
                                // The preference key is read from the row before the row is
                                // removed, because after data.remove(position) that index points
                                // to a different row.
                                mSharedPreferences.edit().putBoolean("employ_collect_id_"
                                        + data.get(position).get("zp_id"), false).apply();
                                data.remove(position);
                                adapter.notifyDataSetChanged();
                                // Refetching after the local removal brings the list back in line
                                // with the server.
                                getDataFromNet();
                            }
                        } catch (JSONException e) {
                            // A response that is not JSON, or has no message field, is reported as
                            // a failure and the list is not changed.
                            CommonUtil.toast("取消收藏失败!");
                            e.printStackTrace();
                        }
                    }
                }
        );
    }
}
