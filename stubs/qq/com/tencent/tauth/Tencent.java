// Stand-in for QQ's connect SDK (no registry serves it), written from ShareQQ's calls only.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Hands a share to the QQ app as an Intent whose extras are the share's params, started for
 * result with the SDK's request codes (10103 QQ, 10104 Qzone). Without QQ the listener gets an
 * error.
 */
public class Tencent {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, 10103);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, 10104);
	}

	private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(-1, "未安装QQ客户端", null));
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).putExtras(params);
		activity.startActivityForResult(intent, requestCode);
	}
}
