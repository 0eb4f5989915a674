/*
 * Shows the user's followed meetings as a list grouped by date. initAdapter reads the stored
 * meeting maps from EmployUtil.getMeetingData. It makes one group per distinct "meeting_date", in
 * the order each date is first met, and adds each meeting to its date's child list in the
 * superclass's groupData and childData, which it then hands to MyFollowAdapter. refreshData
 * expands every group, and canGroupCollapse returns false, so groups stay open. Tapping a meeting
 * whose type is "专场" opens MeetingDetailActivity with a detail page URL.
 */
package cn.edu.evmenex.career.setting.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.adapter.CTExpandableAdapter;
import cn.edu.evmenex.career.base.util.DensityUtil;
import cn.edu.evmenex.career.base.view.CTExpandableListView;
import cn.edu.evmenex.career.homefunction.employ.activity.MeetingDetailActivity;
import cn.edu.evmenex.career.homefunction.employ.util.EmployUtil;
import cn.edu.evmenex.career.setting.adapter.MyFollowAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我关注的
 *
 */
public class MyFollowExpandableListView extends CTExpandableListView {

    /**
     * Flat list of the same map objects that are placed in childData, in the order values() yields
     * them; it is an empty list, never null, when no stored data exists.
     */
    private List<Map<String,String>> data;

    public MyFollowExpandableListView(final Context context) {
        super(context);
    }

    public MyFollowExpandableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFollowExpandableListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected CTExpandableAdapter initAdapter() {
        Map<String, Map<String, String>> followData = EmployUtil.getMeetingData(getContext());
        if (followData != null) {
            data = new ArrayList<>(followData.values());
            for(Map<String,String> map : data){
                // Every meeting gets "meeting_show_bottom" set to "false" before grouping; the map
                // object is changed in place.
                map.put("meeting_show_bottom", "false");
                // A linear search of the group titles; -1 means this date has no group yet.
                // Example: dates A, B, A give groupData [A, B] and childData [[m1, m3], [m2]].
                int position = getGroupPosition(map.get("meeting_date"));
                if (position == -1) {
                    groupData.add(map.get("meeting_date"));
                    childData.add(new ArrayList<Map<String, String>>());
                    // The new child list is the last one added, so its index matches the date just
                    // appended to groupData.
                    childData.get(childData.size() - 1).add(map);
                } else {
                    childData.get(position).add(map);
                }
            }
        }else{
            data = new ArrayList<>();
        }
        return new MyFollowAdapter(getContext(), groupData, childData);
    }

    public List<Map<String,String>> getData(){
        return data;
    }

    @Override
    public void refreshData() {
        // Opens every group each time the data is refreshed.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandGroup(i);
        }
    }

    @Override
    protected OnChildClickListener getChildClickListener() {
        return new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {

                Map<String, String> map = (Map<String, String>) adapter.getChild(groupPosition, childPosition);
                // Only "专场" entries open a detail screen; a tap on any other type does nothing
                // here.
                if (map.get("meeting_type").equals("专场")) {
                    // The size parameter is the screen width in dp minus 20. Example: mScreenWidth
                    // 1080 px at density 3 gives 360 dp, so size=340. The cast requires this view
                    // to be hosted by a BaseActivity.
                    String url = "http://jobs-portal.example/xsglxt/f/jyxt/anony/zpxxAppDetail?id=" + map.get("meeting_id") + "&size=" + (DensityUtil.px2dp(getContext(), ((BaseActivity) getContext()).mScreenWidth) - 20);
                    Intent intent = new Intent();
                    intent.putExtra("extra_web_url", url);
                    intent.putExtra("extra_title", "招聘详细信息");
                    intent.putExtra("extra_meeting_id", map.get("meeting_id"));
                    intent.putExtra("extra_meeting_type", map.get("meeting_type"));
                    intent.setClass(getContext(), MeetingDetailActivity.class);
                    getContext().startActivity(intent);
                }

                // Returning false reports the click as not consumed.
                return false;
            }
        };
    }

    @Override
    protected boolean canGroupCollapse() {
        return false;
    }

    /**
     * Returns the index of the first group title equal to name, or -1 if no group has that title.
     */
    private int getGroupPosition(String name) {
        for (int i = 0; i < groupData.size(); i++) {
            if (groupData.get(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

}
