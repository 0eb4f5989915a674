/*
 * Base expandable list that gets its adapter, collapse policy and child click handling from
 * subclass hooks and hides the default group indicator. Every constructor ends in init, which
 * creates empty groupData and childData lists, installs the adapter and sets both click listeners.
 * refreshData expands every group and then notifies the adapter.
 */
package cn.edu.evmenex.career.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import cn.edu.evmenex.career.base.adapter.CTExpandableAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CTExpandableListView extends ExpandableListView {
    protected CTExpandableAdapter adapter;

    public List<String> groupData;
    public List<ArrayList> childData;

    public CTExpandableListView(Context context) {
        this(context, null);
    }

    public CTExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CTExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        groupData = new ArrayList<String>();
        childData = new ArrayList<ArrayList>();
        // initAdapter, canGroupCollapse and getChildClickListener run from the base constructor,
        // before a subclass's own field initializers, so their implementations must not depend on
        // subclass fields.
        setAdapter(getXYAdapter());
        setGroupIndicator(null);
        if (canGroupCollapse()) {
            setOnGroupClickListener(new OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Returning true marks the click as handled here, so the toggle happens once,
                    // through this code.
                    if (isGroupExpanded(groupPosition)) {
                        collapseGroup(groupPosition);
                    } else {
                        expandGroup(groupPosition);
                    }
                    return true;
                }
            });
        } else {
            setOnGroupClickListener(new OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id)

                {
                    // Consuming each group click with no action means groups only change state in
                    // code, for example when refreshData expands them all.
                    return true;

                }

            });

        }
        setOnChildClickListener(getChildClickListener());
    }

    public CTExpandableAdapter getXYAdapter() {
        // Created once on first call and reused, so init and refreshData work on the same adapter.
        if (adapter == null)
            adapter = initAdapter();
        return adapter;
    }

    public void refreshData(){
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandGroup(i);
        }
        adapter.notifyDataSetChanged();
    }

    protected abstract boolean canGroupCollapse();

    protected abstract OnChildClickListener getChildClickListener();

    protected abstract CTExpandableAdapter initAdapter();
}
