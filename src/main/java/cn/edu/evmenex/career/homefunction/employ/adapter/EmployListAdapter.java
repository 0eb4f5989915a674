/*
 * Shows job rows from a list of string maps with the keys title, company, time and read_flag. Rows
 * are recycled with a ViewHolder kept in the view's tag, and each bind rewrites all three texts
 * and the title color.
 */
package cn.edu.evmenex.career.homefunction.employ.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.evmenex.career.R;

import java.util.List;
import java.util.Map;

/**
 * 职位列表，已读的职位标题显示为灰色
 */
public class EmployListAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> data;

    public EmployListAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On a row's first use, the view is inflated and the three TextViews are looked up once
        // and stored in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.employ_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.employ_info);
            holder.company = (TextView) convertView.findViewById(R.id.employ_company);
            holder.time = (TextView) convertView.findViewById(R.id.employ_time);
            // 公司和时间默认隐藏（MyAlumnusActivity只用employ_info）
            holder.company.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> item = getItem(position);
        holder.title.setText(item.get("title"));
        holder.company.setText(item.get("company"));
        holder.time.setText(item.get("time"));
        // Only the exact string "true" counts as read; a missing key or any other value gets the
        // unread color.
        boolean read = "true".equals(item.get("read_flag"));
        // The color is set on every bind, not only for read rows, because a recycled row would
        // otherwise keep the previous item's color.
        holder.title.setTextColor(context.getResources().getColor(
                read ? R.color.employ_read_text : R.color.employ_title_text));
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView company;
        TextView time;
    }
}
