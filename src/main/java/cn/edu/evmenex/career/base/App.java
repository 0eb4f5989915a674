/*
 * Application subclass that keeps a static reference to itself and initializes Fresco once at
 * process start.
 */
package cn.edu.evmenex.career.base;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class App extends
		Application {

	private static App mApp;

	@Override
	public void onCreate() {
		super.onCreate();

		mApp = this;

		Fresco.initialize(getApplicationContext());
	}

	public static Application getApplication() {

		return mApp;

	}

}
