/*
 * Converts between dp and px using the display density; adding 0.5 before truncating rounds the
 * result, e.g. 3dp at density 1.5 gives 4.5 + 0.5, so 5px.
 */
package cn.edu.evmenex.career.base.util;

import android.content.Context;

/**
 * dp与px按屏幕密度互相转换
 */
public class DensityUtil {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
