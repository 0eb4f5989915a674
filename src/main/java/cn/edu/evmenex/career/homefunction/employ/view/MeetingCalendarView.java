/*
 * Pairs a collapsible calendar with a list of job fairs for one day. On construction it fetches
 * every date that has fairs and marks those dates, then fetches the fairs for the calendar's
 * current date. Each date the user picks triggers a new fetch that shows a progress dialog and
 * toasts. Fetched rows replace the contents of the shared data list that the adapter renders, and
 * tapping a row of type "专场" opens the detail screen. refreshData repeats both fetches, and every
 * result arrives asynchronously through callbacks that update data and meetingDates.
 */
package cn.edu.evmenex.career.homefunction.employ.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.DensityUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.homefunction.calendar.manager.CalendarManager;
import cn.edu.evmenex.career.homefunction.calendar.widget.CollapseCalendarView;
import cn.edu.evmenex.career.homefunction.employ.activity.MeetingDetailActivity;
import cn.edu.evmenex.career.homefunction.employ.adapter.MeetingListAdapter;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCalendarView extends LinearLayout
{
    protected ListView list;
    protected List<Map<String,String>> data;//所选择日期的招聘会信息
    protected BaseAdapter adapter;

    /**
     * Formats the selected date into the string sent as the rq query parameter.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private CollapseCalendarView calendarView;
    private CalendarManager calendarManager;
    private ProgressDialog progressDialog;

    //有招聘会的日期
    private List<String> meetingDates;

    public MeetingCalendarView(Context context)
    {
        this(context, null);
    }

    public MeetingCalendarView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MeetingCalendarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(
                R.layout.calendar_layout, this, true);

        calendarView= (CollapseCalendarView)findViewById(R.id.calendar_view);
        // Starts in month state at today, with a date range from the same day in the year 100 up
        // to one hundred years from today.
        calendarManager=new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH,LocalDate.now().withYear(100),LocalDate.now().plusYears(100));
        calendarView.init(calendarManager);

        calendarView.showChinaDay(false);

        progressDialog=new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CalendarView, defStyleAttr, 0);
        // When absent it defaults to false, which keeps month view.
        boolean showCurrentWeek=typedArray.getBoolean(R.styleable.CalendarView_showCurrentWeek, false);
        // Must come after calendarManager is created, because the week option works by toggling
        // that manager's state.
        setShowCurrentWeek(showCurrentWeek);
        typedArray.recycle(); // 回收

        list = (ListView) findViewById(R.id.list);
        data = new ArrayList<>();
        // The adapter is built over the data list itself, so the callbacks only need to refill
        // data and call notifyDataSetChanged.
        setAdapter();
        list.setAdapter(adapter);
        // Created before the first fetch so its callback can clear and refill it.
        meetingDates = new ArrayList<>();

        //获取和标记有招聘会的日期
        getMeetingDates();

        //按照新的日期获取新日期下的招聘会信息
        calendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelect() {
            @Override
            public void onDateSelected(LocalDate date) {
                // User selections pass showMsg true so a progress dialog and result toasts appear,
                // while the initial load and refreshData fetch quietly.
                String selectDateStr = sdf.format(date.toDate());
                getDateMeetings(selectDateStr, true);
            }
        });
        getDateMeetings(calendarView.getCurrentDate(), false);

        //item的点击事件
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly, because the list has no header rows.
                Map<String,String> map=data.get(position);
                // Rows of any other meeting_type ignore the tap.
                if(map.get("meeting_type").equals("专场"))
                {
                    // The size parameter is the screen width converted by DensityUtil.px2dp minus
                    // 20, e.g. a converted width of 360 gives 340.
                    String webUrl="http://jobs.example/xsglxt/f/jyxt/anony/zpxxAppDetail?id="+map.get("meeting_id")+"&size="+(DensityUtil.px2dp(getContext(),((BaseActivity)getContext()).mScreenWidth)-20);
                    Intent intent=new Intent();
                    intent.putExtra("extra_web_url",webUrl);
                    intent.putExtra("extra_title", "招聘详细信息");
                    intent.putExtra("extra_meeting_id",map.get("meeting_id"));
                    intent.putExtra("extra_meeting_type",map.get("meeting_type"));
                    intent.setClass(getContext(),MeetingDetailActivity.class);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * 当招聘会数据更改时可以通过该方法刷新界面信息
     */
    public void refreshData(){
        //获取和标记有招聘会的日期
        getMeetingDates();

        //根据当前日期获取招聘会信息
        getDateMeetings(calendarView.getCurrentDate(), false);
    }

    /**
     * 设置显示周日历
     * @param onlyShowCurrentWeek
     */
    private void setShowCurrentWeek (boolean onlyShowCurrentWeek)
    {
        if(onlyShowCurrentWeek)
        {
            // The manager starts in MONTH state, so toggling switches it to a week view, and
            // populateLayout rebuilds the calendar to match.
            calendarManager.toggleView();
            calendarView.populateLayout();
            calendarView.setBackgroundResource(R.drawable.calendar_bg_week);
        }
    }

    /**
     * 设置月份改变的监听器
     */
    public void setMonthChangeListener(CalendarManager.OnMonthChangeListener listener)
    {
        calendarManager.setMonthChangeListener(listener);
    }

    /**
     * 设置日期选定监听器
     */
    public void setDateSelectListener(CollapseCalendarView.OnDateSelect listener)
    {
        calendarView.setDateSelectListener(listener);
    }

    /**
     * 可以强制标记日期显示
     * @param daysNotify
     */
    public void setDaysNotify(List<String> daysNotify)
    {
        calendarView.setDaysNotify(daysNotify);
    }

    //获取选定的日期
    public String getSelectDate(){
        return calendarView.getSelectDateString();
    }
    //获取当前日历界面的日期
    public String getCurrentDate(){
        return calendarView.getCurrentDate();
    }

    //获取所有有招聘会的日期，成功将这些日期标记在日历中
    private void getMeetingDates()
    {
        // A failure is only logged, so the calendar keeps whatever dates it marked before.
        OkHttpClientManager.getAsyn("http://jobs.example/xsglxt/b/jyxt/anony/getRlJrqzphApp", new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json=new JSONObject(response);
                    if(json.getString("message").equals("success"))
                    {
                        JSONArray result=json.getJSONArray("result");
                        // Cleared only once a success reply arrives, so a failed request or a
                        // reply without success leaves the previous dates in place.
                        meetingDates.clear();
                        for(int i=0;i<result.length();i++){
                            String date=result.getJSONObject(i).getString("qsrq");
                            meetingDates.add(date);
                        }
                        calendarView.setDaysNotify(meetingDates);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //根据提供的日期获取该日期的所有招聘会的信息
    //showMsg表示是否显示进度对话框
    private void getDateMeetings(final String date, final boolean showMsg)
    {
        // The progress dialog is tied to showMsg, and each path that shows it also dismisses it.
        if(showMsg) {
            progressDialog.setMessage("正在获取" + date + "招聘会信息...");
            progressDialog.show();
        }
        OkHttpClientManager.getAsyn("http://jobs.example/xsglxt/b/jyxt/anony/getRlHdrlListApp?rq="+date, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                if(showMsg) {
                    progressDialog.dismiss();
                    CommonUtil.toast("获取" + date + "招聘会信息失败");
                }
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json=new JSONObject(response);
                    if(json.getString("message").equals("success"))
                    {
                        // Rows are replaced only on a success reply; otherwise the previous day's
                        // rows stay on screen.
                        data.clear();
                        JSONArray result=json.getJSONArray("result");
                        if(result.length()==0) {
                            if(showMsg) {
                                CommonUtil.toast(date + "没有招聘会信息");
                            }
                        }
                        else{
                            for(int i=0;i<result.length();i++){
                                JSONObject meeting=result.getJSONObject(i);
                                Map<String,String> map=new HashMap<>();
                                map.put("meeting_id", meeting.getString("zphid"));
                                map.put("meeting_title",meeting.getString("bt"));
                                // Joins start and end with a hyphen, e.g. kssj "09:00" and jssj
                                // "11:00" give "09:00-11:00".
                                map.put("meeting_time",meeting.getString("kssj")+"-"+meeting.getString("jssj"));
                                // The date comes from the request argument rather than the reply.
                                map.put("meeting_date",date);
                                map.put("meeting_start_time",meeting.getString("kssj"));
                                map.put("meeting_end_time",meeting.getString("jssj"));
                                map.put("meeting_location",meeting.getString("cdmcqc"));
                                map.put("meeting_type",meeting.getString("fblx"));
                                map.put("meeting_sjd",meeting.getString("sjd"));
                                map.put("meeting_cddm",meeting.getString("cddm"));
                                // Each row starts with this flag as the string "false", since the
                                // map holds only strings.
                                map.put("meeting_show_bottom","false");
                                data.add(map);
                            }
                        }
                        // Also runs for an empty result, so the list visibly empties for a day
                        // with no fairs.
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        if(showMsg) {
                            CommonUtil.toast("获取" + date + "招聘会信息失败" + ",Error:" + response);
                        }
                    }
                } catch (JSONException e) {
                    if(showMsg) {
                        CommonUtil.toast("获取"+date+"招聘会信息失败");
                    }
                    e.printStackTrace();
                    // the rows may have been refilled in part
                    adapter.notifyDataSetChanged();
                }
                // Reached after success, after a reply without success and after a parse error;
                // onFailure dismisses separately.
                if(showMsg) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    protected void setAdapter(){
        // Built over the shared data list and handed the same progress dialog so the adapter can
        // show it too; subclasses may override this, but the result must still be a
        // MeetingListAdapter.
        adapter = new MeetingListAdapter(getContext(), data);
        ((MeetingListAdapter)adapter).setProgressDialog(progressDialog);
    }
}
