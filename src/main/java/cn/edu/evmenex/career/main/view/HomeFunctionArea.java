/*
 * Home-screen grid of six function tiles. getData builds one map per tile from parallel icon,
 * background and label arrays, and MyAdapter renders each map into a HomeFunctionAreaItem. The
 * click listener maps the tapped position to a screen. The first three positions open native
 * activities; the last three open CookieWebViewActivity with a web address that carries a size
 * parameter derived from the screen width.
 */
package cn.edu.evmenex.career.main.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.util.DensityUtil;
import cn.edu.evmenex.career.base.web.CookieWebViewActivity;
import cn.edu.evmenex.career.homefunction.employ.activity.EmployActivity;
import cn.edu.evmenex.career.homefunction.other.AnnouncementActivity;
import cn.edu.evmenex.career.homefunction.other.PolicyConsultActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFunctionArea extends LinearLayout {

    /**
     * ICON, BG and TEXT are parallel arrays read with the same index in getData. The loop is
     * bounded by ICON alone, so the other two must be at least as long. The click switch assumes
     * this order.
     */
    private static final int ICON[] = new int[]{
            R.drawable.home_function1,
            R.drawable.home_function2,
            R.drawable.home_function3,
            R.drawable.home_function4,
            R.drawable.home_function5,
            R.drawable.home_function6
    };

    private static final int BG[] = new int[]{
            R.drawable.home_function_area_bg1,
            R.drawable.home_function_area_bg2,
            R.drawable.home_function_area_bg3,
            R.drawable.home_function_area_bg4,
            R.drawable.home_function_area_bg5,
            R.drawable.home_function_area_bg6
    };

    private static final int TEXT[] = new int[]{
            R.string.home_function1,
            R.string.home_function2,
            R.string.home_function3,
            R.string.home_function4,
            R.string.home_function5,
            R.string.home_function6
    };

    /**
     * Map keys for the icon and the label; the background uses the literal key "background".
     */
    private static final String[] FROM = new String[]{"image", "text"};
    private static final int[] TO = new int[]{R.id.image, R.id.text};

    private GridView gridView;

    private List<Map<String, Object>> data;

    public HomeFunctionArea(Context context) {
        this(context, null);
    }

    /**
     * context is final so the anonymous click listener can use it. The listener also casts it to
     * BaseActivity for mScreenWidth, so the host must be a BaseActivity.
     */
    public HomeFunctionArea(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.home_function_area, this, true);

        gridView = (GridView) findViewById(R.id.gview);

        data = new ArrayList<>();

        getData();

        gridView.setAdapter(new MyAdapter());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("HomeFunctionArea", "item position is " + position);
                Intent intent = new Intent();
                // Native cases return before the URL step; web cases set url and title, then break
                // to it.
                String url = "";
                String title = "";
                switch (position) {
                    // 就业中心
                    case 0:
                        intent.setClass(context, EmployActivity.class);
                        context.startActivity(intent);
                        return;
                    // 通知公告
                    case 1:
                        intent.setClass(context, AnnouncementActivity.class);
                        context.startActivity(intent);
                        return;
                    // 政策咨询
                    case 2:
                        intent.setClass(context, PolicyConsultActivity.class);
                        context.startActivity(intent);
                        return;
                    // 招聘会预约
                    case 3:
                        url = "https://jobportal.university.example/xsglxt/f/jyxt/v_jyxt_zph_yyb_all/zphyyListForAPP?";
                        title = HomeFunctionArea.this.getResources().getString(R.string.home_function4);
                        break;
                    // 职业指导预约
                    case 4:
                        url = "https://jobportal.university.example/xsglxt/f/jyxt/v_jyxt_zyzxyy_mxcx/zxyyListForAPP?";
                        title = HomeFunctionArea.this.getResources().getString(R.string.home_function5);
                        break;
                    // 就业形势调查
                    case 5:
                        url = "https://jobportal.university.example/xsglxt/f/jyxt/v_jyxt_sy_syxj/jyjcForAPP?";
                        title = HomeFunctionArea.this.getResources().getString(R.string.home_function6);
                        break;
                    default:
                        return;
                }
                // Each web URL already ends in '?', so size becomes its only query parameter. For
                // example, if px2dp returns 360, the address ends in "?size=360".
                url += "size=" + DensityUtil.px2dp(context,
                        ((BaseActivity) context).mScreenWidth);

                // Passes the finished address, a true JavaScript flag and the tile's label to
                // CookieWebViewActivity as extras.
                intent.putExtra("extra_web_url", url);
                intent.putExtra("extra_support_javascript", true);
                intent.putExtra("extra_title", title);
                intent.setClass(context, CookieWebViewActivity.class);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Adds one map per ICON index, storing the icon and background resource ids as Integers and
     * the label as a resolved String.
     */
    private void getData() {
        for (int i = 0; i < ICON.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put(FROM[0], ICON[i]);
            map.put("background", BG[i]);
            map.put(FROM[1], getResources().getString(TEXT[i]));
            data.add(map);
        }
    }

    /**
     * Reads straight from data, so the tile count is the number of maps getData added, and each
     * item id is its position.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HomeFunctionAreaItem view;
            // A recycled convertView is reused as a HomeFunctionAreaItem; otherwise a new one is
            // created. Text, icon and background are all set on every call, so a recycled tile
            // never keeps another tile's content.
            if (convertView == null) {
                view = new HomeFunctionAreaItem(getContext());
                convertView = view;
            } else {
                view = ((HomeFunctionAreaItem)convertView);
            }

            // These casts rely on getData storing a String under "text" and Integer resource ids
            // under "image" and "background".
            view.setText((String)data.get(position).get(FROM[1]));
            view.setImageResource((Integer)data.get(position).get(FROM[0]));
            view.setBackgroundResource((Integer)data.get(position).get("background"));

            return convertView;
        }
    }
}
