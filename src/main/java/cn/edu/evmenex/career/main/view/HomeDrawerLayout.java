/*
 * Side-drawer view that shows the user's profile header and a menu list. The constructor first
 * fills the header from user-info JSON cached in shared preferences. It then checks CookieUtil's
 * saved cookie model. With no model, tapping the header opens LoginActivity; with one, tapping the
 * avatar offers album or camera upload and refreshUserInfo fetches fresh data. refreshUserInfo
 * caches a successful reply under json_user_info, and parseInfoJson renders it and downloads the
 * avatar. The photo methods rely on the hosting MainActivity to receive startActivityForResult
 * results, with photoUri as the shared output file.
 */
package cn.edu.evmenex.career.main.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.CookieUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.main.activity.LoginActivity;
import cn.edu.evmenex.career.main.activity.MainActivity;
import cn.edu.evmenex.career.setting.activity.FeedBackActivity;
import cn.edu.evmenex.career.setting.activity.MyAlumnusActivity;
import cn.edu.evmenex.career.setting.activity.MyCollectionActivity;
import cn.edu.evmenex.career.setting.activity.MyFollowActivity;
import cn.edu.evmenex.career.setting.activity.MySubscribeActivity;
import cn.edu.evmenex.career.setting.activity.TechSupportActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeDrawerLayout extends LinearLayout {

    private static final String TAG = "HomeDrawerLayout";

    /**
     * Menu labels in display order. The click switch in the constructor maps positions by this
     * order, so reordering here changes which screen each row opens.
     */
    private static final int[] LIST_TEXT_ID = new int[]{
            R.string.setting2,
            R.string.setting3,
            R.string.setting4,
            R.string.setting5,
            R.string.setting6,
            R.string.setting7,
            R.string.setting8,
            R.string.setting9
    };

    /**
     * One map per menu row, holding the label under the key "text".
     */
    private List<Map<String, String>> data;

    /**
     * Used to start activities and read preferences. Several methods cast it to MainActivity or
     * BaseActivity, so this view only works when hosted by such an activity.
     */
    private Context context;

    private LinearLayout userLayout;

    private SimpleDraweeView head;
    private TextView name;
    private TextView number;
    private TextView department;

    /**
     * 拍照的uri
     */
    public Uri photoUri;
    /**
     * Request codes passed to startActivityForResult. cropImageUriByTakePhoto also uses
     * PIC_FROM_ALBUM, so the host gets the same code for gallery picks and for crops after a
     * photo.
     */
    public static final int PIC_FROM_ALBUM = 0;
    public static final int PIC_FROM_CAMERA = 1;

    private ListView listView;

    public HomeDrawerLayout(Context context) {
        this(context, null);
    }

    public HomeDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.home_drawer_layout, this, true);

        userLayout = (LinearLayout) findViewById(R.id.user_layout);

        // 头像和基本信息
        head = (SimpleDraweeView) findViewById(R.id.head);
        name = (TextView) findViewById(R.id.name);
        number = (TextView) findViewById(R.id.number);
        department = (TextView) findViewById(R.id.department);

        // Cached info is shown before the session check, so the header fills without waiting for
        // the network; this only happens when the context is a MainActivity.
        setUserInfoFromHistory();

        // A null cookie model means there is no saved login session.
        if (CookieUtil.getInstance().getCookieModel() == null) {
            name.setText("点击登录");
            userLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(HomeDrawerLayout.this.context, LoginActivity.class);
                    HomeDrawerLayout.this.context.startActivity(intent);
                }
            });
        } else {
            // With a session present, the header itself has no click action; only the avatar
            // reacts to taps.
            userLayout.setOnClickListener(null);
            // 设置头像上传事件
            head.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(HomeDrawerLayout.this.context)
                            .setTitle("上传头像")
                            .setItems(new String[]{"从相册中选择", "拍照"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // which is the index of the chosen item: 0 for the album entry
                                    // and 1 for the camera entry, matching the type check in
                                    // doHandlerPhoto.
                                    doHandlerPhoto(which);
                                }
                            }).show();
                }
            });
            refreshUserInfo();
        }

        // 获取列表ListText
        data = getListData();

        // 设置列表
        listView = (ListView) findViewById(R.id.list);
        // SimpleAdapter copies each map's "text" value into the R.id.text view of a row.
        listView.setAdapter(new SimpleAdapter(context,
                data,
                R.layout.home_drawer_list_item,
                new String[]{"text"},
                new int[]{R.id.text}
        ));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions follow LIST_TEXT_ID; a position without a case falls through the
                // switch and does nothing.
                switch (position) {
                    // 套磁订阅
                    case 0:
                        intent.setClass(HomeDrawerLayout.this.context, MySubscribeActivity.class);
                        HomeDrawerLayout.this.context.startActivity(intent);
                        break;
                    // 我的收藏
                    case 1:
                        intent.setClass(HomeDrawerLayout.this.context, MyCollectionActivity.class);
                        HomeDrawerLayout.this.context.startActivity(intent);
                        break;
                    // 我的关注
                    case 2:
                        intent.setClass(HomeDrawerLayout.this.context, MyFollowActivity.class);
                        HomeDrawerLayout.this.context.startActivity(intent);
                        break;
                    // 我的校友
                    case 4:
                        intent.setClass(HomeDrawerLayout.this.context, MyAlumnusActivity.class);
                        HomeDrawerLayout.this.context.startActivity(intent);
                        break;
                    // 意见反馈
                    case 5:
                        intent.setClass(HomeDrawerLayout.this.context, FeedBackActivity.class);
                        HomeDrawerLayout.this.context.startActivity(intent);
                        break;
                    // 技术支持
                    case 6:
                        intent.setClass(HomeDrawerLayout.this.context, TechSupportActivity.class);
                        HomeDrawerLayout.this.context.startActivity(intent);
                        break;
                    // 注销
                    case 7:
                        // Sign-out clears the saved cookie model, resets the header, and blanks
                        // the stored password and cached user info. The username stays. With the
                        // password empty, StartActivity skips automatic sign-in on the next
                        // launch.
                        CookieUtil.getInstance().saveCookieModel(null);
                        resetUser();
                        ((BaseActivity) (HomeDrawerLayout.this.context)).mSharedPreferences.edit()
                                .putString("password", "").apply();
                        ((BaseActivity) (HomeDrawerLayout.this.context)).mSharedPreferences.edit()
                                .putString("json_user_info", "").apply();
                        break;

                }
            }
        });
    }

    /**
     * Puts the header back in its signed-out state: prompt text, login click handler, default
     * avatar, and empty number and department.
     */
    private void resetUser() {
        name.setText("点击登录");
        userLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HomeDrawerLayout.this.context, LoginActivity.class);
                HomeDrawerLayout.this.context.startActivity(intent);
            }
        });
        head.setImageURI(Uri.parse("res://cn.edu.evmenex.edu.career/" + R.drawable.head_default));
        number.setText("");
        department.setText("");
    }

    /**
     * Resolves each id in LIST_TEXT_ID to its string, so there is exactly one row per array entry.
     */
    private List<Map<String, String>> getListData() {
        List<Map<String, String>> data = new ArrayList<>();
        for (int id : LIST_TEXT_ID) {
            Map<String, String> map = new HashMap<>();
            map.put("text", getResources().getString(id));
            data.add(map);
        }
        return data;
    }

    /**
     * Fetches personal information with the saved cookie string. A "success" reply is stored raw
     * under json_user_info, which setUserInfoFromHistory reads the next time this view is built,
     * and is then rendered. Other replies toast the raw body, unparsable ones toast a short error,
     * and network failures are only logged.
     */
    public void refreshUserInfo() {

        OkHttpClientManager.getAsyn("https://career.cic.evmenex.edu.cn/xsglxt/b/jyxt/v_jyxt_sysc_xsxj/getPersonalInformation",
                CookieUtil.getInstance().getCookie(),
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("message").equals("success")) {

                                ((MainActivity) context).mSharedPreferences.edit()
                                        .putString("json_user_info", result)
                                        .apply();

                                // The raw reply is cached before parsing. If "result" or its
                                // fields are missing, the JSONException reaches the catch below,
                                // but the cached copy stays in place.
                                parseInfoJson(json);

                            } else {
                                CommonUtil.toast("获取用户信息失败！Error: " + result);
                            }
                        } catch (JSONException e) {
                            CommonUtil.toast("获取用户信息失败！");
                        }
                    }
                }
        );

    }

    /**
     * Shows "xm", "xh", and "yx" plus "zy" joined by a space from the "result" object; any missing
     * key throws JSONException to the caller. It then appends "tx" to the site path and downloads
     * that file to a new cache file. The avatar shows the file once the download callback reports
     * a response.
     */
    private void parseInfoJson(JSONObject json) throws JSONException {
        JSONObject info = json.getJSONObject("result");
        name.setText(info.getString("xm"));
        number.setText(info.getString("xh"));
        department.setText(info.getString("yx") + " " + info.getString("zy"));

        // The millisecond timestamp comes after ".jpg", so each call writes to its own file name
        // rather than overwriting the last download.
        final String filePath = context.getExternalCacheDir()
                + "/download.jpg"
                + System.currentTimeMillis();


        OkHttpClientManager.downloadAsyn("http://career.cic.evmenex.edu.cn/xsglxt" + info.getString("tx"),
                filePath,
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String result) {
                        head.setImageURI(Uri.parse("file://" + filePath));
                    }
                });
    }

    /**
     * Renders the last cached personal-information reply so the header shows data before
     * refreshUserInfo returns. Nothing happens unless the context is a MainActivity and the cached
     * JSON has "message" equal to "success"; parse errors are only logged. Rendering also starts a
     * new avatar download.
     */
    private void setUserInfoFromHistory() {
        if (context instanceof MainActivity) {
            String result = ((MainActivity) context).mSharedPreferences.getString("json_user_info", "");
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("message").equals("success")) {
                        parseInfoJson(json);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Prepares upload.jpg in the external cache directory and stores its URI in photoUri. For type
     * 0 it starts the crop-enabled image picker; for any other type it starts the camera writing
     * to that file. Results go to the hosting MainActivity under PIC_FROM_ALBUM or
     * PIC_FROM_CAMERA.
     */
    private void doHandlerPhoto(int type) {
        try {

            //保存上传头像图片
            File pictureFileDir = context.getExternalCacheDir();
            // The directory and file are created first so photoUri names an existing file before
            // another app is asked to write to it.
            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdirs();
            }

            File picFile = new File(pictureFileDir, "upload.jpg");
            if (!picFile.exists()) {
                picFile.createNewFile();
            }

            photoUri = Uri.fromFile(picFile);

            if (type == 0) {
                Intent intent = getCropImageIntent();
                ((MainActivity) context).startActivityForResult(intent, PIC_FROM_ALBUM);
            } else {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                ((MainActivity) context).startActivityForResult(cameraIntent, PIC_FROM_CAMERA);
            }
        } catch (Exception e) {
            // Any failure ends here with a log line and a toast. This includes a null external
            // cache directory, a file that cannot be created, or a context that is not a
            // MainActivity.
            Log.i("HandlerPicError", "处理图片出现错误");
            CommonUtil.toast("处理图片出现错误");
        }
    }

    /**
     * 调用系统的裁剪
     */
    public Intent getCropImageIntent() {
        // ACTION_GET_CONTENT with an image MIME type lets the user choose from any app that offers
        // images; setIntentParams adds the crop extras and sets photoUri as the output.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");

        setIntentParams(intent);
        return intent;
    }

    /**
     * 从拍照完后启动裁剪
     */
    public void cropImageUriByTakePhoto() {
        // Sends the captured photo to a crop activity. photoUri is both the input and the
        // EXTRA_OUTPUT target, so the crop overwrites the captured file. It depends on
        // doHandlerPhoto having set photoUri first.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        setIntentParams(intent);
        ((MainActivity) context).startActivityForResult(intent, PIC_FROM_ALBUM);
    }

    /**
     * 设置Intent参数
     */
    private void setIntentParams(Intent intent) {
        // Asks for a 1:1 crop scaled to 600 by 600 and written as JPEG to photoUri. With
        // return-data false, the bitmap is not sent back in the result intent.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    /**
     * Returns null if the stream cannot be opened or the data does not decode; try-with-resources
     * closes the stream in both cases.
     */
    public Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
