/*
 * Holds the app's session cookies and moves them between an Apache HttpClient login POST, a
 * serialized CookieModel file in private storage and the WebView CookieManager. getCookieOfSite
 * posts and filters the returned cookies by name. getCookieStr and getCookieList format the
 * portal-domain cookies for a CookieModel that saveCookieModel persists and setCookie pushes into
 * WebViews. The singleton loads the model from the file lazily on first request.
 */
package cn.edu.evmenex.career.base.util;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.edu.evmenex.career.base.App;
import cn.edu.evmenex.career.base.util.model.CookieModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CookieUtil {

    private final static String TAG = "CookieUtil";

    private Context context;
    public static CookieUtil mCookieUtil;

    public CookieModel mCookieModel;

    /**
     * Builds the instance from the application context on first call, so App.onCreate must already
     * have run.
     */
    public static CookieUtil getInstance() {
        if (mCookieUtil == null) {
            mCookieUtil = new CookieUtil(App.getApplication()
                    .getApplicationContext());
        }
        return mCookieUtil;
    }


    CookieUtil(Context context) {
        this.context = context;
    }

    /**
     * Reads the file only while the model is null, so a missing file is retried on each call and
     * null can still be returned.
     */
    public CookieModel getCookieModel() {
        if (mCookieModel == null) {
            readCookieModel();
        }

        return mCookieModel;
    }

    public List<String> getCookies() {
        return getCookieModel() != null ? getCookieModel().cookies : null;
    }

    /**
     * Gives an empty string rather than null when no model loads, unlike getCookies.
     */
    public String getCookie() {
        return getCookieModel() != null ? getCookieModel().cookie : "";
    }
    /**
     * Memory is updated before the write, so a failed write, including a NotSerializableException,
     * is logged while this process keeps the new model.
     */
    public void saveCookieModel(CookieModel model) {
        mCookieModel = model;
        try (FileOutputStream stream = context.openFileOutput("cookie_model.s", Context.MODE_PRIVATE);
             ObjectOutputStream oos = new ObjectOutputStream(stream)) {
            oos.writeObject(model);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Any failure, such as a missing file on first launch, is logged and leaves mCookieModel null.
     */
    private void readCookieModel() {
        try (FileInputStream stream = context.openFileInput("cookie_model.s");
             ObjectInputStream ois = new ObjectInputStream(stream)) {
            mCookieModel = (CookieModel) ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除某个文件夹下的所有文件夹和文件
     */
    public void deleteFile(File file) {
        // Removes files directly; directories are emptied depth-first and then deleted, since
        // File.delete fails on a non-empty directory.
        if (file.exists()) {// 判断文件是否存在
            if (file.isFile()) {// 判断是否是文件
                file.delete();// 删除文件
            } else if (file.isDirectory()) {// 否则如果它是一个目录
                File[] files = file.listFiles();// 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
                    this.deleteFile(files[i]);// 把每个文件用这个方法进行迭代
                }
            }
            file.delete();// 删除文件夹
        }
    }

    /**
     * 通过POST方法登录得到cookie
     *
     */
    public static ArrayList<Cookie> getCookieOfSite(String url,
                                                    String[] paramKeys, String[] paramValues, Set<String> cookieNameSet) {
        // 设置要POST的参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Keys and values pair by index, so paramValues must be at least as long as paramKeys.
        for (int i = 0; i < paramKeys.length; i++) {
            params.add(new BasicNameValuePair(paramKeys[i], paramValues[i]));
        }

        // 设置超时
        final HttpParams httpParameters = new BasicHttpParams();
        // 8000 ms for connecting and for each read; a timeout arrives as an IOException and yields
        // null.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
        HttpConnectionParams.setSoTimeout(httpParameters, 8000);
        DefaultHttpClient client = new DefaultHttpClient(httpParameters);

        // 设置POST方法
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(params));
        } catch (UnsupportedEncodingException e1) {
            Log.d(TAG, "post.setEntity() error");
            return null;
        }
        try {
            client.execute(post);
        } catch (ClientProtocolException e) {
            Log.d(TAG, "client.execute() ClientProtocolException");
            return null;
        } catch (IOException e) {
            Log.d(TAG, "client.execute() IOException");
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }

        // 遍历cookie，并检查
        ArrayList<Cookie> retCookies = new ArrayList<Cookie>();
        List<Cookie> cookies = client.getCookieStore().getCookies();
        // Null when the server set no cookies, but an empty list when cookies arrived and none
        // matched; cookies A and B with the set {A} give a one-element list.
        if (!cookies.isEmpty()) {
            for (int i = 0; i < cookies.size(); i++) {
                Log.d(TAG, cookies.get(i).getName());
                if (cookieNameSet.contains(cookies.get(i).getName())) {
                    retCookies.add(cookies.get(i));
                }
            }
        } else {
            retCookies = null;
        }

        return retCookies;
    }

    /**
     * Joins cookies on the portal domain in header form: s=1 and t=2 give "s=1; t=2". Other
     * domains are skipped, no match gives an empty string, and null input gives null.
     */
    public static String getCookieStr(List<Cookie> cookies) {
        if (cookies == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            if (cookie.getDomain().equals(CommonConfig.Url.BASE_COOKIE_DOMAIN)) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(cookie.getName()).append("=").append(cookie.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * One string per matching cookie, keeping its domain and path so the WebView can scope it: s=1
     * on path / becomes "s=1; domain=" plus the portal domain plus "; path=/".
     */
    public static List<String> getCookieList(List<Cookie> cookies) {
        if (cookies == null) {
            return null;
        }
        List<String> cookieList = new ArrayList<String>();
        for (Cookie cookie : cookies) {
            if (cookie.getDomain().equals(CommonConfig.Url.BASE_COOKIE_DOMAIN)) {
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" +
                        cookie.getDomain() + "; path=" + cookie.getPath();
                cookieList.add(cookieString);
            }
        }
        return cookieList;
    }

    /**
     * 将cookie写入WebView的CookieManager
     */
    public static void setCookie(List<String> cookies, Context context) {
        // A null list does nothing; otherwise existing session cookies are cleared before the
        // given ones are set.
        if (cookies != null) {
            // createInstance must come before CookieSyncManager.getInstance below, which throws
            // otherwise.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            for (String cookie : cookies) {
                cookieManager.setCookie(CommonConfig.Url.BASE_COOKIE_DOMAIN, cookie);
                CookieSyncManager.getInstance().sync();
            }
        }

    }
}
