/*
 * A RadioButton subclass used for EmployTabBar tabs; both constructors only pass their arguments
 * through and add no behavior.
 */
package cn.edu.evmenex.career.homefunction.employ.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * EmployTabBar的选项卡
 */
public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
