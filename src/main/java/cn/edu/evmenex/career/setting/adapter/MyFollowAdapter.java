/*
 * Shows each followed meeting as a row of an expandable list, with a collapsible bottom bar
 * offering appointment, follow, reminder and share actions. getChildView fills the row from the
 * child map and takes its state from three places: the follow state from EmployUtil's saved
 * meeting data, the appointment and reminder flags from the host activity's shared preferences
 * keyed by meeting_id, and the expand flag from the map itself. Each action handler writes its
 * result back to the same place and calls notifyDataSetChanged, so the next bind redraws the
 * labels. Booking takes two network steps: getAppointmentSwitch checks whether the user has
 * résumés, then toMakeAppointment submits with the chosen résumé id. One progress dialog is shared
 * by all these flows.
 */
package cn.edu.evmenex.career.setting.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.adapter.CTExpandableAdapter;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.base.util.DensityUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.homefunction.employ.util.CalendarEventUtil;
import cn.edu.evmenex.career.homefunction.employ.util.EmployUtil;
import cn.edu.evmenex.career.share.ShareDialog;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注界面显示招聘会适配器
 *
 */

public class MyFollowAdapter extends CTExpandableAdapter {

    /**
     * Created once in the constructor and reused by every flow; each flow sets its own message
     * before showing it.
     */
    private ProgressDialog progressDialog;
    /**
     * Created lazily on the first share and reused for later shares.
     */
    private ShareDialog shareDialog;

