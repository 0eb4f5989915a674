/*
 * Shows the results of a job search as a list by filling in the hooks of SimpleListActivity. The
 * request URL is a fixed endpoint plus the query string that EmploySearchActivity put in
 * EXTRA_SEARCH_URL. Response JSON is parsed by EmployUtil into the list's data, and tapping a row
 * opens the detail screen through EmployUtil. A progress dialog is shown as the screen is created
 * and dismissed in onGetDataFinished.
 */
package cn.edu.evmenex.career.homefunction.employ.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.SimpleListActivity;
import cn.edu.evmenex.career.homefunction.employ.adapter.EmployListAdapter;
import cn.edu.evmenex.career.homefunction.employ.util.EmployUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmploySearchResultActivity extends SimpleListActivity {
    public static final String EXTRA_SEARCH_URL = "extra_search_url";
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        // Touching outside does not close it, so it stays up until onGetDataFinished dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在搜索...");
        progressDialog.show();
    }

    @Override
    protected BaseAdapter getAdapter() {
        return new EmployListAdapter(this, data);
    }

    @Override
    protected String getNetUrl() {
        // If the extra is missing, getStringExtra returns null and the concatenation appends the
        // text null after the question mark.
        return "https://campus-jobs.example/xsglxt/b/jyxt/anony/xxfbForApp?" + getIntent().getStringExtra(EXTRA_SEARCH_URL);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on adapter being the EmployListAdapter created in getAdapter.
                EmployUtil.toSearchDetailActivity(EmploySearchResultActivity.this, (EmployListAdapter) adapter, position);
            }
        };
    }

    @Override
    protected String getTitleName() {
        return getString(R.string.employ_search_result);
    }

    @Override
    protected void parseJson(Map<String, String> data, JSONObject jsonObject) throws JSONException {
        EmployUtil.parseEmployListJson(this, data, jsonObject);
    }

    @Override
    protected String getSharedPreferencesKey() {
        return null;
    }

    @Override
    protected void onGetDataFinished() {
        progressDialog.dismiss();
    }
}
