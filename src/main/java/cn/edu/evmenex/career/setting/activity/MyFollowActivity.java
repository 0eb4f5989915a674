/*
 * Shows the followed items in a custom expandable list. It loads the list's data once on creation
 * and shows a text notice in place of the list when that data is empty.
 */
package cn.edu.evmenex.career.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.setting.view.MyFollowExpandableListView;

public class MyFollowActivity extends BaseActivity {

    private TextView hint;
    private MyFollowExpandableListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);
        hint = (TextView) findViewById(R.id.hint);
        hint.setText("暂时没有我的关注信息");
        list = (MyFollowExpandableListView) findViewById(R.id.list);
        list.refreshData();
        // Checked after refreshData. Zero items shows the hint and hides the list; any other count
        // does the reverse.
        setHintVisibility(list.getData().size() == 0);
    }

    private void setHintVisibility(boolean visible) {
        hint.setVisibility(visible ? View.VISIBLE : View.GONE);
        list.setVisibility(visible ? View.GONE : View.VISIBLE);
    }
}
