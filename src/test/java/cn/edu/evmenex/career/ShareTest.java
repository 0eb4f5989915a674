/*
 * Drives the share popup over MainActivity and checks, for each grid position, either the toast a
 * tap shows or the Intent it starts. The first test has no client apps installed, so every
 * position must answer with a toast and nothing may start. The second registers the three client
 * packages and inspects the extras of each started Intent for a text-only, a picture-only and a
 * web-page message. Each setShareMsg call governs the taps that follow it. tap and sent share
 * Robolectric's toast and started-activity records, and each sent call consumes one started
 * Intent.
 */
package cn.edu.evmenex.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.edu.evmenex.career.main.activity.MainActivity;
import cn.edu.evmenex.career.share.SharePopupWindow;
import cn.edu.evmenex.career.share.ShareQQ;
import cn.edu.evmenex.career.share.ShareWeChat;
import cn.edu.evmenex.career.share.ShareWeibo;

/** The share popup's five targets: WeChat friend, Moments, Weibo, QQ, Qzone. */
public class ShareTest extends AppTest {

    /**
     * The same text is the message body in both tests and the value expected back in the text and
     * title extras.
     */
    private static final String WORDS = "春季综合双选会今天举行";

    @Test
    public void popupWithoutTheAppsSaysSo() {
        Activity host = AppDriver.launch(MainActivity.class, new Intent());
        SharePopupWindow popup = popup(host);
        // With all seven arguments null, position 0 gives the empty-content toast, so content is
        // checked before the WeChat install check that answers once text is set.
        popup.setShareMsg(null, null, null, null, null, null, null);
        assertEquals("分享内容为空", tap(popup, 0));
        popup.setShareMsg(WORDS, null, null, null, null, null, null);
        assertEquals("您还未安装微信客户端", tap(popup, 0));
        assertEquals("您还未安装微信客户端", tap(popup, 1));
        assertEquals("您还未安装微博客户端", tap(popup, 2));
        assertEquals("分享失败：未安装QQ客户端", tap(popup, 3));
        assertEquals("分享失败：未安装QQ客户端", tap(popup, 4));
        // No position started an activity while its client was absent; this only holds if every
        // earlier tap stopped at its toast.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void popupHandsTextPictureAndWebPageToTheApps() {
        Activity host = AppDriver.launch(MainActivity.class, new Intent());
        // Each PackageInfo carries only a package name, and installing it in the shadow package
        // manager is what makes the client count as present in this test.
        for (String name : new String[] {"com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            shadowOf(host.getPackageManager()).installPackage(app);
        }
        SharePopupWindow popup = popup(host);
        popup.setShareMsg(WORDS, null, null, null, null, null, null);
        // Positions 0 and 1 both go to WeChat and differ here only in the scene extra: 0 for this
        // tap and 1 for the tap at position 1 below.
        Intent sent = sent(popup, 0, host);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals(0, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals(WORDS, sent.getStringExtra("_wxtextobject_text"));
        sent = sent(popup, 3, host);
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals(WORDS, sent.getStringExtra("title"));
        // No URL was passed to setShareMsg, yet the QQ Intent is expected to carry this fixed
        // address as targetUrl.
        assertEquals("http://mobile-portal.example/", sent.getStringExtra("targetUrl"));

        Bitmap picture = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        // Text is null and the bitmap goes in the second and sixth argument positions, so this is
        // the picture-only case.
        popup.setShareMsg(null, picture, null, null, null, picture, null);
        sent = sent(popup, 1, host);
        assertEquals(1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // For the picture, the WeChat Intent carries media type 2 alongside scene 1.
        assertEquals(2, sent.getIntExtra("_wxapi_sendmessagetowx_req_media_type", -1));
        sent = sent(popup, 3, host);
        // QQ gets the picture as a file path, and the test asserts only that a file exists there,
        // not what it holds.
        assertTrue(new File(sent.getStringExtra("imageLocalUrl")).isFile());

        String url = "http://jobs.example/xsglxt/f/jyxt/anony/zpxxAppDetail?id=ZPH04";
        // With text, a title, a URL and the picture set, WeChat is expected to send a web-page
        // object carrying that URL and title.
        popup.setShareMsg(WORDS, null, "蓝海汽车校园宣讲专场", "14:00-16:00", url, picture, null);
        sent = sent(popup, 0, host);
        assertEquals(url, sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("蓝海汽车校园宣讲专场", sent.getStringExtra("_wxobject_title"));
        sent = sent(popup, 2, host);
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals(WORDS, sent.getStringExtra("text"));
        assertEquals(url, sent.getStringExtra("url"));
        sent = sent(popup, 4, host);
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals(url, sent.getStringExtra("targetUrl"));
        // Position 4 goes to the QQ package with the page URL and a list of exactly one image URL.
        assertEquals(1, sent.getStringArrayListExtra("imageUrl").size());
    }

    private static SharePopupWindow popup(Activity host) {
        SharePopupWindow popup = new SharePopupWindow(host, new ShareWeibo(host), new ShareWeChat(host), new ShareQQ(host));
        // The popup is shown at the bottom of the host's decor view before any tap.
        popup.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return popup;
    }

    /** Taps the popup's i-th target and returns the toast it shows, if any. */
    private static String tap(SharePopupWindow popup, int i) {
        // Clearing the toast record first means a null result says this tap showed no toast,
        // rather than pointing at an earlier one.
        ShadowToast.reset();
        GridView grid = popup.getContentView().findViewById(R.id.myGrid);
        // getView with a null convertView inflates a fresh item view for position i, and
        // performClick runs whatever click listener that view carries.
        grid.getAdapter().getView(i, null, grid).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the popup's i-th target and returns what it handed to the other app. */
    private static Intent sent(SharePopupWindow popup, int i, Activity host) {
        // A null toast means the tap got past every check; getNextStartedActivity then removes and
        // returns the Intent, so each call reads one new start.
        assertNull(tap(popup, i));
        return shadowOf(host).getNextStartedActivity();
    }
}
