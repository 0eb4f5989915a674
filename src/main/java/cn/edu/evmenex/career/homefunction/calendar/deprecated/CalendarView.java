/*
 * Builds the calendar widget by inflating its layout into this LinearLayout, then wires the left
 * and right arrow frames to step the embedded MonthDateView and hands it the month label. toFold
 * hides the month grid and disables both arrows, and toOpen undoes both, so the month cannot
 * change while the grid is hidden.
 */
package cn.edu.evmenex.career.homefunction.calendar.deprecated;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.evmenex.career.R;

/**
 * 日历
 */
public class CalendarView extends LinearLayout {

    private MonthDateView    monthDateView;
    private LinearLayout     monthDateRoot;
    private TextView         monthText;
    private FrameLayout      toLeft, toRight;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated children become children of this view; the
        // findViewById calls below depend on that.
        LayoutInflater.from(context).inflate(R.layout.calendar_view, this, true);
        toLeft = (FrameLayout) findViewById(R.id.to_left);
        toRight = (FrameLayout) findViewById(R.id.to_right);
        // These listeners read monthDateView, which is only assigned further down; this works
        // because clicks can arrive only after the constructor has returned.
        toLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDateView.onLeftClick();
            }
        });
        toRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDateView.onRightClick();
            }
        });

        monthText = (TextView) findViewById(R.id.month_text);
        monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
        monthDateView.setTextView(monthText, null);
        monthDateRoot = (LinearLayout) findViewById(R.id.monthDateRoot);
    }

    public MonthDateView getMonthDateView() {
        return monthDateView;
    }

    public void toFold() {
        // GONE rather than INVISIBLE, so the folded grid gives up its space in the layout.
        monthDateRoot.setVisibility(GONE);
        toLeft.setEnabled(false);
        toRight.setEnabled(false);
    }

    public void toOpen() {
        monthDateRoot.setVisibility(VISIBLE);
        toLeft.setEnabled(true);
        toRight.setEnabled(true);
    }

}
