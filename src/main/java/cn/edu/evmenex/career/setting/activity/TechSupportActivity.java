/*
 * Shows the technical support screen from its layout; it loads no data and handles no interaction
 * of its own.
 */
package cn.edu.evmenex.career.setting.activity;

import android.os.Bundle;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;

/**
 *技术支持
 */
public class TechSupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_support);
    }
}
