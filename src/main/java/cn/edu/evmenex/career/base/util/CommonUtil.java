/*
 * Shows a short toast through the application context, so no activity reference is needed.
 */
package cn.edu.evmenex.career.base.util;

import android.widget.Toast;

import cn.edu.evmenex.career.base.App;

public class CommonUtil {

	public static void toast(String content){
		Toast.makeText(App.getApplication().getApplicationContext(), content, Toast.LENGTH_SHORT).show();
	}
}
