// Stand-in for QQ's connect SDK (no registry serves it), written from ShareQQ's calls only.
package com.tencent.connect.share;

/**
 * Keys and values of a QQ share's params.
 */
public class QQShare {
	public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
}