    public MyFollowAdapter(Context context, List<String> groupData, List<ArrayList> childData) {
        super(context, groupData, childData);
        progressDialog = new ProgressDialog(context);
        // Outside taps cannot close the dialog, so only the flows' own dismiss calls end it.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Child entries must be string maps holding keys such as meeting_id, meeting_title and
     * meeting_date; any other child type throws ClassCastException here.
     */
    private Map<String, String> getItem(int groupPosition, int childPosition) {
        return ((Map<String, String>) getChild(groupPosition, childPosition));
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only when no recycled view is passed in; recycled rows
        // take their holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.employ_meeting_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.tabAppoint = (FrameLayout) convertView.findViewById(R.id.meeting_appointment);
            holder.tabFollow = (FrameLayout) convertView.findViewById(R.id.meeting_follow);
            holder.tabRemind = (FrameLayout) convertView.findViewById(R.id.meeting_remind);
            holder.tabShare = (FrameLayout) convertView.findViewById(R.id.meeting_share);
            holder.textAppoint = (TextView) convertView.findViewById(R.id.appointment_text);
            holder.textFollow = (TextView) convertView.findViewById(R.id.follow_text);
            holder.textRemind = (TextView) convertView.findViewById(R.id.remind_text);
            holder.arrowLayout = (FrameLayout) convertView.findViewById(R.id.right_arrow);
            holder.arrowImg = (ImageView) convertView.findViewById(R.id.arrow_img);
            holder.bottomTab = convertView.findViewById(R.id.bottom_tab);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(getItem(groupPosition, childPosition).get("meeting_title"));
        holder.time.setText(String.format(" %s", getItem(groupPosition, childPosition).get("meeting_time")));
        holder.location.setText(String.format(" %s", getItem(groupPosition, childPosition).get("meeting_location")));
        // A null store means nothing is followed yet. Otherwise the meeting counts as followed
        // when the store has an entry under its meeting_id, the same test toFollow uses before
        // saving.
        if (EmployUtil.getMeetingData(context) == null) {
            holder.textFollow.setText(context.getString(R.string.follow));
            holder.textFollow.setTextColor(context.getResources().getColor(R.color.meeting_list_tab_text));
        } else {
            if (EmployUtil.getMeetingData(context).get(getItem(groupPosition, childPosition).get("meeting_id")) != null) {
                holder.textFollow.setText(context.getString(R.string.has_follow));
                holder.textFollow.setTextColor(context.getResources().getColor(R.color.app_light_blue));
            } else {
                holder.textFollow.setText(context.getString(R.string.follow));
                holder.textFollow.setTextColor(context.getResources().getColor(R.color.meeting_list_tab_text));
            }
        }

        // The appointment and reminder flags are booleans in the host activity's preferences under
        // "employ_meeting_appoint_id_" or "employ_meeting_remind_id_" plus meeting_id. They
        // default to false and are set to true by toMakeAppointment and setReminder.
        if (context instanceof BaseActivity) {
            if (((BaseActivity) context).mSharedPreferences.getBoolean("employ_meeting_appoint_id_" + getItem(groupPosition, childPosition).get("meeting_id"), false)) {
                holder.textAppoint.setText(context.getString(R.string.has_appointment));
                holder.textAppoint.setTextColor(context.getResources().getColor(R.color.app_light_blue));
            } else {
                holder.textAppoint.setText(context.getString(R.string.appointment));
                holder.textAppoint.setTextColor(context.getResources().getColor(R.color.meeting_list_tab_text));
            }
            if (((BaseActivity) context).mSharedPreferences.getBoolean("employ_meeting_remind_id_" + getItem(groupPosition, childPosition).get("meeting_id"), false)) {
                holder.textRemind.setText(context.getString(R.string.has_remind));
                holder.textRemind.setTextColor(context.getResources().getColor(R.color.app_light_blue));
            } else {
                holder.textRemind.setText(context.getString(R.string.remind));
                holder.textRemind.setTextColor(context.getResources().getColor(R.color.meeting_list_tab_text));
            }
        }

        // The flag is kept as a string. parseBoolean returns false for null or for any value other
        // than "true" (ignoring case), so a row without the key shows collapsed with the down
        // arrow.
        boolean showBottomTab = Boolean.parseBoolean(getItem(groupPosition, childPosition).get("meeting_show_bottom"));
        if (!showBottomTab) {
            holder.bottomTab.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
            holder.arrowImg.setImageResource(R.drawable.arrow_down);
        } else {
            holder.bottomTab.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            holder.arrowImg.setImageResource(R.drawable.arrow_up_blue);
        }

        //底部箭头显示和隐藏
        holder.arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled in the child map, for example from "false" to "true".
                // notifyDataSetChanged then rebinds the row, and the branch above shows the bottom
                // bar, the line and the up arrow.
                boolean showBottomTab = Boolean.parseBoolean(getItem(groupPosition, childPosition).get("meeting_show_bottom"));
                getItem(groupPosition, childPosition).put("meeting_show_bottom", !showBottomTab + "");
                notifyDataSetChanged();
            }
        });

        //底部tab
        holder.tabAppoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppointmentSwitch(groupPosition, childPosition);//预约招聘会
            }
        });
        // All listeners are set again on every bind, so a recycled view always acts on the
        // positions of the row it now shows.
        holder.tabFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toFollow(groupPosition, childPosition);
            }
        });
        holder.tabRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReminder(groupPosition, childPosition);
            }
        });
        holder.tabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShare(groupPosition, childPosition);
            }
        });

        return convertView;
    }

    /**
     * 获取预约开关，即该用户是否能预约该招聘会，
     * 当用户没有简历列表时无法预约。
     */
    private void getAppointmentSwitch(final int groupPosition, final int childPosition) {
        if (progressDialog != null) {
            progressDialog.setMessage("正在获取简历列表...");
            progressDialog.show();
        }
        // The check is keyed by the meeting's id, type and meeting_sjd, and is sent with the
        // stored cookie so the server can tell which user is asking.
        String url = "https://jobs.example/xsglxt/b/jyxt/jy_jl_jbxx/judgeJlByXhAndSameTimeYyForApp" + "?zphid=" + getItem(groupPosition, childPosition).get("meeting_id") + "&zphlx=" + getItem(groupPosition, childPosition).get("meeting_type") + "&sjd=" + getItem(groupPosition, childPosition).get("meeting_sjd");
        // The dialog stays up until one of these callbacks ends the flow.
        OkHttpClientManager.getAsyn(url, CookieUtil.getInstance().getCookie(), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                CommonUtil.toast("请稍候再试");
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String msg = json.getString("message");
                    // A non-empty message means the server refused, and the message is shown. An
                    // empty message with code "0" means the user has no résumé. Any other code
                    // opens the résumé picker, and the dialog is handed to EmployUtil rather than
                    // dismissed here. A missing "message" or "code" key throws JSONException and
                    // lands in the catch below.
                    if (TextUtils.isEmpty(msg)) {
                        if (json.getString("code").equals("0")) {
                            CommonUtil.toast("没有简历, 无法预约");
                            progressDialog.dismiss();
                        } else {
                            EmployUtil.showResumeList(context, progressDialog, new EmployUtil.OnResumeListItemClickListener() {
                                @Override
                                public void onClick(String id) {
                                    // The résumé id chosen in the picker becomes the jlid
                                    // parameter of the second step.
                                    toMakeAppointment(groupPosition, childPosition, id);
                                }
                            });
                        }
                    } else {
                        CommonUtil.toast(msg);
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.toast("无法获取简历列表, 请登录或稍候再试");
                    progressDialog.dismiss();
                }

            }
        });
    }

    /**
     * 预约招聘会
     *
     * @param groupPosition 分组位置
     * @param childPosition 子项位置
     * @param resumeId      选择简历id
     */
    private void toMakeAppointment(final int groupPosition, final int childPosition, String resumeId) {
        // Second step of booking. It reuses the shared dialog with a new message.
        progressDialog.setMessage("正在预约...");
        progressDialog.show();
        // Same keys as the check step, plus meeting_cddm and the chosen résumé id.
        String url = "https://jobs.example/xsglxt/b/jyxt/jy_zph_yyb/saveAddForApp" + "?zphid=" + getItem(groupPosition, childPosition).get("meeting_id") + "&zphlx=" + getItem(groupPosition, childPosition).get("meeting_type") + "&cddm=" + getItem(groupPosition, childPosition).get("meeting_cddm")
                + "&sjd=" + getItem(groupPosition, childPosition).get("meeting_sjd") + "&jlid=" + resumeId;
        OkHttpClientManager.getAsyn(url, CookieUtil.getInstance().getCookie(), new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                CommonUtil.toast("预约失败");
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The server message is always shown. Success is recognised only when the text
                    // is exactly "预约成功"; only then is the appointment flag committed and the row
                    // redrawn with the has_appointment label.
                    String message = json.getString("message");
                    CommonUtil.toast(message);
                    //预约成功时记录预约记录
                    if (message.equals("预约成功") && context instanceof BaseActivity) {
                        ((BaseActivity) context).mSharedPreferences.edit().putBoolean("employ_meeting_appoint_id_" + getItem(groupPosition, childPosition).get("meeting_id"), true).commit();
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.toast("预约失败");
                }
                // Reached after both a parsed response and a JSONException, so every response
                // closes the dialog.
                progressDialog.dismiss();
            }
        });
    }



    /**
     * 关注
     */
    private void toFollow(int groupPosition, int childPosition) {
        // Following is local only, with no network call. The whole meeting map is saved through
        // EmployUtil. A meeting already stored under the same meeting_id is not saved again and
        // only brings a toast.
        Map<String, String> meeting = getItem(groupPosition, childPosition);
        if (EmployUtil.getMeetingData(context) == null) {
            EmployUtil.saveMeetingData(context, meeting);
            CommonUtil.toast("关注成功!");
            notifyDataSetChanged();
        } else {
            if (EmployUtil.getMeetingData(context).get(meeting.get("meeting_id")) != null) {
                CommonUtil.toast("已关注");
            } else {
                EmployUtil.saveMeetingData(context, meeting);
                CommonUtil.toast("关注成功!");
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置提醒
     */
    private void setReminder(int groupPosition, int childPosition) {
        // Runs synchronously, so the dialog is shown and dismissed within this one call.
        progressDialog.setMessage("正在设置提醒事件");
        progressDialog.show();
        CalendarEventUtil eventUtil = new CalendarEventUtil();
        CalendarEventUtil.EventModel event = eventUtil.new EventModel();
        event.title = getItem(groupPosition, childPosition).get("meeting_title");
        event.description = "招聘会: " + getItem(groupPosition, childPosition).get("meeting_title") + "\n类型: " + getItem(groupPosition, childPosition).get("meeting_type");
        event.location = getItem(groupPosition, childPosition).get("meeting_location");
        event.startTime = Calendar.getInstance();
        event.endTime = Calendar.getInstance();
        // The start and end strings join meeting_date and the start or end time with a space, to
        // match the "yyyy-MM-dd HH:mm" pattern below. A missing field becomes the text "null" and
        // fails to parse.
        String startTime = getItem(groupPosition, childPosition).get("meeting_date") + " " + getItem(groupPosition, childPosition).get("meeting_start_time");
        String endTime = getItem(groupPosition, childPosition).get("meeting_date") + " " + getItem(groupPosition, childPosition).get("meeting_end_time");

        // A parse failure returns before anything is written to the calendar or preferences, so
        // the reminder flag stays false.
        try {
            event.startTime.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(startTime));
            event.endTime.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(endTime));
        } catch (ParseException e) {
            e.printStackTrace();
            CommonUtil.toast("设置提醒失败");
            progressDialog.dismiss();
            return;
        }
        event.reminderTime = 30;
        //招聘事件写入日历
        CalendarEventUtil.addEvent(context, event);
        //设置招聘会提醒已设置
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).mSharedPreferences.edit().putBoolean("employ_meeting_remind_id_" + getItem(groupPosition, childPosition).get("meeting_id"), true).commit();
            notifyDataSetChanged();
        }
        progressDialog.dismiss();
    }


    /**
     * 分享
     */
    private void toShare(int groupPosition, int childPosition) {
        // The share dialog is built only once, on first use.
        if (shareDialog == null) {
            shareDialog = ShareDialog.initialShare(context);
        }
        Map<String, String> meetingData = getItem(groupPosition, childPosition);
        // The size parameter is the screen width passed through DensityUtil.px2dp, minus 20. For
        // example, if px2dp returns 360, size is 340. The context is cast to BaseActivity to read
        // mScreenWidth.
        String shareUrl = "http://jobs.example/xsglxt/f/jyxt/anony/zpxxAppDetail?id=" + meetingData.get("meeting_id")
                + "&size=" + (DensityUtil.px2dp(context, ((BaseActivity) context).mScreenWidth) - 20);
        shareDialog.setShareMsg(meetingData.get("meeting_location"), null, meetingData.get("meeting_title"), meetingData.get("meeting_date") + " " + meetingData.get("meeting_time"), shareUrl, BitmapFactory.decodeResource(context.getResources(), R.drawable.icon), null);
        shareDialog.show();
    }

    /**
     * Caches one row's views so rebinding does not repeat findViewById.
     */
    private class ViewHolder {
        TextView title;
        TextView time;
        TextView location;
        FrameLayout tabAppoint;
        FrameLayout tabFollow;
        FrameLayout tabRemind;
        FrameLayout tabShare;
        TextView textAppoint;
        TextView textFollow;
        TextView textRemind;
        FrameLayout arrowLayout;
        ImageView arrowImg;
        View bottomTab;
        View line;
    }
}
