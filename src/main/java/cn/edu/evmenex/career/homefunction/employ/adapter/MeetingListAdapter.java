/*
 * Shows a list of job-fair meetings, each a string map read through keys such as "meeting_id",
 * "meeting_title" and "meeting_show_bottom", with a bottom tab that can be expanded to offer
 * appoint, follow, remind and share actions. getView fills each row and reads the follow state
 * from EmployUtil and the appoint and remind flags from the activity's SharedPreferences. The
 * click handlers change that state and then call notifyDataSetChanged, so the next getView pass
 * redraws the rows. Booking chains two async requests: a resume check, then EmployUtil's resume
 * picker, then the booking call with the chosen resume id. One ProgressDialog is shared by all of
 * these flows.
 */
package cn.edu.evmenex.career.homefunction.employ.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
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
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so the arrow toggle writes "meeting_show_bottom" straight
     * into the caller's maps.
     */
    private List<Map<String, String>> data;
    /**
     * Created in the constructor and replaceable through setProgressDialog; every action below
     * shows and dismisses this same instance.
     */
    private ProgressDialog progressDialog;
    private int backGroundColorId = -1;
    /**
     * Built on the first share and reused for later shares.
     */
    private ShareDialog shareDialog;

    public MeetingListAdapter(Context context, List<Map<String, String>> data) {
        this.data = data;
        this.context = context;
        progressDialog = new ProgressDialog(context);
    }

    public void setProgressDialog(ProgressDialog pd) {
        progressDialog = pd;
    }

    public void setBackgroundColor(int colorId) {
        backGroundColorId = colorId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Map hashCode is the sum of its entry hashes, so the id changes whenever a row's map
        // changes, such as when "meeting_show_bottom" is toggled; rows with equal maps also share
        // an id.
        return data.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row gets its holder back
        // from the tag, so each state below must be set in both branches or it keeps another row's
        // values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.employ_meeting_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.time = (TextView)convertView.findViewById(R.id.time);
            holder.location = (TextView)convertView.findViewById(R.id.location);
            holder.tabAppoint = (FrameLayout)convertView.findViewById(R.id.meeting_appointment);
            holder.tabFollow = (FrameLayout)convertView.findViewById(R.id.meeting_follow);
            holder.tabRemind = (FrameLayout)convertView.findViewById(R.id.meeting_remind);
            holder.tabShare = (FrameLayout)convertView.findViewById(R.id.meeting_share);
            holder.textAppoint = (TextView)convertView.findViewById(R.id.appointment_text);
            holder.textFollow = (TextView)convertView.findViewById(R.id.follow_text);
            holder.textRemind = (TextView)convertView.findViewById(R.id.remind_text);
            holder.arrowLayout = (FrameLayout)convertView.findViewById(R.id.right_arrow);
            holder.arrowImg = (ImageView)convertView.findViewById(R.id.arrow_img);
            holder.bottomTab = convertView.findViewById(R.id.bottom_tab);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.title.setText(data.get(position).get("meeting_title"));
        holder.time.setText(String.format(" %s", data.get(position).get("meeting_time")));
        holder.location.setText(String.format(" %s", data.get(position).get("meeting_location")));
        // 初始化收藏状态
        if (EmployUtil.getMeetingData(context) == null) {
            holder.textFollow.setText(context.getString(R.string.follow));
            holder.textFollow.setTextColor(context.getResources().getColor(R.color.meeting_list_tab_text));
        } else if (EmployUtil.getMeetingData(context).get(data.get(position).get("meeting_id")) == null) {
            holder.textFollow.setText(context.getString(R.string.follow));
            holder.textFollow.setTextColor(context.getResources().getColor(R.color.meeting_list_tab_text));
        } else {
            holder.textFollow.setText(context.getString(R.string.has_follow));
            holder.textFollow.setTextColor(context.getResources().getColor(R.color.app_light_blue));
        }
        // 初始化预约和设置提醒的状态
        if (context instanceof BaseActivity) {
            if (((BaseActivity)context).mSharedPreferences.getBoolean(
                    "employ_meeting_appoint_id_" + data.get(position).get("meeting_id"), false)) {
                holder.textAppoint.setText(context.getString(R.string.has_appointment));
                holder.textAppoint.setTextColor(context.getResources().getColor(R.color.app_light_blue));
            } else {
                holder.textAppoint.setText(context.getString(R.string.appointment));
                holder.textAppoint.setTextColor(context.getResources().getColor(R.color.meeting_list_tab_text));
            }
            if (((BaseActivity)context).mSharedPreferences.getBoolean(
                    "employ_meeting_remind_id_" + data.get(position).get("meeting_id"), false)) {
                holder.textRemind.setText(context.getString(R.string.has_remind));
                holder.textRemind.setTextColor(context.getResources().getColor(R.color.app_light_blue));
            } else {
                holder.textRemind.setText(context.getString(R.string.remind));
                holder.textRemind.setTextColor(context.getResources().getColor(R.color.meeting_list_tab_text));
            }
        }

        // parseBoolean returns true only for "true" in any case, so a missing key, which gives
        // null, or any other text keeps the row collapsed with the down arrow.
        boolean showBottomTab = Boolean.parseBoolean(data.get(position).get("meeting_show_bottom"));
        if (!showBottomTab) {
            holder.bottomTab.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
            holder.arrowImg.setImageResource(R.drawable.arrow_down);
        } else {
            holder.bottomTab.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            holder.arrowImg.setImageResource(R.drawable.arrow_up_blue);
        }

        // 点击事件
        holder.arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showBottomTab = Boolean.parseBoolean(
                        data.get(position).get("meeting_show_bottom"));
                data.get(position).put("meeting_show_bottom", !showBottomTab+"");
                notifyDataSetChanged();
            }
        });

        holder.tabAppoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppointmentSwitch(position);
            }
        });

        holder.tabFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toFollow(position);
            }
        });

        holder.tabRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setReminder(position);
            }
        });
        holder.tabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShare(position);
            }
        });

        return convertView;
    }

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

    /**
     * This is the first booking step, querying by meeting_id, meeting_type and meeting_sjd.
     * getString throws JSONException when "message" or "code" is absent, which ends in the catch
     * toast.
     */
    private void getAppointmentSwitch(final int position) {
        if (progressDialog != null) {
            progressDialog.setMessage("正在获取简历列表...");
            progressDialog.show();
        }
        // 获取开关
        String url = "https://campus-jobs.example/xsglxt/b/jyxt/jy_jl_jbxx/judgeJlByXhAndSameTimeYyForApp?zphid="
                + data.get(position).get("meeting_id") + "&zphlx="
                + data.get(position).get("meeting_type") + "&sjd="
                + data.get(position).get("meeting_sjd");
        OkHttpClientManager.getAsyn(url, CookieUtil.getInstance().getCookie(),  new OkHttpClientManager.StringCallback() {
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
                    // A non-empty message is checked first and wins over the code; only an empty
                    // message followed by code "0" means the user has no resume.
                    if (!TextUtils.isEmpty(msg)) {
                        CommonUtil.toast(msg);
                        progressDialog.dismiss();
                    } else if (json.getString("code").equals("0")) {
                        CommonUtil.toast("没有简历, 无法预约");
                        progressDialog.dismiss();
                    } else {
                        // The dialog stays open here and is handed to showResumeList; picking a
                        // resume continues in toMakeAppointment with the same position.
                        EmployUtil.showResumeList(context, progressDialog, new EmployUtil.OnResumeListItemClickListener() {
                            @Override
                            public void onClick(String resumeId) {
                                toMakeAppointment(position, resumeId);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.toast("无法获取简历列表, 请登录或稍候再试");
                    progressDialog.dismiss();
                }
            }
        });
    }

    // 向服务器发送预约请求
    private void toMakeAppointment(final int position, String resumeId) {
        // This is the second booking step, sending the same query as the check plus meeting_cddm
        // and the chosen resume id as jlid.
        progressDialog.setMessage("正在预约...");
        progressDialog.show();
        String url = "https://campus-jobs.example/xsglxt/b/jyxt/jy_zph_yyb/saveAddForApp?zphid="
                + data.get(position).get("meeting_id") + "&zphlx="
                + data.get(position).get("meeting_type") + "&cddm="
                + data.get(position).get("meeting_cddm") + "&sjd="
                + data.get(position).get("meeting_sjd") + "&jlid=" + resumeId;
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
                    // Only the portal's success message sets the local booked flag.
                    String message = json.getString("message");
                    CommonUtil.toast(message);
                    // The server message is always toasted, but only an exact match on the success
                    // text, with a BaseActivity context, stores the flag. commit writes
                    // synchronously, so the redraw that follows reads the new value.
                    if (message.equals("预约成功") && context instanceof BaseActivity) {
                        ((BaseActivity)context).mSharedPreferences.edit()
                                .putBoolean("employ_meeting_appoint_id_" + data.get(position).get("meeting_id"), true)
                                .commit();
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.toast("预约失败");
                }
                // Reached after both the parsed and the JSON-error paths, so the dialog closes in
                // every case except the network failure, which closes it in onFailure.
                progressDialog.dismiss();
            }
        });
    }

    // 收藏招聘会
    private void toFollow(int position) {
        // A null store and a missing id both save the whole row map; an id already present only
        // shows a toast, and no path here removes a follow. The list is redrawn only after a save.
        Map<String ,String> item = data.get(position);
        if (EmployUtil.getMeetingData(context) == null) {
            EmployUtil.saveMeetingData(context, item);
            CommonUtil.toast("关注成功!");
            notifyDataSetChanged();
        } else if (EmployUtil.getMeetingData(context).get(item.get("meeting_id")) != null) {
            CommonUtil.toast("已关注");
        } else {
            EmployUtil.saveMeetingData(context, item);
            CommonUtil.toast("关注成功!");
            notifyDataSetChanged();
        }
    }

    // 为日历添加事件
    private void setReminder(int position) {
        progressDialog.setMessage("正在设置提醒事件");
        progressDialog.show();
        // EventModel is created through a CalendarEventUtil instance, because the qualified new
        // syntax is needed for an inner, non-static class.
        CalendarEventUtil.EventModel event = new CalendarEventUtil().new EventModel();
        event.title = data.get(position).get("meeting_title");
        event.description = "招聘会: " + data.get(position).get("meeting_title") + "\n类型: "
                + data.get(position).get("meeting_type");
        event.location = data.get(position).get("meeting_location");
        // Both Calendars start at the current time and are then overwritten with the parsed times.
        event.startTime = Calendar.getInstance();
        event.endTime = Calendar.getInstance();
        // Both times join meeting_date with a start or end time and must match "yyyy-MM-dd HH:mm".
        // If parsing fails, no event is added and the row is not marked.
        String startTime = data.get(position).get("meeting_date") + " " +
                data.get(position).get("meeting_start_time");
        String endTime = data.get(position).get("meeting_date") + " " +
                data.get(position).get("meeting_end_time");
        try {
            // parse reads from the start of the string and may ignore trailing text, so an extra
            // seconds suffix after the minutes still parses. A missing start or end time joins as
            // the text "null" and fails at the hour field.
            event.startTime.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(startTime));
            event.endTime.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(endTime));
        } catch (ParseException e) {
            e.printStackTrace();
            CommonUtil.toast("设置提醒失败");
            progressDialog.dismiss();
            return;
        }
        event.reminderTime = 30;
        // Whatever addEvent does is not checked here; the remind flag is stored whenever both
        // times parsed and the context is a BaseActivity.
        CalendarEventUtil.addEvent(context, event);
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).mSharedPreferences.edit()
                    .putBoolean("employ_meeting_remind_id_" + data.get(position).get("meeting_id"), true)
                    .commit();
            notifyDataSetChanged();
        }
        progressDialog.dismiss();
    }


    /**
     * The share link carries a size equal to the screen width, passed through DensityUtil.px2dp,
     * minus 20; for example, a converted width of 360 gives size=340. The context is cast to
     * BaseActivity to read mScreenWidth.
     */
    private void toShare(int position) {
        if (shareDialog == null) {
            shareDialog = ShareDialog.initialShare(context);
        }
        Map<String, String> item = data.get(position);
        String url = "http://campus-jobs.example/xsglxt/f/jyxt/anony/zpxxAppDetail?id="
                + item.get("meeting_id") + "&size="
                + (DensityUtil.px2dp(context, ((BaseActivity) context).mScreenWidth) - 20);
        // The share text is made from the location, the title, and the date joined to the time
        // range, together with the detail URL and the app icon decoded from resources.
        shareDialog.setShareMsg(item.get("meeting_location"), null, item.get("meeting_title"),
                item.get("meeting_date") + " " + item.get("meeting_time"), url,
                BitmapFactory.decodeResource(context.getResources(), R.drawable.icon), null);
        shareDialog.show();
    }
}
