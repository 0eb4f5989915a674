/*
 * Shares text, a bitmap or a web link through the WeChat SDK, to a friend chat or to Moments. Each
 * public method wraps its content in a WXMediaMessage and passes it to send. Send checks that the
 * WeChat client is installed, builds the request and hands it to the API that the constructor
 * registered with the app id.
 */
package cn.edu.evmenex.career.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * isTimeline: true shares to Moments, false to a friend chat.
 */
public class ShareWeChat {

	private static final int THUMB_SIZE = 150;

	private Context mContext;
	private IWXAPI api;

	public ShareWeChat(Context ctx) {
		this.mContext = ctx;
		api = WXAPIFactory.createWXAPI(ctx, Constants.APP_ID, false);
		api.registerApp(Constants.APP_ID);
	}

	public void shareText(String text, boolean isTimeline) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = text;
		send("text", msg, isTimeline);
	}

	public void shareImage(Bitmap bmp, boolean isTimeline) {
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
		// The thumbnail is a 150 by 150 copy of the picture, stretched if the picture isn't
		// square. Only that copy is recycled once it has been turned into PNG bytes.
		msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true), true);
		send("img", msg, isTimeline);
	}

	public void shareWeb(String url, String title, String description, Bitmap thumb, boolean isTimeline) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			msg.thumbData = Util.bmpToByteArray(thumb, false);
		}
		send("webpage", msg, isTimeline);
	}

	private void send(String type, WXMediaMessage msg, boolean isTimeline) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(mContext, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the type followed by the current milliseconds, such as "img" and
		// then the digits, so requests sent in different milliseconds get different ids.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
