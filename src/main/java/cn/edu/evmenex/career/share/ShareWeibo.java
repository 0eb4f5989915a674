/*
 * Shares to Weibo through its SDK. The constructor creates the API and registers it with the app
 * key, redirect URL and scope from Constants. Share builds one multi-part message and sends it
 * from the calling Activity, which the context must be.
 */
package cn.edu.evmenex.career.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

public class ShareWeibo {

	private Context mContext;
	private IWBAPI api;

	public ShareWeibo(Context ctx) {
		this.mContext = ctx;
		api = WBAPIFactory.createWBAPI(ctx);
		api.registerApp(ctx, new AuthInfo(ctx, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE));
	}

	/**
	 * One Weibo message carries every part that is given: the text, the picture and the web page.
	 */
	public void share(String content, Bitmap bitmap, String title, String description, String url, Bitmap thumb) {
		// Without the Weibo client a toast is shown and nothing is built or sent.
		if (!api.isWBAppInstalled()) {
			Toast.makeText(mContext, "您还未安装微博客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		WeiboMultiMessage msg = new WeiboMultiMessage();
		if (content != null) {
			TextObject text = new TextObject();
			text.text = content;
			msg.textObject = text;
		}
		if (bitmap != null) {
			ImageObject image = new ImageObject();
			image.setImageData(bitmap);
			msg.imageObject = image;
		}
		// The page part depends on the url alone: title, description and thumbnail are dropped
		// when url is null, even if they are given.
		if (url != null) {
			WebpageObject web = new WebpageObject();
			web.title = title;
			web.description = description;
			web.actionUrl = url;
			if (thumb != null) {
				web.thumbData = Util.bmpToByteArray(thumb, false);
			}
			msg.mediaObject = web;
		}
		api.shareMessage((Activity) mContext, msg, true);
	}
}
