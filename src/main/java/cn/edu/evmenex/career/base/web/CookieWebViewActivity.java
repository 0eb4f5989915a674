/*
 * Opens a web page like SimpleWebViewActivity does, but first passes the saved login cookies to
 * CookieUtil.setCookie.
 */
package cn.edu.evmenex.career.base.web;

import cn.edu.evmenex.career.base.util.CookieUtil;

/**
 * 带登录cookie打开网页
 */
public class CookieWebViewActivity extends SimpleWebViewActivity {

    @Override
    protected void initWebView() {
        // 页面加载前把保存的cookie写入WebView
        CookieUtil.setCookie(CookieUtil.getInstance().getCookies(), this);
        super.initWebView();
    }
}
