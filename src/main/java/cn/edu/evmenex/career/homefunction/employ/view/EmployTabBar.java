/*
 * A three-button tab bar built on a RadioGroup, with an indicator line whose width is one third of
 * the screen width. Each button click is forwarded to the group, so a listener registered through
 * setOnCheckedChangeListener hears both clicks and setChecked calls. setLineOffset moves the
 * indicator by its left margin from a tab index plus a fractional offset, which suits page-scroll
 * progress values.
 */
package cn.edu.evmenex.career.homefunction.employ.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;

public class EmployTabBar extends LinearLayout implements View.OnClickListener {

    private RadioGroup group;
    private MyRadioButton btn1;
    private MyRadioButton btn2;
    private MyRadioButton btn3;

    //中间横线
    private View line;
    //一个按钮的大小
    private int lineWidth;

    public EmployTabBar(Context context) {
        this(context, null);
    }

    public EmployTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.employ_tab_bar, this, true);
        group = (RadioGroup) findViewById(R.id.radio_group);
        btn1 = (MyRadioButton) findViewById(R.id.btn1);
        btn2 = (MyRadioButton) findViewById(R.id.btn2);
        btn3 = (MyRadioButton) findViewById(R.id.btn3);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        // Runs before any caller can register a listener, so the initial selection of the first
        // tab is never reported.
        btn1.setChecked(true);

        line = findViewById(R.id.line);
        // When the context is not a BaseActivity the width is left unset and lineWidth stays 0, so
        // setLineOffset keeps the line at margin 0.
        if (context instanceof BaseActivity) {
            ViewGroup.LayoutParams lp = line.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // One tab's width, e.g. a 1080 px screen gives 360 px.
            lineWidth = ((BaseActivity) context).mScreenWidth / 3;
            lp.width = lineWidth;
            line.setLayoutParams(lp);
        }
    }

    /**
     * 设置RadioGroup改变时的监听器
     *
     * @param listener
     */
    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        group.setOnCheckedChangeListener(listener);
    }

    /**
     * 设置某个RadioButton为check状态
     *
     * @param position
     */
    public void setChecked(int position) {
        // Any position other than 0, 1 or 2 falls back to the first tab.
        switch (position) {
            case 0:
                btn1.setChecked(true);
                break;
            case 1:
                btn2.setChecked(true);
                break;
            case 2:
                btn3.setChecked(true);
                break;
            default:
                btn1.setChecked(true);
                break;
        }
    }

    /**
     * RadioButton被点击事件的实现
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Checking through the group by the clicked view's id makes the group's change listener
        // fire for user taps.
        group.check(v.getId());
    }

    /**
     * 设置线的偏移量
     *
     * @param position
     * @param offset
     */
    public void setLineOffset(int position, float offset) {
        LayoutParams lp = (LayoutParams) line.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // Tab index plus scroll fraction, times one tab width: position 1 with offset 0.5 and
        // lineWidth 360 gives a left margin of 540.
        lp.leftMargin = (int) ((position + offset) * lineWidth);
        line.setLayoutParams(lp);
    }
}
