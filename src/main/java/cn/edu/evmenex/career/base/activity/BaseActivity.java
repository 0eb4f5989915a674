/*
 * Base activity that opens the private preferences file, records the display width and tints the
 * status bar on KitKat and later, hiding the title bar on older releases instead.
 */
package cn.edu.evmenex.career.base.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import cn.edu.evmenex.career.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseActivity extends
		FragmentActivity {

	public SharedPreferences mSharedPreferences;
	/**
	 * Width in pixels of the default display, read once in onCreate; stays 0 until then.
	 */
	public int mScreenWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSharedPreferences = getSharedPreferences(
				"career_tsinghua",
				MODE_PRIVATE);
		WindowManager wm = getWindowManager();
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		initSystemBar();
	}

	private void initSystemBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemBarTintManager tintManager = new SystemBarTintManager(
					this);
			// enable status bar tint
			tintManager.setStatusBarTintEnabled(true);

			int actionBarColor = getResources().getColor(
					R.color.app_light_blue);
			tintManager.setStatusBarTintColor(actionBarColor);
		} else {
			// requestWindowFeature must run before content is set, which holds because subclasses
			// call setContentView after super.onCreate.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}
}
