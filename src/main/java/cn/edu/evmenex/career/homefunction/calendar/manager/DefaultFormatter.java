/*
 * Formats the calendar header as year and month and supplies Chinese weekday names; the mode
 * argument is not read.
 */
package cn.edu.evmenex.career.homefunction.calendar.manager;

import android.support.annotation.NonNull;

import org.joda.time.LocalDate;

/**
 * 标题为"yyyy年M月"，星期为"周一"…"周日"
 */
public class DefaultFormatter implements Formatter {

    private static final String[] DAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    @Override
    public String getHeaderText(int mode, @NonNull LocalDate currentLeftDate, @NonNull LocalDate currentRightDate, @NonNull LocalDate selectedDate) {
        // 周视图跨月时取所选日期的月份
        LocalDate date = selectedDate.isBefore(currentLeftDate) || selectedDate.isAfter(currentRightDate) ? currentLeftDate : selectedDate;
        return date.toString("yyyy年M月");
    }

    @Override
    public String getDayName(@NonNull LocalDate localDate) {
        // Joda numbers Monday 1 through Sunday 7, so subtracting 1 maps each day to indexes 0 to 6
        // of DAY_NAMES.
        return DAY_NAMES[localDate.getDayOfWeek() - 1];
    }
}
