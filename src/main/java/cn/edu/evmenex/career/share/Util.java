/*
 * Byte helpers for the share classes: one reads a URL's content into memory and the other turns a
 * bitmap into PNG bytes.
 */
package cn.edu.evmenex.career.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Util {

	/**
	 * The bytes found at url; an empty array when it can't be read.
	 */
	public static byte[] getHtmlByteArray(String url) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = new URL(url).openStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
