/*
 * Runs a keyword search on a SimpleListActivity screen. It returns true from needDataByClick and
 * false from needRefreshLayout, and gives a null storage key. Tapping the right-hand title-bar
 * text with a non-empty search box shows a progress dialog and calls getDataFromNet. That call
 * builds its URL from the encoded box text, and onGetDataFinished closes the dialog. Rows are
 * parsed by EmployUtil and shown by EmployListAdapter, and a click passes the adapter and position
 * to EmployUtil.
 */
package cn.edu.evmenex.career.main.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.SimpleListActivity;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.homefunction.employ.adapter.EmployListAdapter;
import cn.edu.evmenex.career.homefunction.employ.util.EmployUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends SimpleListActivity {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseAdapter getAdapter() {
        return new EmployListAdapter(this, data);
    }

    @Override
    protected String getNetUrl() {
        //搜索内容需编码后再拼入url
        String keyword = String.valueOf(titleBar.getSearchBoxText());
        try {
            // URL-encodes the keyword as UTF-8, so a space becomes "+" and non-ASCII characters
            // become percent-encoded bytes.
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run. If it
            // did, the keyword would stay unencoded.
            e.printStackTrace();
        }
        // Asks for pgno=50, a fixed value unlike the constant used by the other list screens.
        return "https://career.example/xsglxt/b/jyxt/anony/xxfbAllForApp?bt=" + keyword + "&id=&pgno=50";
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on getAdapter returning an EmployListAdapter. Changing that
                // adapter type breaks this line.
                EmployUtil.toSearchDetailActivity(SearchActivity.this,
                        (EmployListAdapter) adapter, position);
            }
        };
    }

    @Override
    protected boolean needDataByClick() {
        return true;
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.search);
    }

    @Override
    protected void parseJson(Map<String, String> map, JSONObject item) throws JSONException {
        EmployUtil.parseEmployListJson(this, map, item);
    }

    @Override
    protected boolean needRefreshLayout() {
        return false;
    }

    @Override
    protected String getSharedPreferencesKey() {
        // No storage key, so no JSON is saved under a key for this screen.
        return null;
    }

    @Override
    protected void onGetDataFinished() {
        // Uses the dialog created in initTitleBar, so that method must have run before any data
        // request finishes.
        progressDialog.dismiss();
    }

    @Override
    protected void initTitleBar() {
        titleBar.setRightText(getTitleName());
        titleBar.setBackVisibility(false);
        titleBar.setSearchBox(true);
        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty box only a toast appears, and neither the dialog nor a request is
                // started.
                if (!TextUtils.isEmpty(titleBar.getSearchBoxText())) {
                    progressDialog.setMessage("正在搜索...");
                    progressDialog.show();
                    getDataFromNet();
                } else {
                    CommonUtil.toast("请输入搜索信息");
                }
            }
        });
        // The dialog is created only after the listener is set. This still works because the
        // listener cannot run until a later tap.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
    }
}
