/*
 * Screen that shows an HTML body passed in its launching Intent, under a title bar, with an
 * optional heading and time line above it. The bar title, heading, time and body each come from
 * their own extra, keyed by the public constants. The heading and time views are hidden when their
 * extra is missing or empty.
 */
package cn.edu.evmenex.career.base.web;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.view.TitleBar;

public class HtmlParserActivity extends BaseActivity {
    /**
     * Callers put values under these keys in the Intent that starts this screen. All four are read
     * as strings.
     */
    public static final String INTENT_EXTRA_HTML_TEXT = "intent_extra_html_text";
    public static final String INTENT_EXTRA_HTML_TITLE = "intent_extra_html_title";
    public static final String INTENT_EXTRA_HTML_TIME = "intent_extra_html_time";
    public static final String INTENT_EXTRA_TITLE = "intent_extra_title";

    private TitleBar titleBar;
    private WebView webView;
    private TextView htmlTitle;
    private TextView htmlTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_parser);

        Intent intent = getIntent();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        webView = (WebView) findViewById(R.id.web_view);
        htmlTitle = (TextView) findViewById(R.id.html_title);
        htmlTime = (TextView) findViewById(R.id.html_time);

        titleBar.setTitle(intent.getStringExtra(INTENT_EXTRA_TITLE));
        // GONE removes the empty heading from the layout, so no blank line is left above the body.
        if (TextUtils.isEmpty(intent.getStringExtra(INTENT_EXTRA_HTML_TITLE))) {
            htmlTitle.setVisibility(View.GONE);
        } else {
            htmlTitle.setText(intent.getStringExtra(INTENT_EXTRA_HTML_TITLE));
        }
        if (TextUtils.isEmpty(intent.getStringExtra(INTENT_EXTRA_HTML_TIME))) {
            htmlTime.setVisibility(View.GONE);
        } else {
            htmlTime.setText(intent.getStringExtra(INTENT_EXTRA_HTML_TIME));
        }
        String html = intent.getStringExtra(INTENT_EXTRA_HTML_TEXT);
        // The body is shown as a text/html document in UTF-8, with no base URL.
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
    }
}
