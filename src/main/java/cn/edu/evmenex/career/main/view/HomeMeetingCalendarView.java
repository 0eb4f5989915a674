/*
 * Calendar view that adds one thing to its parent: after the parent's setAdapter runs, it paints
 * the list background home_light_purple.
 */
package cn.edu.evmenex.career.main.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.homefunction.employ.view.MeetingCalendarView;

public class HomeMeetingCalendarView extends MeetingCalendarView {

    public HomeMeetingCalendarView(Context context) {
        this(context, null);
    }

    public HomeMeetingCalendarView(Context context, AttributeSet attrs) {
        // The constructors chain down to the three-argument form with defStyleAttr 0.
        this(context, attrs, 0);
    }

    public HomeMeetingCalendarView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setAdapter() {
        super.setAdapter();
        // Runs after super.setAdapter(), so this color overrides any background the parent set
        // there.
        list.setBackgroundColor(getResources().getColor(R.color.home_light_purple));
    }
}
