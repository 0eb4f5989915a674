/*
 * Screen that loads a web address from its launching Intent into a WebView, under a title bar that
 * shows the title extra. Zoom controls and JavaScript stay off unless the Intent's boolean extras
 * turn them on. Subclasses can change the layout through getLayoutId, as long as it still has
 * views with the webview and title_bar ids, or override initWebView to change the setup.
 */
package cn.edu.evmenex.career.base.web;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.view.TitleBar;

public class SimpleWebViewActivity extends BaseActivity{
    public static final String EXTRA_TITLE="extra_title";
    public static final String EXTRA_WEB_URL = "extra_web_url";
    public static final String EXTRA_SUPPORT_ZOOM="extra_support_zoom";
    public static final String EXTRA_SUPPORT_JAVASCRIPT="extra_support_javascript";
    protected WebView webView;
    protected TitleBar titleBar;
    protected String webUrl;
    protected Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which read from it.
        setContentView(getLayoutId());
        webView = (WebView)findViewById(R.id.webview);

        // Kept as a field because initWebView reads the zoom and JavaScript extras from it later.
        intent=getIntent();
        webUrl=intent.getStringExtra(EXTRA_WEB_URL);
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle(intent.getStringExtra(EXTRA_TITLE));

        initWebView();
    }

    protected void initWebView(){
        // The custom client keeps links that the user follows inside this WebView.
        webView.setWebViewClient(new MyWebClient());
        // Zoom is set up only when the extra is true. A missing extra counts as false.
        if (intent.getBooleanExtra(EXTRA_SUPPORT_ZOOM, false)) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.requestFocus();
        if (intent.getBooleanExtra(EXTRA_SUPPORT_JAVASCRIPT, false)) {
            webView.getSettings().setJavaScriptEnabled(true);
        }
        // The page load starts only after all settings above are applied, so they take effect for
        // the first page.
        webView.loadUrl(webUrl); // show HTML page
    }

    protected int getLayoutId(){
        return R.layout.activity_simple_webview;
    }

    private class MyWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of leaving it to the system.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }
}
