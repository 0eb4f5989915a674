/*
 * A labelled picker: it shows a title, a prompt line and a revoke control, and tapping the choose
 * control opens a list dialog built from caller-supplied display strings and their matching ids.
 * Picking an item stores its id, shows its text in blue and reveals revoke, while revoke restores
 * the gray prompt and an empty id. setDialogList must be called with non-empty arrays before the
 * dialog can open, and getChoiceId returns "" whenever nothing is chosen.
 */
package cn.edu.evmenex.career.homefunction.employ.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.evmenex.career.R;

public class EmploySearchChoiceView extends LinearLayout implements View.OnClickListener{
    //标题和选择
    private TextView title, toChoose, choice;
    //撤销
    private TextView revoke;

    //选择界面的选择项
    private String[] idList;
    /**
     * Parallel to idList: the text shown at index i belongs to the id at the same index.
     */
    private String[] strList;
    /**
     * Stays "" until a dialog item is picked and goes back to "" on revoke, so callers can test
     * for "" to mean no choice.
     */
    private String choiceId = "";//选中的id
    private String titleStr = "";//标题

    public EmploySearchChoiceView(Context context) {
        this(context, null);
    }

    public EmploySearchChoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmploySearchChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.employ_search_choice_view, this, true);
        title = (TextView)findViewById(R.id.title);
        toChoose = (TextView)findViewById(R.id.choose);
        choice = (TextView)findViewById(R.id.choice);
        revoke = (TextView)findViewById(R.id.revoke);

        revoke.setOnClickListener(this);
        toChoose.setOnClickListener(this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmploySearchChoiceView, defStyleAttr, 0);
        //标题
        titleStr = typedArray.getString(R.styleable.EmploySearchChoiceView_title);
        choice.setText("请选择" + titleStr);
        choice.setTextColor(getResources().getColor(R.color.app_darkest_gray));
        title.setText(titleStr);

        typedArray.recycle();
    }

    @Override
    public void onClick(View v) {
        // Puts the view back into the same state the constructor leaves it in.
        if(v == revoke) {//撤销选择
            choice.setText("请选择" + titleStr);
            choice.setTextColor(getResources().getColor(R.color.app_darkest_gray));
            choiceId = "";
            revoke.setVisibility(View.GONE);
        }
        else if (v == toChoose){//选择
            // With either array null or empty the tap does nothing, so no dialog can open before
            // setDialogList supplies data.
            if (strList != null && strList.length > 0 && idList != null && idList.length > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(titleStr)
                        .setItems(strList, new DialogInterface.OnClickListener() {//设置列表内容及相应监听
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row in strList and is reused to index
                                // idList, e.g. which 2 stores ids[2] and shows strs[2], so both
                                // arrays must be aligned.
                                choiceId = idList[which];
                                choice.setText(strList[which]);
                                choice.setTextColor(getResources().getColor(R.color.app_light_blue));
                                revoke.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);//点击空白不使对话框消失

                dialog.show();
            }
        }
    }

    /**
     * 获取当前该选择列表的选择的id
     * @return
     */
    public String getChoiceId() {
        return choiceId;
    }

    /**
     * 设置该选择列表的标题
     * @param title
     * @return
     */
    public EmploySearchChoiceView setTitle(String title) {
        // Only the prompt and title text are reset; choiceId and revoke visibility keep their
        // current values.
        this.titleStr = title;
        choice.setText("请选择" + titleStr);
        choice.setTextColor(getResources().getColor(R.color.app_darkest_gray));
        this.title.setText(titleStr);
        // Returns this so setTitle and setDialogList can be chained.
        return this;
    }

    /**
     * 设置该选择列表的选择项
     * @param strs 显示的内容
     * @param ids
     * @return
     */
    public EmploySearchChoiceView setDialogList(String[] strs, String[] ids) {
        // The arrays are kept by reference and read at each tap, so later changes to them show up
        // the next time the dialog opens.
        this.strList = strs;
        this.idList = ids;
        return this;
    }

}
