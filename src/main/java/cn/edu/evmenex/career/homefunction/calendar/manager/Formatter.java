/*
 * Declares how the calendar turns dates into text: a header for the visible left-to-right range
 * and selected date in a given mode, and a name for one day.
 */
package cn.edu.evmenex.career.homefunction.calendar.manager;

import android.support.annotation.NonNull;

import org.joda.time.LocalDate;

/**
 * 定义日历上的Formatter接口
 */
public interface Formatter {

    public String getHeaderText(int mode, @NonNull LocalDate currentLeftDate, @NonNull LocalDate currentRightDate, @NonNull LocalDate selectedDate);

    public String getDayName(@NonNull LocalDate localDate);

}
