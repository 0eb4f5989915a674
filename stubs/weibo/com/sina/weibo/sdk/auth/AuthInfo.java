// Stand-in for the Weibo SDK (its AAR needs ARM-only native libraries), written from ShareWeibo's calls only.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public final String appKey;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}
}
