/*
 * Title bar view that inflates a layout holding a back button, a title, a right image, a right
 * text and a search box. The back button finishes the hosting Activity, so the view must be
 * created with an Activity as its context. setRightImgId and setRightText make their views visible
 * when called. setSearchBox shows the search box either as a focused input or as a tap target that
 * opens the search screen. The title comes from an XML attribute or from setTitle.
 */
package cn.edu.evmenex.career.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.evmenex.career.R;

public class TitleBar extends RelativeLayout {
    private LinearLayout back;
    private TextView title;
    private ImageView rightImg;
    private TextView rightText;
    private SearchBoxEditText searchBox;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        this.back = (LinearLayout) findViewById(R.id.back);
        // The captured context is cast to Activity on click. A non-Activity context would throw
        // ClassCastException there.
        this.back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
        this.title = (TextView) findViewById(R.id.title);
        this.rightImg = (ImageView) findViewById(R.id.right_img);
        this.rightText = (TextView) findViewById(R.id.right_text);
        this.searchBox = (SearchBoxEditText) findViewById(R.id.search_box);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TitleBar, defStyleAttr, 0);
        String title = a.getString(R.styleable.TitleBar_title);
        // An empty or missing attribute keeps whatever title text the layout defines.
        if(!TextUtils.isEmpty(title)) this.title.setText(title);
        a.recycle();
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Setting an image also makes it visible, so callers need no separate visibility call.
     */
    public void setRightImgId(int resId) {
        this.rightImg.setImageResource(resId);
        this.rightImg.setVisibility(VISIBLE);
    }

    public String getRightText() {
        return rightText.getText().toString();
    }

    /**
     * Like the image, the text becomes visible as soon as it is set.
     */
    public void setRightText(String text) {
        this.rightText.setText(text);
        this.rightText.setVisibility(VISIBLE);
    }

    public ImageView getRightImg() {
        return rightImg;
    }

    public void setRightImgOnClickListener(OnClickListener l) {
        this.rightImg.setOnClickListener(l);
    }

    public void setRightTextOnClickListener(OnClickListener l) {
        this.rightText.setOnClickListener(l);
    }

    /**
     * true gives a focused, editable box for typing in place. false puts the box in jump mode,
     * where a tap opens SearchActivity instead. Either way the box stays visible afterwards.
     */
    public void setSearchBox(boolean toSearch) {
        this.searchBox.setVisibility(VISIBLE);
        if(toSearch) {
            this.searchBox.setFocusable();
        } else {
            this.searchBox.setOnClickJump(true);
        }
    }

    public SearchBoxEditText getSearchBox(){
        return searchBox;
    }

    public String getSearchBoxText() {
        return this.searchBox.getText();
    }

    public void setBackVisibility(boolean visibility) {
        // GONE rather than INVISIBLE, so a hidden back button takes up no space in the bar.
        this.back.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
