// Stand-in for the Weibo SDK (its AAR needs ARM-only native libraries), written from ShareWeibo's calls only.
package com.sina.weibo.sdk.api;

public class WebpageObject {
	public String title;
	public String description;
	public String actionUrl;
	public byte[] thumbData;
}
