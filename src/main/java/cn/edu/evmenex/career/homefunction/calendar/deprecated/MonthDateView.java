/*
 * Draws one month as a custom View: a row of weekday names, then the dates laid out Monday-first,
 * with today on a filled circle. month always holds the first day of the shown month. onLeftClick
 * and onRightClick move it by one month, and updateMonth refreshes the label and redraws.
 * setTextView must be called before paging, because updateMonth writes to monthText.
 */
package cn.edu.evmenex.career.homefunction.calendar.deprecated;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import cn.edu.evmenex.career.R;

/**
 * 画出一个月的日期：一行星期，六行日期，今天画圆圈
 */
public class MonthDateView extends View {

    private static final String[] DAY_NAMES = {"一", "二", "三", "四", "五", "六", "日"};

    /**
     * Stays on day 1, so month arithmetic keeps it on the first and onDraw can start drawing from
     * it.
     */
    private LocalDate month = LocalDate.now().withDayOfMonth(1);
    private TextView monthText;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rowHeight;

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = getResources().getDimensionPixelSize(R.dimen.calendar_day_height);
        paint.setTextSize(getResources().getDimension(R.dimen.calendar_text_size));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param monthText 显示当前月份
     * @param weekText  本视图不使用，可为null
     */
    public void setTextView(TextView monthText, TextView weekText) {
        this.monthText = monthText;
        updateMonth();
    }

    public void onLeftClick() {
        month = month.minusMonths(1);
        updateMonth();
    }

    public void onRightClick() {
        month = month.plusMonths(1);
        updateMonth();
    }

    private void updateMonth() {
        monthText.setText(month.toString("yyyy年M月"));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is seven rows tall: one row of names and six of dates. Six is enough for a
        // 31-day month that starts on Sunday, with day 1 in the first row and days 30 and 31 in
        // the sixth.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), rowHeight * 7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        // 文字基线相对行中心的偏移
        float baseline = rowHeight / 2f - (paint.descent() + paint.ascent()) / 2;
        paint.setColor(getResources().getColor(R.color.calendar_day_name));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(DAY_NAMES[i], cellWidth * (i + 0.5f), baseline, paint);
        }
        LocalDate today = LocalDate.now();
        // Joda numbers Monday as 1, so subtracting MONDAY gives a 0-based column; a month starting
        // on Wednesday begins at column 2.
        int column = month.getDayOfWeek() - DateTimeConstants.MONDAY;
        int row = 1;
        // The loop ends when plusDays leaves the month, so each day of the month is drawn exactly
        // once.
        for (LocalDate day = month; day.getMonthOfYear() == month.getMonthOfYear(); day = day.plusDays(1)) {
            float x = cellWidth * (column + 0.5f);
            if (day.equals(today)) {
                paint.setColor(getResources().getColor(R.color.calendar_selected));
                canvas.drawCircle(x, rowHeight * (row + 0.5f), rowHeight * 0.4f, paint);
                // Text on the circle is white; the color is set again on every pass, so it does
                // not carry over to the next day.
                paint.setColor(getResources().getColor(android.R.color.white));
            } else {
                paint.setColor(getResources().getColor(R.color.calendar_text));
            }
            canvas.drawText(String.valueOf(day.getDayOfMonth()), x, rowHeight * row + baseline, paint);
            if (++column == 7) {
                column = 0;
                row++;
            }
        }
    }
}
