/*
 * Wraps the QQ SDK to share a web link with a title, summary and picture to a QQ chat or to Qzone,
 * or a local picture alone to a QQ chat. Each method fills a Bundle with SDK keys and hands it to
 * the one SDK instance made in the constructor, together with the shared listener, which shows a
 * toast with the SDK's error message on failure. The context given must be an Activity, since
 * every share casts it to one.
 */
package cn.edu.evmenex.career.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class ShareQQ {

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	private Context mContext;
	private Tencent mTencent;

	private IUiListener listener = new IUiListener() {

		@Override
		public void onError(UiError e) {
			Toast.makeText(mContext, "分享失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
		}
	};

	public ShareQQ(Context ctx) {
		this.mContext = ctx;
		// The instance is bound to the app id constant and reused by every share call.
		mTencent = Tencent.createInstance(QQ_APP_ID, ctx);
	}

	/**
	 * 图文分享
	 */
	public void shareToQQ(String title, String summary, String url, String imageUrl) {
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
		mTencent.shareToQQ((Activity) mContext, params, listener);
	}

	/**
	 * 纯图片分享，只能是本地图片
	 */
	public void shareToQQ(String imageLocalPath) {
		Bundle params = new Bundle();
		// The image type takes only the local path key, so no title, summary or link is sent.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageLocalPath);
		mTencent.shareToQQ((Activity) mContext, params, listener);
	}

	public void shareToQzone(String title, String summary, String url, String imageUrl) {
		Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
		// Qzone takes a list of images.
		ArrayList<String> images = new ArrayList<String>();
		images.add(imageUrl);
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
		mTencent.shareToQzone((Activity) mContext, params, listener);
	}
}
