/*
 * Adapts two parallel lists for an ExpandableListView: groupData holds one title per group, and
 * childData holds that group's children at the same index. Group rows are built here as single
 * TextViews from a platform layout. Child rows come from the subclass's getChildView.
 */
package cn.edu.evmenex.career.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表适配器，分组显示其文字，子项由子类的getChildView显示
 */
public abstract class CTExpandableAdapter extends BaseExpandableListAdapter {

    protected Context context;
    private List<String> groupData;
    /**
     * Holds one raw ArrayList per group, and it needs an entry for every entry in groupData,
     * because getChildrenCount and getChild index it by group position.
     */
    private List<ArrayList> childData;

    public CTExpandableAdapter(Context context, List<String> groupData, List<ArrayList> childData) {
        this.context = context;
        this.groupData = groupData;
        this.childData = childData;
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so the same child id appears in different groups, and
        // hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is passed in; the TextView cast below holds because
        // simple_expandable_list_item_1 is a single TextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(groupData.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
