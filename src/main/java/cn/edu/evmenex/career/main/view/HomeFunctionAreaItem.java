/*
 * A vertical, centered cell that inflates its icon-and-label layout into itself and offers setters
 * for the image and the text.
 */
package cn.edu.evmenex.career.main.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.evmenex.career.R;

/**
 * HomeFunctionArea的格子，图标在上文字在下
 */
public class HomeFunctionAreaItem extends LinearLayout {

    private ImageView image;
    private TextView text;

    /**
     * This is the only constructor and it takes just a Context, so the item is created in code;
     * XML inflation needs a constructor that takes an AttributeSet.
     */
    public HomeFunctionAreaItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.home_function_area_item, this, true);
        image = (ImageView) findViewById(R.id.image);
        text = (TextView) findViewById(R.id.text);
    }

    public void setImageResource(int resId) {
        image.setImageResource(resId);
    }

    public void setText(String text) {
        this.text.setText(text);
    }
}
