// Stand-in for the Weibo SDK (its AAR needs ARM-only native libraries), written from ShareWeibo's calls only.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Hands a message to the Weibo app as an Intent whose extras are the message's parts, started for
 * result with request code 765.
 */
public class IWBAPI {

	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	private Context mContext;
	private AuthInfo mAuthInfo;

	IWBAPI(Context context) {
		this.mContext = context;
	}

	public void registerApp(Context context, AuthInfo authInfo) {
		this.mAuthInfo = authInfo;
	}

	public boolean isWBAppInstalled() {
		try {
			mContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE);
		intent.putExtra("appKey", mAuthInfo.appKey);
		if (message.textObject != null) {
			intent.putExtra("text", message.textObject.text);
		}
		if (message.imageObject != null) {
			intent.putExtra("image", message.imageObject.imageData);
		}
		if (message.mediaObject != null) {
			intent.putExtra("title", message.mediaObject.title);
			intent.putExtra("description", message.mediaObject.description);
			intent.putExtra("url", message.mediaObject.actionUrl);
			intent.putExtra("thumb", message.mediaObject.thumbData);
		}
		activity.startActivityForResult(intent, 765);
	}
}
