/*
 * Feeds a grid or list of share icons from a list of drawable resource ids, one ImageView per id.
 * Every cell shares the one click listener given at construction, and that listener tells cells
 * apart by the Integer position stored as each view's tag.
 */
package cn.edu.evmenex.career.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One icon a cell. Each cell's tag is its position, which the click listener reads.
 */
public class SharePopupAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Integer> iconIds;
	private View.OnClickListener mListener;

	public SharePopupAdapter(Context ctx, ArrayList<Integer> iconIds, View.OnClickListener listener) {
		this.mContext = ctx;
		this.iconIds = iconIds;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return iconIds.size();
	}

	@Override
	public Object getItem(int position) {
		return iconIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView icon = (ImageView) convertView;
		// A recycled cell already carries the padding and the listener, so only a fresh ImageView
		// is given them.
		if (icon == null) {
			icon = new ImageView(mContext);
			icon.setPadding(0, 24, 0, 24);
			icon.setOnClickListener(mListener);
		}
		icon.setImageResource(iconIds.get(position));
		// The tag is set on every bind, reused cell or not, so a recycled cell reports its current
		// position.
		icon.setTag(position);
		return icon;
	}
}
