// Stand-in for the Weibo SDK (its AAR needs ARM-only native libraries), written from ShareWeibo's calls only.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

public class WBAPIFactory {

	public static IWBAPI createWBAPI(Context context) {
		return new IWBAPI(context);
	}
}
