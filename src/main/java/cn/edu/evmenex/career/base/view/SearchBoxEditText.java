/*
 * Search field view that inflates its own layout into this frame and reads three XML attributes:
 * tap-to-open-search mode, centred hint and hint text. In jump mode the inner edit text cannot
 * take focus, and a tap on the field or on the frame starts SearchActivity. Otherwise it works as
 * a normal text input. Callers read the typed text through getText or reach the inner EditText
 * directly.
 */
package cn.edu.evmenex.career.base.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.main.activity.SearchActivity;

public class SearchBoxEditText extends FrameLayout {
    protected Context mContext;
    protected EditText editText;
    private boolean onClickJump;

    public SearchBoxEditText(Context context) {
        this(context, null);
    }

    public SearchBoxEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBoxEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.search_box, this, true);
        // The lookup succeeds because inflate with attachToRoot true has already added the
        // layout's views as children of this frame.
        editText = (EditText) findViewById(R.id.edit_text);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SearchBoxEditText, defStyle, 0);
        setOnClickJump(a.getBoolean(R.styleable.SearchBoxEditText_onClickJump, false));
        setHintCenter(a.getBoolean(R.styleable.SearchBoxEditText_hintCenter, false));
        // The hint is set only when the attribute is non-empty, so the hint from the inflated
        // layout stays otherwise.
        if(!TextUtils.isEmpty(a.getString(R.styleable.SearchBoxEditText_hintText))) {
            editText.setHint(a.getString(R.styleable.SearchBoxEditText_hintText));
        }
        // Recycled only after all three attributes have been read.
        a.recycle();
    }

    public void setOnClickJump(boolean onClickJump) {
        this.onClickJump = onClickJump;
        // Passing false only stores the flag. It does not restore focus or remove listeners set by
        // an earlier true.
        if(onClickJump) {
            // Without focus no keyboard opens, so a tap reaches the click listener.
            editText.setFocusable(false);
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SearchActivity.class);
                    mContext.startActivity(intent);
                }
            });
            // The frame gets the same listener so taps outside the edit text but inside this view
            // also open the search screen.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, SearchActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public void setHintText(String hint) {
        this.editText.setHint(hint);
    }

    public void setHintCenter(boolean hintCenter) {
        if(hintCenter) {
            ((LinearLayout)findViewById(R.id.search_box_root)).setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams params = editText.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            editText.setLayoutParams(params);
        }
    }

    public void setFocusable() {
        // Both focus flags are needed so the field accepts touch input again after jump mode
        // cleared them.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public String getText() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }
}
