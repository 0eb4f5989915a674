/*
 * Collects feedback text and hands it to the system share chooser; the title bar's right-hand "发送"
 * text calls sendFeedback.
 */
package cn.edu.evmenex.career.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.view.TitleBar;

/**
 * 意见反馈，通过系统的分享选择器发送
 */
public class FeedBackActivity extends BaseActivity {

    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        feedbackText = (EditText) findViewById(R.id.feedback_text);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("意见反馈");
        titleBar.setRightText("发送");
        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    private void sendFeedback() {
        String text = feedbackText.getText().toString();
        // Empty input shows a toast and sends nothing; TextUtils.isEmpty checks only the length,
        // so text of spaces goes through.
        if (TextUtils.isEmpty(text)) {
            CommonUtil.toast("请输入反馈内容");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the receiving app each time, and that app decides where
        // the text goes.
        startActivity(Intent.createChooser(intent, "意见反馈"));
    }
}
