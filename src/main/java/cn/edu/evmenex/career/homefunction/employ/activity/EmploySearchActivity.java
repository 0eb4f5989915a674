/*
 * Builds a job search form from three text fields and five pick-list views, and when the title
 * bar's search action is tapped it turns the current entries into a URL query string. That string
 * is handed to EmploySearchResultActivity in an Intent extra. The five pick lists come from
 * parallel constant tables: entry i of the title, label and id tables configures choiceViews[i].
 * Within a row, each label is paired with the id at the same position. The query is built only at
 * tap time, so it reflects whatever is entered at that moment.
 */
package cn.edu.evmenex.career.homefunction.employ.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.view.TitleBar;
import cn.edu.evmenex.career.homefunction.employ.view.EmploySearchChoiceView;

public class EmploySearchActivity extends BaseActivity {
    private TitleBar titleBar;
    private EditText editJobName, editComName, editJobLoc;
    private static final int CHOICE_VIEW_NUM = 5;
    /**
     * Filled with one view per table row in onCreate; the entries are null until then.
     */
    private EmploySearchChoiceView choiceViews[] = new EmploySearchChoiceView[CHOICE_VIEW_NUM];
    private static final int[] CHOICE_VIEW_TITLE_IDS = {
            R.string.employ_search_choose1,
            R.string.employ_search_choose2,
            R.string.employ_search_choose3,
            R.string.employ_search_choose4,
            R.string.employ_search_choose5,
    };
    private static final String[] CHOICE_URL_KEY = {
            "zwxz",
            "zwlb",
            "xlyq",
            "dwxzdm",
            "dwhydm"
    };
    private static final String[][] CHOICE_VIEW_CHOICE_STRS = {
            {"全职", "实习"},
            {"公务员", "科学研究人员", "工程技术人员", "农林牧渔业技术人员", "飞机和船舶技术人员",
                    "卫生专业技术人员", "经济业务人员", "金融业务人员", "法律专业人员", "教学人员",
                    "文学艺术工作人员", "体育工作人员", "新闻出版和文化工作人员", "其他专业技术人员", "办事人员和有关人员",
                    "商业和服务业人员", "生产和运输设备操作人员", "军人", "其他人员"},
            {"专科", "本科", "硕士", "博士", "博士后"},
            {"部队", "中央政府", "地方政府", "高等院校", "中初等教育单位", "科研单位", "文化体育卫生机构", "其他事业单位", "国有企业", "外资企业", "民营企业", "社会组织"},
            {"军队", "农、林、牧、渔业", "采矿业", "制造业", "电力、热力、燃气及水生产和供应业", "建筑业", "批发和零售业", "交通运输、仓储和邮政业", "住宿和餐饮业", "信息传输、软件和信息技术服务业"
                    , "金融业", "房地产业", "租赁和商务服务业", "科学研究和技术服务业", "水利、环境和公共设施管理业", "教育", "国际组织", "公共管理、社会保障和社会组织", "文化、体育和娱乐业", "卫生和社会工作", "居民服务、修理和其他服务业"}
    };

    /**
     * This table must have the same row count as CHOICE_VIEW_CHOICE_STRS, and each row must have
     * the same length and order, because labels and ids are paired by position. Rows 0 and 2 reuse
     * the label text as the id. The other rows map labels to codes that are not sorted (row 4
     * starts 21, then 01), so a label's id can only be found by its index.
     */
    private static final String[][] CHOICE_VIEW_CHOICES_IDS = {
            {"全职", "实习"},
            {"10", "11", "13", "17", "18", "19", "21", "22", "23", "24", "25", "26", "27", "29", "31", "49", "60", "80", "90"},
            {"专科", "本科", "硕士", "博士", "博士后"},
            {"10", "21", "22", "311", "312", "32", "33", "34", "41", "42", "43", "50"},
            {"21", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "16", "20", "19", "18", "17", "15"}
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employ_search);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setRightText(getString(R.string.search));
        // The listener reads choiceViews and the edit fields only when tapped, after onCreate has
        // finished assigning them below, so the later assignment order does not matter.
        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder stringBuilder = new StringBuilder();
                // Each choice view index is tied to a fixed query key here, matching the order of
                // CHOICE_URL_KEY (0 zwxz, 1 zwlb, 2 xlyq, 3 dwxzdm, 4 dwhydm), so reordering the
                // tables means editing these indices too. Only the three free-text fields go
                // through Uri.encode, which escapes spaces, ampersands and non-ASCII text so typed
                // input cannot split the query. The string ends with a fixed empty id and pgno=50.
                stringBuilder.append("zwlb=")
                        .append(choiceViews[1].getChoiceId())
                        .append("&zwxz=")
                        .append(choiceViews[0].getChoiceId())
                        .append("&xlyq=")
                        .append(choiceViews[2].getChoiceId())
                        .append("&gzdqmc=")
                        .append(Uri.encode(editJobLoc.getText().toString()))
                        .append("&dwxzdm=")
                        .append(choiceViews[3].getChoiceId())
                        .append("&zwmc=")
                        .append(Uri.encode(editJobName.getText().toString()))
                        .append("&dwmc=")
                        .append(Uri.encode(editComName.getText().toString()))
                        .append("&dwhydm=")
                        .append(choiceViews[4].getChoiceId())
                        .append("&id=&pgno=50");
                Intent intent = new Intent(EmploySearchActivity.this, EmploySearchResultActivity.class);
                // Only the query part is passed; the result screen adds its own base URL in front
                // of it.
                intent.putExtra(EmploySearchResultActivity.EXTRA_SEARCH_URL, stringBuilder.toString());
                startActivity(intent);
            }
        });

        LinearLayout root = (LinearLayout) findViewById(R.id.root);
        // Views are created in code and appended to root in index order, so their on-screen order
        // follows the tables.
        for (int i = 0; i < CHOICE_VIEW_NUM; i++) {
            choiceViews[i] = new EmploySearchChoiceView(this);
            choiceViews[i]
                    .setTitle(getString(CHOICE_VIEW_TITLE_IDS[i]))
                    .setDialogList(CHOICE_VIEW_CHOICE_STRS[i], CHOICE_VIEW_CHOICES_IDS[i]);
            root.addView(choiceViews[i]);
        }

        editJobName = (EditText) findViewById(R.id.edit_job_name);
        editComName = (EditText) findViewById(R.id.edit_com_name);
        editJobLoc = (EditText) findViewById(R.id.edit_job_location);
    }

}
