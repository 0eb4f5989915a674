/*
 * Single carousel page: a SimpleDraweeView image with a caption. It remembers the last Uri and
 * click listener it was given, so HomePicNewsViewPager can read a page's content back and copy it
 * into a wraparound copy page.
 */
package cn.edu.evmenex.career.main.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.edu.evmenex.career.R;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * HomePicNewsViewPager的子项，其中包括SimpleDraweeView  + Text
 */
public class HomePicNewsViewPagerItem extends FrameLayout {

    private SimpleDraweeView pic;
    private TextView text;

    /**
     * Stays null until setImageURI is called.
     */
    private Uri uri;
    /**
     * Kept here because View has no public getter for its click listener.
     */
    private OnClickListener listener;

    public HomePicNewsViewPagerItem(Context context) {
        this(context, null);
    }

    public HomePicNewsViewPagerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.home_pic_news_item, this, true);
        pic = (SimpleDraweeView) findViewById(R.id.pic);
        text = (TextView) findViewById(R.id.text);
    }

    public void setImageURI(Uri uri) {
        this.uri = uri;
        pic.setImageURI(uri);
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public Uri getUri() {
        return uri;
    }

    public String getText() {
        // Returns the caption currently on display as a plain string.
        return text.getText().toString();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        super.setOnClickListener(listener);
    }

    public OnClickListener getOnClickListener() {
        return listener;
    }
}
