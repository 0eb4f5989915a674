/*
 * Lists the user's subscriptions as title and time rows of an expandable list. Only rows in group
 * 0 respond to input. A tap opens the unit's detail page for the current year in
 * SimpleWebViewActivity. A long press asks for confirmation, then disSubscribe calls the removal
 * endpoint; on the exact success message it asks the host MySubscribeActivity to refresh its data.
 * Rows in other groups have both listeners cleared.
 */
package cn.edu.evmenex.career.setting.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.adapter.CTExpandableAdapter;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.base.util.DensityUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.base.web.SimpleWebViewActivity;
import cn.edu.evmenex.career.setting.activity.MySubscribeActivity;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订阅界面单位适配器
 *
 */

public class MySubscribeAdapter extends CTExpandableAdapter {

    /**
     * Used only for unsubscribing, so its message is set once here.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the most recent confirmation dialog; each long press replaces it.
     */
    private AlertDialog dialog;
    /**
     * Captured at construction, so the zpnf year in detail links is the year when the adapter was
     * built.
     */
    private Calendar calendar;

    public MySubscribeAdapter(Context context, List<String> groupData, List<ArrayList> childData) {
        super(context, groupData, childData);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在取消订阅...");
        calendar = Calendar.getInstance();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.title_time_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.root = convertView.findViewById(R.id.root);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each child must be a string map with keys such as title, time and dw_id.
        final Map<String, String> map = (Map<String, String>) getChild(groupPosition, childPosition);

        // Group 0 rows get click and long-click handlers. Other rows have them cleared at 447
        // because recycled views would otherwise keep group 0 listeners.
        if (groupPosition == 0) {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail link carries the unit code dw_id, the year from the stored
                    // calendar, and a size equal to the screen width in dp minus 20.
                    String url = "http://jobs.example/xsglxt/f/jyxt/anony/zpxxAppDetail?" +
                            "dwdm=" + map.get("dw_id") + "&zpnf=" + calendar.get(Calendar.YEAR) +
                            "&size=" + (DensityUtil.px2dp(context, ((BaseActivity) context).mScreenWidth) - 20);
                    Intent intent = new Intent();
                    intent.putExtra("extra_web_url", url);
                    intent.putExtra("extra_title", "单位详情");
                    intent.setClass(context, SimpleWebViewActivity.class);
                    context.startActivity(intent);
                }
            });

            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 每次按当前项重新创建对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.prompt))
                            .setMessage("是否要取消订阅" + map.get("title"))
                            .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only dw_id decides which subscription the server removes.
                                    disSubscribe(map.get("dw_id"), childPosition);
                                }
                            }).setNegativeButton(context.getString(R.string.cancel), null);
                    dialog = builder.create();
                    dialog.show();
                    // Returning true consumes the long press, so the click listener does not also
                    // open the detail page.
                    return true;
                }
            });
        } else {
            holder.root.setOnClickListener(null);
            holder.root.setOnLongClickListener(null);
        }

        holder.title.setText(map.get("title"));
        holder.time.setText(map.get("time"));
        return convertView;
    }


    /**
     * 取消订阅
     *
     * @param dwId        单位code
     * @param childIndex  需要取消订阅的child位置
     */
    private void disSubscribe(String dwId, final int childIndex) {
        // The progress dialog stays up until one of the callbacks below closes it.
        progressDialog.show();
        String url = "https://jobs.example/xsglxt/b/jyxt/jy_zp_dyj/removeDy" + "?dwdm=" + dwId;
        OkHttpClientManager.getAsyn(url, CookieUtil.getInstance().getCookie(), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                progressDialog.dismiss();
                CommonUtil.toast("取消订阅失败!");
            }

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so every response, even one that fails
                // to parse, closes it.
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    String message = json.getString("message");
                    CommonUtil.toast(message);
                    // Only the exact text "取消订阅成功!" counts as success. The list is reloaded
                    // through the activity rather than by removing the child locally, and any
                    // other message is only shown as a toast.
                    if (message.equals("取消订阅成功!")) {//取消订阅成功刷新界面
                        ((MySubscribeActivity) context).onRefresh();
                    }
                } catch (JSONException e) {
                    CommonUtil.toast("取消订阅失败!");
                    e.printStackTrace();
                }
            }
        });
    }

    private class ViewHolder {
        TextView title;
        TextView time;
        View root;
    }
}
