/*
 * Holds the calendar's state: the selected day, whether a month or a week is shown, and the shown
 * range from..to, paged within minDate..maxDate. show recomputes from and to as the month, or the
 * Monday-to-Sunday week, that contains a date. prev and next call show with the day just outside
 * the range, and toggleView calls it with the selected day. When getMonth changes, the listener
 * receives the new first-of-month.
 */
package cn.edu.evmenex.career.homefunction.calendar.manager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历的状态：所选日期、显示的月或周，以及在minDate..maxDate之内的翻页
 */
public class CalendarManager {

    public enum State {
        MONTH, WEEK
    }

    public interface OnMonthChangeListener {
        void onMonthChange(LocalDate month);
    }

    private LocalDate selected;
    private State state;
    private LocalDate minDate, maxDate;
    // 当前显示的第一天和最后一天
    private LocalDate from, to;
    private Formatter formatter = new DefaultFormatter();
    private OnMonthChangeListener monthChangeListener;

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        this.selected = selected;
        this.state = state;
        this.minDate = minDate;
        this.maxDate = maxDate;
        // from is still null here, so show passes null to notifyMonth and the constructor never
        // fires the listener.
        show(selected);
    }

    public void setMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public State getState() {
        return state;
    }

    public LocalDate getSelectedDay() {
        return selected;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public String getHeaderText() {
        return formatter.getHeaderText(state.ordinal(), from, to, selected);
    }

    /**
     * 在所选日期的月视图和周视图之间切换
     */
    public void toggleView() {
        state = state == State.MONTH ? State.WEEK : State.MONTH;
        show(selected);
    }

    public void selectDay(LocalDate date) {
        LocalDate month = getMonth();
        selected = date;
        notifyMonth(month);
    }

    public void prev() {
        // The check blocks on equality too, so no earlier page exists once from equals minDate. In
        // month view from Mar 1 2024, the day before is Feb 29, so February is shown.
        if (from.isAfter(minDate)) {
            show(from.minusDays(1));
        }
    }

    public void next() {
        if (to.isBefore(maxDate)) {
            show(to.plusDays(1));
        }
    }

    /**
     * 显示的各周，每周从周一到周日；月视图中不属于本月的日子为null
     */
    public List<List<LocalDate>> getWeeks() {
        List<List<LocalDate>> weeks = new ArrayList<>();
        // Starts on the Monday of from's week. March 2024 begins on a Friday, so the first week
        // runs Feb 26 to Mar 3 with four null entries, and the fifth week ends on Sunday Mar 31.
        for (LocalDate day = from.withDayOfWeek(DateTimeConstants.MONDAY); !day.isAfter(to); ) {
            List<LocalDate> week = new ArrayList<>();
            for (int i = 0; i < 7; i++, day = day.plusDays(1)) {
                week.add(day.isBefore(from) || day.isAfter(to) ? null : day);
            }
            weeks.add(week);
        }
        return weeks;
    }

    // 显示的月份（第一天）：所选日期在显示范围内时取它的月份
    private LocalDate getMonth() {
        // After paging in week view, the selected day can lie outside the shown week; the week's
        // first day then decides the month.
        LocalDate day = selected.isBefore(from) || selected.isAfter(to) ? from : selected;
        return day.withDayOfMonth(1);
    }

    // 显示date所在的月或周
    private void show(LocalDate date) {
        LocalDate month = from == null ? null : getMonth();
        if (state == State.MONTH) {
            from = date.withDayOfMonth(1);
            to = from.plusMonths(1).minusDays(1);
        } else {
            from = date.withDayOfWeek(DateTimeConstants.MONDAY);
            to = from.plusDays(6);
        }
        notifyMonth(month);
    }

    private void notifyMonth(LocalDate oldMonth) {
        if (monthChangeListener != null && oldMonth != null && !oldMonth.equals(getMonth())) {
            monthChangeListener.onMonthChange(getMonth());
        }
    }
}
