/*
 * Sets up a two-group list with fixed headings, "订阅的单位" then "订阅的职位". Each group starts with an
 * empty child list. The lists go to MySubscribeAdapter. No child click listener is supplied, and
 * groups cannot collapse.
 */
package cn.edu.evmenex.career.setting.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.edu.evmenex.career.base.adapter.CTExpandableAdapter;
import cn.edu.evmenex.career.base.view.CTExpandableListView;
import cn.edu.evmenex.career.setting.adapter.MySubscribeAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的订阅
 * 
 */
public class MySubscribeExpandableListView extends CTExpandableListView {

	/**
	 * The array order fixes the group indices: index 0 is the first heading and index 1 the
	 * second.
	 */
	private static final String[] GROUP_TEXT = new String[] { "订阅的单位", "订阅的职位" };

	public MySubscribeExpandableListView(final Context context) {
		super(context);
	}

	public MySubscribeExpandableListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MySubscribeExpandableListView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected CTExpandableAdapter initAdapter() {
		// groupData
		for (String text : GROUP_TEXT) {
			groupData.add(text);
			// Adding one child list per heading keeps childData index-aligned with groupData.
			childData.add(new ArrayList<Map<String, String>>());
		}
		return new MySubscribeAdapter(getContext(), groupData, childData);
	}

	@Override
	protected OnChildClickListener getChildClickListener() {
		// Returning null supplies no child click handler for this list.
		return null;
	}

	@Override
	protected boolean canGroupCollapse() {
		return false;
	}

}
