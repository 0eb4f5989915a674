/*
 * Adds a company action to a recruitment meeting's web detail page. The title bar's right button
 * fetches the company linked to the meeting id and type from the Intent extras, shows its details
 * in a dialog, and offers to subscribe or unsubscribe for that company code. Subscription state is
 * kept per company in shared preferences under meeting_company_subscribe_id_ plus the code, and
 * mirrored in hasSubscribed. One progress dialog is reused for the lookup and both subscription
 * requests, each setting its own message before showing it.
 */
package cn.edu.evmenex.career.homefunction.employ.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.base.web.SimpleWebViewActivity;

import com.squareup.okhttp.Request;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingDetailActivity extends SimpleWebViewActivity {
    public static final String EXTRA_MEETING_ID = "extra_meeting_id";
    public static final String EXTRA_MEETING_TYPE = "extra_meeting_type";
    private ProgressDialog progressDialog;
    private AlertDialog companyDialog;
    private boolean hasSubscribed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        titleBar.setRightText(getString(R.string.more));
        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The company dialog is built once, on the first successful lookup. A failed
                // lookup leaves it null so the next tap retries, while later taps reuse the dialog
                // with its button label refreshed.
                if (companyDialog == null) {
                    progressDialog.setMessage("正在获取招聘单位信息...");
                    progressDialog.show();
                    OkHttpClientManager.getAsyn("http://campus-jobs.example/xsglxt/b/jyxt/anony/getRlRelateDwListApp?zphid=" + getIntent().getStringExtra(EXTRA_MEETING_ID)
                            + "&fblx=" + getIntent().getStringExtra(EXTRA_MEETING_TYPE), new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            progressDialog.dismiss();
                            CommonUtil.toast("获取招聘单位信息失败");
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws if message is absent, which lands in the catch
                                // below. Any value other than success shows the server's message
                                // in a toast and builds no dialog.
                                if (jsonObject.getString("message").equals("success")) {
                                    JSONObject company = jsonObject.getJSONObject("result");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MeetingDetailActivity.this);
                                    builder.setTitle(getString(R.string.employ_meeting_company));
                                    builder.setMessage(company.getString("dwxx"));
                                    final String id =company.getString("dwdm");
                                    // Read here so the label reflects a subscription saved in an
                                    // earlier session; this key must match the one written in
                                    // toSubscribe and toDisSubscribe.
                                    hasSubscribed = mSharedPreferences.getBoolean("meeting_company_subscribe_id_"+id, false);
                                    builder.setPositiveButton(getString(hasSubscribed?R.string.dis_subscribe:R.string.subscribe), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // hasSubscribed is read at tap time, not when the
                                            // dialog was built, so it follows changes made by
                                            // earlier subscribe or unsubscribe replies.
                                            if (hasSubscribed) {
                                                toDisSubscribe(id);
                                            } else {
                                                toSubscribe(id);
                                            }
                                        }
                                    });
                                    builder.setNegativeButton(getString(R.string.cancel), null);
                                    companyDialog = builder.create();
                                    companyDialog.setCanceledOnTouchOutside(false);
                                    companyDialog.show();
                                } else {
                                    CommonUtil.toast("获取招聘单位信息失败:" + jsonObject.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonUtil.toast("获取招聘单位信息失败");
                            }
                            // Placed after the try so it runs on the success, error-message and
                            // parse-failure paths alike.
                            progressDialog.dismiss();
                        }
                    });
                } else {
                    // The label is refreshed because hasSubscribed may have changed since the
                    // dialog was built; the dialog still acts on the id captured from the first
                    // response.
                    companyDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(getString(hasSubscribed?R.string.dis_subscribe:R.string.subscribe));
                    companyDialog.show();
                }
            }
        });
    }

    private void toSubscribe(final String id) {
        // An empty id does nothing: no request, no progress dialog and no toast.
        if (!TextUtils.isEmpty(id)) {
            progressDialog.setMessage("正在订阅单位...");
            progressDialog.show();
            // The stored cookie is sent along with the request.
            OkHttpClientManager.getAsyn("https://campus-jobs.example/xsglxt/b/jyxt/jy_zp_dyj/saveDy?dwdm=" + id, CookieUtil.getInstance().getCookie(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    progressDialog.dismiss();
                    CommonUtil.toast("订阅失败");
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");
                        CommonUtil.toast(message);
                        // Success is decided only by an exact match on this message text. Any
                        // other reply is still shown in a toast but leaves the saved flag and
                        // hasSubscribed unchanged.
                        if (message.equals("订阅成功!")) {
                            mSharedPreferences.edit().putBoolean("meeting_company_subscribe_id_"+id, true).apply();
                            hasSubscribed = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.toast("订阅失败");
                    }
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Mirrors toSubscribe against the removeDy endpoint, with the same empty-id guard and cookie.
     * The flag is cleared only when the reply message exactly matches the unsubscribe success
     * text.
     */
    private void toDisSubscribe(final String id) {
        if (!TextUtils.isEmpty(id)) {
            progressDialog.setMessage("正在取消订阅");
            progressDialog.show();
            OkHttpClientManager.getAsyn("https://campus-jobs.example/xsglxt/b/jyxt/jy_zp_dyj/removeDy?dwdm=" + id, CookieUtil.getInstance().getCookie(), new OkHttpClientManager.StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    progressDialog.dismiss();
                    CommonUtil.toast("取消订阅失败");
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");
                        CommonUtil.toast(message);
                        if (message.equals("取消订阅成功!")) {
                            mSharedPreferences.edit().putBoolean("meeting_company_subscribe_id_"+id, false).apply();
                            hasSubscribed = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.toast("取消订阅失败");
                    }
                    // Dismissed after every parsed or failed reply, so the shared progress dialog
                    // is free for the next request.
                    progressDialog.dismiss();
                }
            });
        }
    }
}
