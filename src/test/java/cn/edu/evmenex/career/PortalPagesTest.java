/*
 * Checks that the three portal cells of the home grid, children 3 to 5, open a
 * CookieWebViewActivity carrying wangwu's login session. For each cell the test clicks it and
 * follows the started activity. It then checks the title bar and that JavaScript is enabled. Next
 * it compares the cookie CookieManager holds for the loaded URL with the session CookieUtil stored
 * at login. Finally it fetches that URL with the cookie and checks the portal's HTML.
 */
package cn.edu.evmenex.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.base.web.CookieWebViewActivity;

/** The home grid's three portal pages open in a WebView that holds the login cookie. */
public class PortalPagesTest extends AppTest {

    @Test
    public void portalPagesOpenWithTheLoginCookie() throws Exception {
        Activity main = AppDriver.login("wangwu", "ww123456");
        String session = CookieUtil.getInstance().getCookie();
        // Each pair holds a cell's label and a text the portal page must contain for wangwu.
        String[][] cells = {{"招聘会预约", "王五，您还没有预约招聘会。"}, {"职业指导预约", "王五，您还没有职业指导预约。"},
                {"就业形势调查", "王五（2022030303），经济管理学院 金融学"}};
        GridView grid = main.findViewById(R.id.gview);
        for (int i = 0; i < cells.length; i++) {
            // Grid child i + 3 is the i-th portal cell, and the same index is passed as the
            // clicked position.
            View cell = grid.getChildAt(i + 3);
            assertTrue(AppDriver.visibleTexts(cell).contains(cells[i][0]));
            grid.performItemClick(cell, i + 3, i + 3);
            Activity page = AppDriver.follow(main);
            assertTrue(page instanceof CookieWebViewActivity);
            assertTrue(AppDriver.visibleTexts(page.findViewById(R.id.title_bar)).contains(cells[i][0]));
            WebView web = page.findViewById(R.id.webview);
            assertTrue(web.getSettings().getJavaScriptEnabled());

            // the cookie the WebView sends with the page it loads, and what the portal answers it
            String url = shadowOf(web).getLastLoadedUrl();
            String cookie = CookieManager.getInstance().getCookie(url);
            // The URL is the failure message, so a mismatch names the page whose cookie differed.
            assertEquals(url, session, cookie);
            // The shadow WebView only records the URL it was asked to load, so the page is fetched
            // directly with the same Cookie header.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestProperty("Cookie", cookie);
            // The try-with-resources block closes the stream; the whole body is decoded as UTF-8
            // and must contain both the cell's title tag and the user-specific text.
            try (InputStream in = c.getInputStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(html, html.contains("<title>" + cells[i][0] + "</title>") && html.contains(cells[i][1]));
            }
        }
    }
}
