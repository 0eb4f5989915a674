/*
 * Home-screen block made of a clickable title row, a vertical container of text items and a hint
 * that is shown when there are no items. The title comes from the styleable title attribute, and
 * the hint text is rebuilt from it both in the constructor and in setTitleText, so the two stay
 * matched. refreshData inflates one TextView per title, and each one opens HtmlParserActivity with
 * its own title and content.
 */
package cn.edu.evmenex.career.main.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.web.HtmlParserActivity;

import java.util.List;

@Deprecated
public class HomeMsgListView extends LinearLayout {

    private Context context;

    private LinearLayout title;
    private TextView titleText;
    private LinearLayout list;
    private TextView hint;

    public HomeMsgListView(Context context) {
        this(context, null);
    }

    public HomeMsgListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMsgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must run before the attribute lookup below, because titleText is assigned inside
        // initView.
        initView(context);

        // defStyle is passed as defStyleAttr with no default style resource.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeMsgListView, defStyle, 0);
        titleText.setText(typedArray.getString(R.styleable.HomeMsgListView_title));
        // The TypedArray is recycled as soon as the title has been read.
        typedArray.recycle();

        hint.setText("暂时没有" + titleText.getText() + "信息");
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.home_msg_list, this, true);

        title = (LinearLayout) findViewById(R.id.title);
        titleText = (TextView) findViewById(R.id.title_text);
        list = (LinearLayout) findViewById(R.id.msg_list);
        hint = (TextView) findViewById(R.id.hint);
    }

    /**
     * 刷新列表数据
     *
     * @param titles   : 要显示的标题
     * @param contents : 标题对应的内容
     */
    public void refreshData(List<String> titles, List<String> contents) {
        // On null or empty titles, any earlier item views stay in the container, which is now
        // hidden.
        if (titles == null || titles.size() == 0) {
            hint.setVisibility(VISIBLE);
            list.setVisibility(GONE);
        } else {
            list.setVisibility(VISIBLE);
            hint.setVisibility(GONE);
            // Removing the old items keeps repeated refreshes from stacking entries.
            list.removeAllViews();

            for (int i = 0; i < titles.size(); i++) {
                // Inflating against this without attaching gives the item LinearLayout params; it
                // is added to the inner list further down.
                TextView tv = (TextView)LayoutInflater.from(context)
                        .inflate(R.layout.home_msg_list_item, this, false);

                // contents needs at least titles.size() entries, or get(i) throws
                // IndexOutOfBoundsException. The final copies are what the click listener
                // captures.
                final String title = titles.get(i), content = contents.get(i);
                tv.setText(title);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("intent_extra_title", context.getString(R.string.recommend));
                        intent.putExtra("intent_extra_html_title", title);
                        intent.putExtra("intent_extra_html_text", content);
                        intent.setClass(context, HtmlParserActivity.class);
                        context.startActivity(intent);
                    }
                });
                list.addView(tv);
            }
        }
    }

    public void setTitleText(String text) {
        titleText.setText(text);
        hint.setText("暂时没有" + titleText.getText() + "信息");
    }

    /**
     * Listener for the whole title row, kept apart from the item clicks.
     */
    public void setTitleOnClickListener(OnClickListener listener) {
        title.setOnClickListener(listener);
    }
}
