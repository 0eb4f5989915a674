/*
 * Hosts the home screen: a drawer with the left menu and several home widgets whose data is
 * fetched again each time the activity resumes. The picture-news pager is started and stopped
 * along with the activity's onStart and onStop, so it plays only while the activity is visible.
 * Camera and album results come back through onActivityResult. A camera result hands off to the
 * left menu's crop step. An album result uploads the file at the menu's photoUri with the stored
 * cookie, and reloads the menu's user info when the server reports success.
 */
package cn.edu.evmenex.career.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.homefunction.employ.view.MeetingCalendarView;
import cn.edu.evmenex.career.main.view.HomeDrawerLayout;
import cn.edu.evmenex.career.main.view.HomeJobHeadline;
import cn.edu.evmenex.career.main.view.HomePicNewsViewPager;
import cn.edu.evmenex.career.main.view.HomeRecommend;
import cn.edu.evmenex.career.setting.activity.MyMessageActivity;

import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

    /**
     * Home下所有主要的抽屉和里面的view
     */
    private DrawerLayout mDrawerLayout;
    private ImageView mBtnSetting;
    private ImageView mBtnMessage;

    private HomeDrawerLayout mLeftMenu;
    private HomePicNewsViewPager mPicNews;
    private HomeJobHeadline mJobHead;
    private HomeRecommend mRecommend;
    private MeetingCalendarView mCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The casts must match the view types declared in activity_main, or a ClassCastException
        // is thrown at startup.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mBtnSetting = (ImageView) findViewById(R.id.setting);
        mBtnMessage = (ImageView) findViewById(R.id.message);

        mLeftMenu = (HomeDrawerLayout) findViewById(R.id.home_left_menu);
        mPicNews = (HomePicNewsViewPager) findViewById(R.id.pic_news);
        mJobHead = (HomeJobHeadline) findViewById(R.id.job_headline);
        mRecommend = (HomeRecommend) findViewById(R.id.recommend);
        mCalendar = (MeetingCalendarView) findViewById(R.id.calendar);

        //点击打开左侧设置
        mBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gravity.START opens the drawer on the start edge, which is the left in
                // left-to-right layouts.
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });

        //点击进入个人消息界面
        mBtnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyMessageActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        //在onResume中进行数据刷新
        mPicNews.refreshNewsData(); //刷新图片新闻
        // All four refresh calls run on every resume. That covers the first resume after onCreate
        // and every return from another screen, such as the message page.
        mJobHead.getDataFromNet();  //刷新就业头条
        mRecommend.getDataFromNet();    //刷新最新推荐岗位
        mCalendar.refreshData();    //刷新宣讲会日历

        super.onResume();
    }

    @Override
    protected void onStart() {
        //Activity启动后，图片新闻自动轮播
        mPicNews.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        //Activity停止，取消图片新闻的循环播放
        mPicNews.onStop();
        super.onStop();
    }

    /**
     * 调用相机和相册后返回的结果
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //取消拍照、选图或裁剪时不裁剪也不上传
        if (resultCode != RESULT_OK) {
            // Any result other than RESULT_OK, such as a cancelled pick, returns before
            // requestCode is even checked.
            return;
        }
        switch (requestCode) {
            // Results are sorted by the request-code constants from HomeDrawerLayout, so the codes
            // the menu uses to launch its pickers must be these.
            case HomeDrawerLayout.PIC_FROM_ALBUM:
                try {
                    //photoUri为空时不上传
                    if (mLeftMenu.photoUri != null) {
                        // Only the path part of the URI is used, so the upload reads a local file
                        // at that path.
                        File photo = new File(mLeftMenu.photoUri.getPath());
                        try {
                            // Sends the file as a multipart field named photo, with the cookie
                            // held by CookieUtil after login.
                            OkHttpClientManager.postAsyn("https://career.example/xsglxt/f/jyxt/v_jyxt_sysc_xsxj/uploadPhoto",
                                    CookieUtil.getInstance().getCookie(),
                                    new OkHttpClientManager.StringCallback() {
                                        @Override
                                        public void onFailure(Request request, IOException e) {
                                            e.printStackTrace();
                                            CommonUtil.toast("头像设置失败");
                                        }

                                        @Override
                                        public void onResponse(String result) {
                                            try {
                                                JSONObject response = new JSONObject(result);
                                                String msg = response.getString("message");
                                                CommonUtil.toast(msg);
                                                // Success is recognised only by this exact message
                                                // text. Any other message is simply shown as a
                                                // toast.
                                                if (msg.equals("上传成功！")) {
                                                    // Reloads the menu's user info so the new photo can
                                                    // appear.
                                                    mLeftMenu.refreshUserInfo();
                                                }
                                            } catch (JSONException e) {
                                                CommonUtil.toast("头像设置失败");
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    photo, "photo");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case HomeDrawerLayout.PIC_FROM_CAMERA:
                try {
                    // A camera result is not uploaded here. It is passed to the left menu's crop
                    // step instead.
                    mLeftMenu.cropImageUriByTakePhoto();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
