/*
 * Builds a calendar widget from a CalendarManager: a title, seven weekday labels, and one row of
 * day cells per week from getWeeks. init must run before anything else that redraws, because
 * populateLayout reads the manager. The arrows and each day cell change the manager and then call
 * populateLayout, which discards and rebuilds all cells. Dates in daysNotify get a mark drawable,
 * and a tapped cell reports its date to OnDateSelect.
 */
package cn.edu.evmenex.career.homefunction.calendar.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.homefunction.calendar.manager.CalendarManager;

/**
 * 日历：标题和左右翻页箭头、星期行、日期网格
 */
public class CollapseCalendarView extends LinearLayout {

    private static final String[] CHINA_DAYS = {"一", "二", "三", "四", "五", "六", "日"};

    private CalendarManager manager;
    private OnDateSelect dateSelectListener;
    private TextView title;
    private LinearLayout dayNames, weeks;
    private boolean chinaDay;
    // 需要标记的日期，yyyy-MM-dd
    private List<String> daysNotify = new ArrayList<>();

    public interface OnDateSelect {
        void onDateSelected(LocalDate date);
    }

    public CollapseCalendarView(Context context) {
        this(context, null);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.calendar_collapse, this, true);
        title = (TextView) findViewById(R.id.calendar_title);
        dayNames = (LinearLayout) findViewById(R.id.calendar_day_names);
        weeks = (LinearLayout) findViewById(R.id.calendar_weeks);
        findViewById(R.id.calendar_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // prev and next do nothing at minDate or maxDate, but the layout is rebuilt either
                // way.
                manager.prev();
                populateLayout();
            }
        });
        findViewById(R.id.calendar_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.next();
                populateLayout();
            }
        });
    }

    public void init(CalendarManager manager) {
        this.manager = manager;
        populateLayout();
    }

    public void setDateSelectListener(OnDateSelect listener) {
        dateSelectListener = listener;
    }

    /**
     * The list is kept by reference and the calendar redraws at once, so init must already have
     * set the manager.
     */
    public void setDaysNotify(List<String> days) {
        daysNotify = days;
        populateLayout();
    }

    public void showChinaDay(boolean show) {
        chinaDay = show;
        populateLayout();
    }

    public String getSelectDateString() {
        return manager.getSelectedDay().toString("yyyy-MM-dd");
    }

    public String getCurrentDate() {
        // Returns the same string as getSelectDateString: the selected day, not today.
        return getSelectDateString();
    }

    /**
     * 按CalendarManager的当前状态重画日历
     */
    public void populateLayout() {
        title.setText(manager.getHeaderText());

        dayNames.removeAllViews();
        // This week's Monday is used only to ask the formatter for names, so label i is always
        // Monday plus i days, matching the Monday-first columns of getWeeks.
        LocalDate monday = LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY);
        for (int i = 0; i < 7; i++) {
            TextView name = newCell();
            name.setText(chinaDay ? CHINA_DAYS[i] : manager.getFormatter().getDayName(monday.plusDays(i)));
            name.setTextColor(getResources().getColor(R.color.calendar_day_name));
            dayNames.addView(name);
        }

        weeks.removeAllViews();
        LocalDate today = LocalDate.now();
        for (List<LocalDate> week : manager.getWeeks()) {
            LinearLayout row = new LinearLayout(getContext());
            for (final LocalDate day : week) {
                TextView cell = newCell();
                row.addView(cell);
                // Empty cells for days outside the shown range are still added, so every row keeps
                // seven equal columns.
                if (day == null) {
                    continue;
                }
                cell.setText(String.valueOf(day.getDayOfMonth()));
                cell.setTag(day.toString("yyyy-MM-dd"));
                cell.setBackgroundResource(R.drawable.calendar_day_bg);
                // Selection wins over today for text color, but today is made bold whether or not
                // it is selected.
                boolean selected = day.equals(manager.getSelectedDay());
                cell.setSelected(selected);
                if (selected) {
                    cell.setTextColor(getResources().getColor(android.R.color.white));
                } else if (day.equals(today)) {
                    cell.setTextColor(getResources().getColor(R.color.calendar_today));
                }
                if (day.equals(today)) {
                    cell.setTypeface(Typeface.DEFAULT_BOLD);
                }
                // 有招聘会的日期下面画一个圆点
                if (daysNotify.contains(cell.getTag())) {
                    cell.setActivated(true);
                    cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.calendar_day_mark);
                }
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The manager is updated and the grid redrawn before the listener runs, so
                        // the listener sees the new selection; selectDay may fire the manager's
                        // month-change listener first.
                        manager.selectDay(day);
                        populateLayout();
                        if (dateSelectListener != null) {
                            dateSelectListener.onDateSelected(day);
                        }
                    }
                });
            }
            weeks.addView(row);
        }
    }

    private TextView newCell() {
        TextView cell = new TextView(getContext());
        // Width 0 with weight 1 splits each row evenly into seven cells of the fixed calendar day
        // height.
        cell.setLayoutParams(new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.calendar_day_height), 1));
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(getResources().getColor(R.color.calendar_text));
        return cell;
    }
}
