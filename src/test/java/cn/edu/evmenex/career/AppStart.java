package cn.edu.evmenex.career;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android would, with Robolectric as the host: the portal stand-in, then the
 * launcher activity that the manifest names, followed to the screen it lands on, whose texts are
 * printed and whose picture is saved as target/start-screen.png.
 * Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppDriver.startPortal();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = AppDriver.launch(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        Activity screen = AppDriver.follow(launcher);
        AppDriver.settle(5000);

        System.out.println("Launched " + launcher.getClass().getSimpleName() + ", landed on "
                + screen.getClass().getSimpleName());
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("Screen texts:");
        for (String text : AppDriver.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = new File("target/start-screen.png");
        AppDriver.savePng(screen, png);
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
