/*
 * Settings shared by the share classes: Weibo app key, redirect URL and scope, request codes,
 * WeChat app id, the temporary thumbnail file name, and the fallback link and image used for
 * text-only QQ shares.
 */
package cn.edu.evmenex.career.share;

public class Constants {
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://mobile-portal.example/";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write," +
			"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
			"follow_app_official_microblog," + "invitation_write";
	
	public static final int WBRCODE = 765;
	public static final int QQCODE = 10103;
	public static final int QQZONECODE = 10104;
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";//weixin appid
	
	/**
	 * Appended to the app's folder on external storage in setShareMsg to build the path of the
	 * thumbnail file.
	 */
	public final static String TMP_THUMB_PATH = "/tmp.png";
	
	/**
	 * Used with OFFICIAL_IMAGE as the link and image when QQ or Qzone shares plain text only.
	 */
	public final static String OFFICIAL_WEB ="http://mobile-portal.example/";
	public final static String OFFICIAL_IMAGE="http://www.baidu.com/img/baidu_jgylogo3.gif";
}
