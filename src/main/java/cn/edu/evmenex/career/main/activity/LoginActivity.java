/*
 * Logs a user in with a two-stage check. A tap on the login button reads the form and fetches
 * session cookies on a worker thread through CookieUtil.getCookieOfSite. The result is posted back
 * through a Handler. A non-empty cookie list is copied into a CookieModel, whose cookie string
 * then goes with a personal-information request. Only when that reply's message is "success" does
 * loginSuccess store the model and the credentials, open MainActivity and finish.
 */
package cn.edu.evmenex.career.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    private EditText mUsername;
    private EditText mPassword;
    private ProgressDialog mProgressDialog;
    private Button mLogin;
    /**
     * Filled only after cookies arrive. loginSuccess saves this same instance, so it holds the
     * cookies of the latest successful attempt.
     */
    private CookieModel model;
    /**
     * Written on the worker thread and then read inside the posted Runnable. The post happens
     * after the write.
     */
    private List<Cookie> cookieList;
    /**
     * Created in onCreate on the main thread, so Runnables posted to it run on the UI thread.
     * There, toasts, the dialog and views may be touched.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUsername = (EditText) findViewById(R.id.username);
        // Prefills the last saved username. An empty string is used when none has been stored.
        String username = mSharedPreferences.getString("username", "");
        mUsername.setText(username);

        mPassword = (EditText) findViewById(R.id.password);
        mPassword.setTypeface(Typeface.DEFAULT);    //密码框内输入密码的样式

        mLogin = (Button) findViewById(R.id.login);

        mProgressDialog = new ProgressDialog(this);
        // The dialog stays up until the code dismisses it, so the user cannot start a second
        // attempt by tapping outside it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在登录...");

        model = new CookieModel();
        handler = new Handler();

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final copies let the thread and the callbacks use the values as they were at
                // click time.
                final String username = mUsername.getText().toString();
                final String password = mPassword.getText().toString();

                // Both fields are required. If either is empty, the user only gets a toast and no
                // request is sent.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    mProgressDialog.show();

                    new Thread() {
                        @Override
                        public void run() {
                            // This call blocks on the network, hence the worker thread. It passes
                            // the form field names paired with the typed values, plus the set of
                            // two cookie names to collect.
                            cookieList = CookieUtil.getCookieOfSite(
                                    "https://id.example/do/off/ui/auth/login/post/YOUR_APP_ID/0?/xsglxt/f/jyxt/anony/loginRedirect",
                                    new String[]{"i_user", "i_pass"}, new String[]{username, password},
                                    new HashSet<>(Arrays.asList(new String[]{"JSESSIONID", "thuwebcookie"})));

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null list and an empty list both count as a failed login.
                                    // The dialog is closed here because no further request
                                    // follows.
                                    if (cookieList == null || cookieList.size() == 0) {
                                        CommonUtil.toast("登录失败");
                                        mProgressDialog.dismiss();
                                    } else {
                                        // Keeps both the list form and the joined string. The
                                        // string is what refreshUserInfo sends with its request.
                                        model.cookies = CookieUtil.getCookieList(cookieList);
                                        model.cookie = CookieUtil.getCookieStr(cookieList);

                                        // The dialog stays visible here. The callbacks of
                                        // refreshUserInfo dismiss it.
                                        refreshUserInfo(username, password);
                                    }
                                }
                            });
                        }
                    }.start();
                } else {
                    CommonUtil.toast("请输入用户名和密码");
                }
            }
        });
    }

    /**
     * 更新用户信息，成功后进入主界面
     *
     * @param username username
     * @param password password
     */
    private void refreshUserInfo(final String username, final String password) {
        OkHttpClientManager.getAsyn("https://career.example/xsglxt/b/jyxt/v_jyxt_sysc_xsxj/getPersonalInformation",
                model.cookie, new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        e.printStackTrace();
                        CommonUtil.toast("登录失败");
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // A missing message key throws JSONException, which is caught below.
                            // Any value other than "success" is also treated as a failure.
                            if (object.getString("message").equals("success")) {
                                loginSuccess(username, password);
                            } else {
                                CommonUtil.toast("登录失败");
                            }
                        } catch (JSONException e) {
                            CommonUtil.toast("登录失败");
                        }
                        // Runs after success and failure alike, including after loginSuccess has
                        // already called finish.
                        mProgressDialog.dismiss();
                    }
                });
    }

    /**
     * Saves the model through the CookieUtil singleton, the same instance MainActivity later asks
     * for its cookie. It then stores both credentials as two separately applied edits, opens
     * MainActivity, and calls finish so that Back from the main screen does not return to this
     * page.
     */
    private void loginSuccess(String username, String password) {
        //保存cookie
        CookieUtil.getInstance().saveCookieModel(model);
        mSharedPreferences.edit().putString("username", username).apply();
        mSharedPreferences.edit().putString("password", password).apply();

        startActivity(new Intent(LoginActivity.this, MainActivity.class));

        finish();
    }
}
