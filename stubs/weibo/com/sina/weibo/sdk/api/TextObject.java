// Stand-in for the Weibo SDK (its AAR needs ARM-only native libraries), written from ShareWeibo's calls only.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
