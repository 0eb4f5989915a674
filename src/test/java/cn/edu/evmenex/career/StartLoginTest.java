/*
 * Checks start-up auto-login from credentials stored in the career_tsinghua preferences, and
 * manual login through LoginActivity reached from the drawer. start writes the credentials first
 * and only then launches StartActivity, which reads them. The screen it leads to is inspected
 * through the drawer's name label, the toasts shown and the CookieUtil singleton. The last two
 * tests cover LoginActivity's success path, which writes both fields back to the same preferences,
 * and its refusals, which must leave the stored password and the activity stack untouched.
 */
package cn.edu.evmenex.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.main.activity.LoginActivity;
import cn.edu.evmenex.career.main.activity.MainActivity;
import cn.edu.evmenex.career.main.activity.StartActivity;

/** Start with saved credentials, and login from the drawer. */
public class StartLoginTest extends AppTest {

    private static final String NOT_LOGGED_IN = "还未登录, 请在侧边栏登录(目前教师用户不支持登录)";
    private static final String AUTO_LOGIN_FAILED = "自动认证失败, 请登录";

    /**
     * The same store that start writes to and the login tests read back.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("career_tsinghua", Context.MODE_PRIVATE);
    }

    /** Saves the credentials, starts the app at its launcher activity and returns the screen it lands on. */
    private static Activity start(String username, String password) {
        // commit writes before returning, so the values are in place when StartActivity is
        // launched on the next line.
        prefs().edit().putString("username", username).putString("password", password).commit();
        return AppDriver.follow(AppDriver.launch(StartActivity.class, new Intent(Intent.ACTION_MAIN)));
    }

    private static String drawerName(Activity main) {
        // The drawer label reads 点击登录 while logged out and the student's name once logged in.
        return ((TextView) main.findViewById(R.id.name)).getText().toString();
    }

    private static void type(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Both fields are set, even to empty strings, before the button is clicked, so the
        // empty-field checks go through the same click.
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void savedCredentialsLogInAtStart() {
        Activity main = start("wangwu", "ww123456");
        assertTrue(main instanceof MainActivity);
        // The name is polled through AppDriver.waitFor rather than asserted once, so it may appear
        // some time after start returns.
        AppDriver.waitFor("the drawer's user", () -> drawerName(main).equals("王五"));
        // A successful login leaves a JSESSIONID cookie in the CookieUtil singleton.
        assertTrue(CookieUtil.getInstance().getCookie().startsWith("JSESSIONID="));
        assertFalse(ShadowToast.showedToast(AUTO_LOGIN_FAILED));
        assertFalse(ShadowToast.showedToast(NOT_LOGGED_IN));
    }

    @Test
    public void startWithoutOrWithWrongCredentialsLandsHomeLoggedOut() {
        // fresh install, and after logout (the username stays, the password is cleared)
        for (String username : new String[] {"", "wangwu"}) {
            // An empty password gives the not-logged-in toast whether or not a username is stored.
            Activity main = start(username, "");
            assertTrue(main instanceof MainActivity);
            assertEquals(NOT_LOGGED_IN, ShadowToast.getTextOfLatestToast());
            assertEquals("点击登录", drawerName(main));
        }
        // A stored but wrong password is tried and fails, which gives a different toast from the
        // empty case and leaves no cookie model behind.
        Activity main = start("wangwu", "wrong");
        assertTrue(main instanceof MainActivity);
        assertEquals(AUTO_LOGIN_FAILED, ShadowToast.getTextOfLatestToast());
        assertEquals("点击登录", drawerName(main));
        assertNull(CookieUtil.getInstance().getCookieModel());
    }

    @Test
    public void loginFromTheDrawerSavesCredentialsAndOpensHomeLoggedIn() {
        MainActivity main = AppDriver.launch(MainActivity.class, new Intent());
        // The setting button is clicked first, and the drawer's label and user area are used only
        // after it.
        main.findViewById(R.id.setting).performClick();
        assertEquals("点击登录", drawerName(main));
        // While logged out, the user area is expected to open LoginActivity.
        main.findViewById(R.id.user_layout).performClick();
        Activity login = AppDriver.follow(main);
        assertTrue(login instanceof LoginActivity);

        type(login, "wangwu", "ww123456");
        Activity home = AppDriver.follow(login);
        assertTrue(home instanceof MainActivity);
        // The login screen finishes itself once it has handed over to MainActivity.
        assertTrue(login.isFinishing());
        // Manual login saves both fields where start reads them, so the next start would log in
        // automatically.
        assertEquals("wangwu", prefs().getString("username", null));
        assertEquals("ww123456", prefs().getString("password", null));
        AppDriver.waitFor("the drawer's user", () -> drawerName(home).equals("王五"));
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyFields() {
        LoginActivity login = AppDriver.launch(LoginActivity.class, new Intent());
        type(login, "wangwu", "wrong");
        // The refusal toast is awaited, and after it the latest dialog must no longer be showing.
        AppDriver.waitFor("the refusal", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(login, "", "");
        // Empty fields are refused at once: this toast is asserted without waiting.
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        type(login, "wangwu", "");
        // Three toasts in all: the refusal, then one warning for each empty-field attempt,
        // including the one where only the password is empty.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

        // After AppDriver.settle(300), no activity may have started, the screen stays open and the
        // stored password is still empty or absent, both of which the default "" covers.
        AppDriver.settle(300);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("password", ""));
    }
}
