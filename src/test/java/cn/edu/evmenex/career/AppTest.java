package cn.edu.evmenex.career;

import org.junit.Before;
import org.junit.runner.RunWith;

import cn.edu.evmenex.career.base.util.CookieUtil;

/**
 * Base of the app's tests: the portal stand-in is up, and the app's singletons, which outlive one
 * test's Application inside Robolectric's sandbox, start afresh as on a new install.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshInstall() {
        AppDriver.startPortal();
        CookieUtil.mCookieUtil = null;
    }
}
