/*
 * Shows a job posting page through SimpleWebViewActivity and adds collecting, uncollecting and
 * resume delivery through GET requests that carry the session cookie. The collected flag for each
 * posting is cached in shared preferences under "employ_collect_id_" plus the id. It is mirrored
 * in hasCollected and the title-bar icon, and all three flip only when the server's message equals
 * an exact success text. Tapping the icon uncollects when collected; otherwise it toggles a popup
 * of COLLECT_LABEL, and the chosen label is sent with the collect request. One ProgressDialog is
 * shared by every request.
 */
package cn.edu.evmenex.career.homefunction.employ.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.base.web.SimpleWebViewActivity;
import cn.edu.evmenex.career.homefunction.employ.util.EmployUtil;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘详情
 */
public class EmployDetailActivity extends SimpleWebViewActivity {

    private static final String TAG = EmployDetailActivity.class.getSimpleName();
    /**
     * Intent extra holding the posting id; it goes into every request URL and the preferences key,
     * and if it is missing the key becomes "employ_collect_id_null".
     */
    public static final String EXTRA_EMPLOY_ID = "extra_employ_id";
    private String              employId;
    private boolean             hasCollected;
    private FrameLayout         toDeliverResume;
    private PopupWindow         popupWindow;
    private View                popView;
    private ProgressDialog      progressDialog;
    /**
     * The popup lists these in this order, and the clicked position indexes back into this array
     * to pick the label sent as bq.
     */
    private static final String COLLECT_LABEL[] = { "待会看", "感兴趣", "很喜欢" };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_employ_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One dialog is reused for every request; it cannot be cancelled by touching outside, so
        // it stays until a callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        employId = intent.getStringExtra(EXTRA_EMPLOY_ID);
        // The starting icon comes from the local cache only; the server is not asked.
        hasCollected = mSharedPreferences.getBoolean("employ_collect_id_" + employId, false);
        if (hasCollected) {
            titleBar.setRightImgId(R.drawable.discollect);
        } else {
            titleBar.setRightImgId(R.drawable.collect);
        }
        titleBar.setRightImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCollected) {
                    discollect();
                } else {
                    // The popup is created lazily; tapping again while it is showing closes it
                    // instead of opening it again.
                    if (popupWindow != null) {
                        if (!popupWindow.isShowing()) {
                            showPop();
                        } else {
                            popupWindow.dismiss();
                        }
                    } else {
                        showPop();
                    }

                }
            }
        });

        toDeliverResume = (FrameLayout) findViewById(R.id.deliver_resume);
        toDeliverResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDeliverResume();
            }
        });
    }

    private void toDeliverResume() {
        progressDialog.setMessage("正在获取简历列表...");
        progressDialog.show();
        // The same dialog is passed to the list helper and then reused below, with a new message,
        // for the delivery request.
        EmployUtil.showResumeList(this, progressDialog, new EmployUtil.OnResumeListItemClickListener() {
            @Override
            public void onClick(String id) {
                progressDialog.setMessage("正在投递简历...");
                progressDialog.show();
                // Combines the posting id (zpxxid) with the resume id chosen from the list
                // (jbxxid).
                String url = "https://jobs.example/xsglxt/b/jyxt/jy_jl_zwsqb/saveAddForApp?zpxxid=" + employId
                        + "&jbxxid=" + id;
                OkHttpClientManager.getAsyn(url, CookieUtil.getInstance().getCookie(), new OkHttpClientManager
                        .StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        CommonUtil.toast("投递简历失败");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server's message is shown whether delivery worked or not; a body
                            // that is not JSON, or has no "message", falls to the failure toast
                            // instead.
                            CommonUtil.toast(jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtil.toast("投递简历失败");
                        }
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    private void discollect() {
        progressDialog.setMessage("正在取消收藏...");
        progressDialog.show();
        // Uncollecting sends the posting id itself as scid.
        String url = "https://jobs.example/xsglxt/b/jyxt/jy_zp_scj/removeSc?scid=" + employId;
        OkHttpClientManager.getAsyn(url, CookieUtil.getInstance().getCookie(), new OkHttpClientManager.StringCallback
                () {
            @Override
            public void onFailure(Request request, IOException e) {
                progressDialog.dismiss();
                CommonUtil.toast("取消收藏失败!");
            }

            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes even when the body cannot be
                // parsed.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String message = jsonObject.getString("message");
                    CommonUtil.toast(message);
                    // Only this exact text clears the cache, flag and icon; any other message
                    // leaves them as they were, so the icon stays on discollect.
                    if (message.equals("取消收藏成功!")) {
                        mSharedPreferences.edit().putBoolean("employ_collect_id_" + employId, false).apply();
                        hasCollected = false;
                        titleBar.setRightImgId(R.drawable.collect);
                    }
                } catch (JSONException e) {
                    CommonUtil.toast("取消收藏失败!");
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPop() {
        // The list view and its adapter are built once and kept in popView, so later calls reuse
        // them.
        if (popView == null) {
            popView = LayoutInflater.from(this).inflate(R.layout.pop_menu_list, null);
            ListView listView = (ListView) popView.findViewById(R.id.popup_listview);
            List<String> dataArray = new ArrayList<>();
            Collections.addAll(dataArray, COLLECT_LABEL);
            listView.setAdapter(new ArrayAdapter<>(this, R.layout.pop_menu_list_item, R.id.pop_menu_text, dataArray));
            listView.setOnItemClickListener(itemClickListener);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            // A background drawable is set so that outside touches and the back key can dismiss
            // the popup on older Android versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setContentView(popView);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }
        // Anchored directly below the title bar's right image with no offset, each time it is
        // shown.
        popupWindow.showAsDropDown(titleBar.getRightImg(), 0, 0);

    }

    // ListView 中item的点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // The adapter was built from COLLECT_LABEL in order, so position indexes it directly; for
        // example, position 1 sends bq=感兴趣.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            popupWindow.dismiss();// 点击一个item后popupWindow消失
            progressDialog.setMessage("正在收藏...");
            progressDialog.show();
            String url = "https://jobs.example/xsglxt/b/jyxt/jy_zp_scj/saveSc?zpxxid=" + employId + "&bq="
                    + COLLECT_LABEL[position];
            OkHttpClientManager.getAsyn(url, CookieUtil.getInstance().getCookie(), new OkHttpClientManager
                    .StringCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    CommonUtil.toast("收藏失败");
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(String response) {
                    // Dismissed first so the dialog closes even if parsing throws.
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = jsonObject.getString("message");
                        CommonUtil.toast(message);
                        // Only this exact text marks the posting as collected; after that, the
                        // next icon tap takes the discollect path instead of opening the popup.
                        if (message.equals("收藏成功!")) {
                            mSharedPreferences.edit().putBoolean("employ_collect_id_" + employId, true).apply();
                            hasCollected = true;
                            titleBar.setRightImgId(R.drawable.discollect);
                        }
                    } catch (JSONException e) {
                        CommonUtil.toast("收藏失败");
                        e.printStackTrace();
                    }
                }
            });
        }
    };
}
