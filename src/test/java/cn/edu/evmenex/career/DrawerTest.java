/*
 * Checks the main screen's drawer against the portal server that AppTest starts: the student shown
 * after login, a new avatar from the album or the camera being uploaded, logout, and the feedback
 * screen. Helpers read the server's state with the app's session cookie (tx) and read what the
 * drawer's head shows (headUri, waitForAvatar). Others play the system's part in picture requests
 * (chooseAvatar, writePicture). Each test therefore takes a user's steps and then checks both the
 * screen and the server.
 */
package cn.edu.evmenex.career;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.main.activity.LoginActivity;
import cn.edu.evmenex.career.main.activity.MainActivity;
import cn.edu.evmenex.career.setting.activity.FeedBackActivity;

/** The drawer's user, a new avatar from the album or the camera, logout, and feedback. */
public class DrawerTest extends AppTest {

    private static final String PORTAL = "https://career.cic.evmenex.edu.cn/xsglxt";

    /** The avatar path the stand-in holds for the logged-in student. */
    private static String tx() throws Exception {
        // The personal-information answer is JSON whose result.tx holds a path; appended to the
        // portal base, that path serves the avatar's bytes.
        return new JSONObject(new String(AppDriver.fetch(PORTAL + "/b/jyxt/v_jyxt_sysc_xsxj/getPersonalInformation"), "UTF-8"))
                .getJSONObject("result").getString("tx");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The URI the drawer's head has asked Fresco to show (named by its controller's request). */
    private static String headUri(Activity main) {
        SimpleDraweeView head = main.findViewById(R.id.head);
        // Parses the controller's toString for "uri=" up to the next comma, and returns an empty
        // string when no request URI is found.
        Matcher m = Pattern.compile("uri=([^,]+)").matcher(String.valueOf(head.getController()));
        return m.find() ? m.group(1) : "";
    }

    private static void waitForAvatar(Activity main, byte[] picture) {
        AppDriver.waitFor("the avatar", () -> {
            try {
                // Any failure, such as an empty URI or a file not yet written, counts as not yet
                // shown, so the wait keeps polling.
                return Arrays.equals(picture, Files.readAllBytes(Paths.get(Uri.parse(headUri(main)).getPath())));
            } catch (IOException | RuntimeException e) {
                return false;
            }
        });
    }

    private static Activity loggedInDrawer() {
        Activity main = AppDriver.login("wangwu", "ww123456");
        // The drawer's user fields fill in after a network answer, so the test waits for the name
        // instead of reading it at once.
        main.findViewById(R.id.setting).performClick();
        AppDriver.waitFor("the drawer's user", () -> text(main, R.id.name).equals("王五"));
        return main;
    }

    /** Taps the drawer's row, which must read text. */
    private static void clickRow(Activity main, int position, String text) {
        ListView list = main.findViewById(R.id.home_left_menu).findViewById(R.id.list);
        // The ListView has no children without a layout pass, so this creates them. The row's text
        // is checked first, so a change in row order fails here instead of clicking the wrong
        // item.
        shadowOf(list).populateItems();
        assertEquals(text, ((TextView) list.getChildAt(position).findViewById(R.id.text)).getText().toString());
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Taps the head, picks the dialog's item and returns the request the app started. */
    private static IntentForResult chooseAvatar(Activity main, int item) {
        main.findViewById(R.id.head).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("上传头像", shadowOf(dialog).getTitle().toString());
        assertEquals("[从相册中选择, 拍照]", Arrays.toString(shadowOf(dialog).getItems()));
        // Item 0 is the album and item 1 the camera, as the asserted item list shows.
        shadowOf(dialog).clickOnItem(item);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Writes a picture where the request asks for it, as the cropper or the camera would. */
    private static byte[] writePicture(IntentForResult request, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picture goes to the file named by the request's EXTRA_OUTPUT. An 8 by 8 square of
        // one colour gives bytes that can be compared exactly later.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(Paths.get(output.getPath()), png.toByteArray());
        return png.toByteArray();
    }

    private static void assertUploaded(Activity main, String oldTx, byte[] picture) throws Exception {
        waitForAvatar(main, picture);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        // The server must hold a new avatar path, and the bytes it serves there must be exactly
        // the PNG that was written.
        assertNotEquals(oldTx, tx());
        assertArrayEquals(picture, AppDriver.fetch(PORTAL + tx()));
    }

    @Test
    public void drawerShowsTheStudentAndANewAvatarFromTheAlbum() throws Exception {
        Activity main = loggedInDrawer();
        assertEquals("2022030303", text(main, R.id.number));
        assertEquals("经济管理学院 金融学", text(main, R.id.department));
        String tx = tx();
        // Before any change, the head must already show the picture that the server holds for the
        // student.
        waitForAvatar(main, AppDriver.fetch(PORTAL + tx));

        IntentForResult album = chooseAvatar(main, 0);
        assertEquals(0, album.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        byte[] picture = writePicture(album, Color.RED);
        // The result carries an empty Intent, so the upload can only come from the file written at
        // the output path.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent());
        assertUploaded(main, tx, picture);
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedThenUploaded() throws Exception {
        Activity main = loggedInDrawer();
        String tx = tx();
        IntentForResult camera = chooseAvatar(main, 1);
        assertEquals(1, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] picture = writePicture(camera, Color.BLUE);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // The camera result makes the app start a crop on the camera's output file, with request
        // code 0 as the album used. Nothing new is written for the crop, so the camera's picture
        // is what must be uploaded.
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertUploaded(main, tx, picture);
    }

    @Test
    public void logoutForgetsTheUserAndThePassword() {
        Activity main = loggedInDrawer();
        clickRow(main, 7, "注销");
        assertEquals("点击登录", text(main, R.id.name));
        assertEquals("", text(main, R.id.number));
        assertEquals("", text(main, R.id.department));
        // The default head is shown through a URI ending in the drawable's resource id.
        assertTrue(headUri(main), headUri(main).endsWith("/" + R.drawable.head_default));
        assertNull(CookieUtil.getInstance().getCookieModel());
        // Logout keeps the keys but stores empty strings; the null default shows that each key is
        // still present.
        SharedPreferences prefs = main.getSharedPreferences("career_tsinghua", Context.MODE_PRIVATE);
        assertEquals("", prefs.getString("password", null));
        assertEquals("", prefs.getString("json_user_info", null));

        // the user area leads to the login screen again, the username filled in
        main.findViewById(R.id.user_layout).performClick();
        Activity login = AppDriver.follow(main);
        assertTrue(login instanceof LoginActivity);
        assertEquals("wangwu", text(login, R.id.username));
    }

    @Test
    public void feedbackGoesThroughTheChooserAndAnEmptyOneIsRefused() {
        // There is no login here, so the feedback row is reached by a user who is not logged in.
        MainActivity main = AppDriver.launch(MainActivity.class, new Intent());
        clickRow(main, 5, "意见反馈");
        Activity feedback = AppDriver.follow(main);
        assertTrue(feedback instanceof FeedBackActivity);
        TextView send = feedback.findViewById(R.id.right_text);
        assertEquals("发送", send.getText().toString());

        send.performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());

        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("希望增加宣讲会提醒");
        send.performClick();
        // With text entered, the app wraps a plain-text ACTION_SEND in a chooser titled like the
        // row, leaving the choice of app to the system.
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("意见反馈", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("希望增加宣讲会提醒", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
