/*
 * Splash screen that tries a silent sign-in with the username and password kept in shared
 * preferences, then always moves on to MainActivity. If either value is empty, it shows a toast
 * and leaves at once. Otherwise a background thread fetches session cookies and posts the result
 * back through the Handler. The cookies are copied into a CookieModel and checked against the
 * personal-information endpoint. Only a reply whose "message" is "success" gets the model saved
 * through CookieUtil.
 */
package cn.edu.evmenex.career.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.base.util.model.CookieModel;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {

    /**
     * Created on the main thread in onCreate, so runnables the login thread posts to it run on the
     * UI thread, where toasts and activity changes must happen.
     */
    private Handler handler;
    /**
     * Holds the cookie list and string after login; it is persisted only once refreshUserInfo gets
     * a "success" reply using it.
     */
    private CookieModel model;

    /**
     * CIC登录用户名
     */
    private String username;

    /**
     * CIC登录密码
     */
    private String password;

    /**
     * Written by the background login thread and read by the runnable it posts afterwards; null or
     * empty means no usable cookies came back.
     */
    private List<Cookie> cookieList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        handler = new Handler();

        model = new CookieModel();

        // Empty-string defaults make a missing preference count the same as a blank one in the
        // check below.
        username = mSharedPreferences.getString("username", "");
        password = mSharedPreferences.getString("password", "");

        if ((!TextUtils.isEmpty(username)) && (!TextUtils.isEmpty(password))) {

            // The login request runs off the main thread because Android forbids network calls on
            // the UI thread.
            new Thread() {
                @Override
                public void run() {

                    // Passes the stored credentials under the field names i_user and i_pass, along
                    // with the cookie names JSESSIONID and thuwebcookie.
                    cookieList = CookieUtil.getCookieOfSite(
                            "https://id.evmenex.edu.cn/do/off/ui/auth/" +
                                    "login/post/46f28b11f8bbe53ee983df1df6b5eb5a/0?/xsglxt/f/jyxt/anony/loginRedirect",
                            new String[]{"i_user", "i_pass"},
                            new String[]{username, password},
                            new HashSet<String>(Arrays.asList(
                                    new String[]{"JSESSIONID", "thuwebcookie"}
                            ))
                    );

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Null and an empty list both count as a failed login, so the
                            // verification request is skipped.
                            if (cookieList == null || cookieList.size() == 0) {
                                CommonUtil.toast("自动认证失败, 请登录");
                                toMainActivity();
                            } else {
                                model.cookies = CookieUtil.getCookieList(cookieList);
                                model.cookie = CookieUtil.getCookieStr(cookieList);
                                // The cookies are not saved here; refreshUserInfo saves them only
                                // after the server accepts them.
                                refreshUserInfo();
                            }
                        }
                    });

                }
            }.start();

        } else {
            CommonUtil.toast("还未登录, 请在侧边栏登录(目前教师用户不支持登录)");
            toMainActivity();
        }

    }

    /**
     * Sends model.cookie to the personal-information endpoint to confirm the session works. A
     * network failure, a "message" other than "success", or a body that is not JSON with a
     * "message" string all show the same toast. Every branch ends in toMainActivity.
     */
    private void refreshUserInfo() {

        OkHttpClientManager.getAsyn("https://career.cic.evmenex.edu.cn/xsglxt/b/jyxt/v_jyxt_sysc_xsxj/getPersonalInformation",
                model.cookie,
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        e.printStackTrace();
                        CommonUtil.toast("自动认证失败, 请登录");
                        toMainActivity();
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("message").equals("success")) {
                                CookieUtil.getInstance().saveCookieModel(model);
                                toMainActivity();
                            } else {
                                CommonUtil.toast("自动认证失败, 请登录");
                                toMainActivity();
                            }
                        } catch (JSONException e) {
                            CommonUtil.toast("自动认证失败, 请登录");
                            toMainActivity();
                        }
                    }
                }
        );
    }

    /**
     * Opens MainActivity with a fade and finishes this activity, so Back does not return to the
     * splash.
     */
    private void toMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * Same steps as toMainActivity, but opens LoginActivity instead.
     */
    private void toLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

}
