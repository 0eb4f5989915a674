/*
 * Drives the employ screens end to end after a login: each test opens the job centre from cell 0
 * of the home grid, waits for lists to load, clicks rows and buttons, and checks what the app
 * shows or starts. The static helpers are shared with other tests. openEmploy and list locate the
 * job centre and a fragment's list. titles and texts read the rows' texts. portal fetches what the
 * portal stores, so a test can check what a click wrote there. Lists load asynchronously, so tests
 * wait on a list's count or a dialog before reading.
 */
package cn.edu.evmenex.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.edu.evmenex.career.homefunction.employ.activity.EmployActivity;
import cn.edu.evmenex.career.homefunction.employ.activity.EmployDetailActivity;
import cn.edu.evmenex.career.homefunction.employ.activity.EmploySearchActivity;
import cn.edu.evmenex.career.homefunction.employ.activity.EmploySearchResultActivity;
import cn.edu.evmenex.career.homefunction.employ.fragment.FullTimeFragment;
import cn.edu.evmenex.career.homefunction.employ.fragment.InternFragment;
import cn.edu.evmenex.career.main.activity.SearchActivity;

/** The employ centre, a job's detail, job search and keyword search. */
public class EmployTest extends AppTest {

    /**
     * The full-time titles in the order the list shows them. Their size, eight, is also the row
     * count that assertReadMarks and the rebuilt page wait for.
     */
    private static final List<String> FULL_TIME = Arrays.asList("Java开发工程师", "新媒体编辑", "高中数学教师",
            "客户经理", "汽车电子工程师", "城市规划师", "生产管理培训生", "软件测试工程师");

    @Test
    public void employCentreListsJobsByTypeSwitchesTabsMarksReadAndRefreshes() throws Exception {
        Activity main = AppDriver.login("zhangsan", "zs123456");
        EmployActivity employ = openEmploy(main);
        ListView full = list(employ, FullTimeFragment.class);
        ListView intern = list(employ, InternFragment.class);
        // Each fragment loads its own list, so the wait needs rows in both before either is
        // compared.
        AppDriver.waitFor("both lists", () -> full.getCount() > 0 && intern.getCount() > 0);
        assertEquals(FULL_TIME, titles(full));
        assertEquals(Arrays.asList("风险管理实习生", "Android开发实习生", "视频剪辑实习生", "研究助理"), titles(intern));

        ViewPager pager = (ViewPager) employ.findViewById(R.id.view_pager);
        // Clicking btn2, btn3 and btn1 in turn must move the pager to page (i + 1) % 3: i = 0
        // gives page 1, i = 1 gives page 2, and i = 2 wraps to page 0.
        int[] tabs = {R.id.btn2, R.id.btn3, R.id.btn1};
        for (int i = 0; i < tabs.length; i++) {
            employ.findViewById(tabs[i]).performClick();
            // The settle lets the page change and its callbacks run before the current item is
            // read.
            AppDriver.settle(100);
            assertEquals((i + 1) % 3, pager.getCurrentItem());
        }
        // This is the reverse direction: moving the pager by code must check the radio button that
        // matches the page.
        pager.setCurrentItem(1);
        AppDriver.settle(100);
        assertTrue(((RadioButton) employ.findViewById(R.id.btn2)).isChecked());
        pager.setCurrentItem(0);
        AppDriver.settle(100);
        assertTrue(((RadioButton) employ.findViewById(R.id.btn1)).isChecked());

        ListView shown = list(employ, FullTimeFragment.class); // the page was rebuilt when it came back
        // The rebuilt page loads its list again, so the wait is for all eight rows before row 1 is
        // clicked.
        AppDriver.waitFor("the list", () -> shown.getCount() == FULL_TIME.size());
        // Row 1 is the second full-time job. Its click starts the detail screen with that job's id
        // as an extra, and it marks the row as read.
        shown.performItemClick(AppDriver.row(shown, 1), 1, 1);
        Intent detail = shadowOf(employ).getNextStartedActivity();
        assertEquals(EmployDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ZP1010", detail.getStringExtra("extra_employ_id"));
        // Only row 1 may show the read colour; every other row keeps the title colour.
        assertReadMarks(shown, 1);

        // Finishing and reopening the centre builds new fragments and lists, so a read mark that
        // is still there was kept outside the old views.
        employ.finish();
        employ = openEmploy(main);
        ListView reopened = list(employ, FullTimeFragment.class);
        assertReadMarks(reopened, 1);

        // a pull on the list: the spinner turns until the reloaded list has come
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) reopened.getParent();
        // The drag starts near the top of the layout and moves down in 30-pixel steps to y = 600.
        // That is well past the layout's trigger distance, so the release starts a refresh.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(refresh.isRefreshing());
        // the spinner's animation, which Robolectric does not draw, ends by calling the layout's listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The wait ends when the app turns the spinner off. The reloaded list must then hold the
        // same titles, and row 1's read mark must survive the reload.
        AppDriver.waitFor("the reloaded list", () -> !refresh.isRefreshing());
        assertEquals(FULL_TIME, titles(reopened));
        assertReadMarks(reopened, 1);
    }

    @Test
    public void jobDetailCollectsWithALabelDiscollectsAndDeliversAChosenResume() throws IOException {
        Activity main = AppDriver.login("zhangsan", "zs123456");
        EmployActivity employ = openEmploy(main);
        ListView full = list(employ, FullTimeFragment.class);
        AppDriver.waitFor("the full-time list", () -> full.getCount() > 0);
        // Row 0 opens the detail screen, whose web view must load the show page for job ZP1001.
        // Only the URL's start, up to the size parameter, is compared.
        full.performItemClick(AppDriver.row(full, 0), 0, 0);
        EmployDetailActivity detail = (EmployDetailActivity) AppDriver.follow(employ);
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith("http://jobs-portal.example/xsglxt/f/jyxt/anony/showZwxxForApp?zpxxid=ZP1001&size="));

        ImageView star = (ImageView) detail.findViewById(R.id.right_img);
        // The collect drawable means the job is not collected yet. The drawable is identified by
        // the resource id it was created from.
        assertEquals(R.drawable.collect, shadowOf(star.getDrawable()).getCreatedFromResId());
        // Clicking an uncollected star opens a popup of labels rather than collecting at once. The
        // popup is read through the application's shadow.
        star.performClick();
        PopupWindow labels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView labelList = (ListView) labels.getContentView().findViewById(R.id.popup_listview);
        assertEquals(Arrays.asList("待会看", "感兴趣", "很喜欢"), texts(labelList, R.id.pop_menu_text));
        // Choosing label 1 closes the popup and collects the job with that label, and the star
        // turns to discollect. The portal's collection list must then hold the job, its title and
        // the chosen label.
        labelList.performItemClick(AppDriver.row(labelList, 1), 1, 1);
        assertFalse(labels.isShowing());
        AppDriver.waitForToast("收藏成功!");
        assertEquals(R.drawable.discollect, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertTrue(portal("jy_zp_scj/queryScList").contains("\"zpxxid\":\"ZP1001\",\"bt\":\"Java开发工程师\",\"bq\":\"感兴趣\""));

        // A second click on a collected star removes the job directly, with no popup, and the
        // portal's list no longer names it.
        star.performClick();
        AppDriver.waitForToast("取消收藏成功!");
        assertEquals(R.drawable.collect, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertFalse(portal("jy_zp_scj/queryScList").contains("ZP1001"));

        // Delivering asks for a resume in a list dialog whose first item is the default resume.
        // Picking it delivers the resume and shows the success toast.
        detail.findViewById(R.id.deliver_resume).performClick();
        AlertDialog resumes = AppDriver.waitForDialog();
        assertEquals(Arrays.asList("[默认]软件开发方向简历", "实习求职简历"), texts(resumes.getListView(), android.R.id.text1));
        resumes.getListView().performItemClick(AppDriver.row(resumes.getListView(), 0), 0, 0);
        AppDriver.waitForToast("投递成功");
    }

    @Test
    public void jobSearchSendsChoicesAndWordsAndOpensAResult() {
        Activity main = AppDriver.login("zhangsan", "zs123456");
        EmployActivity employ = openEmploy(main);
        employ.findViewById(R.id.right_text).performClick();
        EmploySearchActivity search = (EmploySearchActivity) AppDriver.follow(employ);
        ViewGroup root = (ViewGroup) search.findViewById(R.id.root);
        List<View> rows = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // The root's first three children are skipped. Each child after them is a choice row with
        // a title, a choose button, the chosen text and a revoke button.
        for (int i = 3; i < root.getChildCount(); i++) {
            rows.add(root.getChildAt(i));
            names.add(((TextView) root.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("职位性质", "职位类别", "学历要求", "单位性质", "单位行业"), names);

        choose(rows.get(0), "实习");
        choose(rows.get(2), "本科");
        // Revoking row 0 restores its prompt and hides the button. Only the education choice and
        // the three typed words are then left for the search.
        rows.get(0).findViewById(R.id.revoke).performClick();
        assertEquals("请选择职位性质", ((TextView) rows.get(0).findViewById(R.id.choice)).getText().toString());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.revoke).getVisibility());
        ((EditText) search.findViewById(R.id.edit_job_name)).setText("开发");
        ((EditText) search.findViewById(R.id.edit_com_name)).setText("星辰");
        ((EditText) search.findViewById(R.id.edit_job_location)).setText("北京");

        // Submitting opens the results screen. Only the two jobs that match the remaining choice
        // and the words are expected, in that order.
        search.findViewById(R.id.right_text).performClick();
        EmploySearchResultActivity results = (EmploySearchResultActivity) AppDriver.follow(search);
        ListView list = (ListView) results.findViewById(R.id.list);
        AppDriver.waitFor("the results", () -> list.getCount() > 0);
        assertEquals(Arrays.asList("Java开发工程师", "Android开发实习生"), titles(list));
        // Row 1 opens the detail for ZP1002. It is loaded from the details page, not the show page
        // that the job centre's rows use.
        list.performItemClick(AppDriver.row(list, 1), 1, 1);
        assertDetailPage(results, "ZP1002");
    }

    @Test
    public void keywordSearchRefusesAnEmptyKeywordAndListsMatchingJobs() {
        Activity main = AppDriver.login("zhangsan", "zs123456");
        main.findViewById(R.id.edit_text).performClick();
        SearchActivity search = (SearchActivity) AppDriver.follow(main);
        ListView list = (ListView) search.findViewById(R.id.list);
        TextView hint = (TextView) search.findViewById(R.id.hint);
        EditText box = (EditText) search.findViewById(R.id.title_bar).findViewById(R.id.edit_text);

        // An empty box is refused at once with a toast, so no wait is needed before the toast is
        // read.
        search.findViewById(R.id.right_text).performClick();
        assertEquals("请输入搜索信息", ShadowToast.getTextOfLatestToast());
        // A keyword that matches no job shows the hint with its text and leaves the list empty.
        box.setText("宇航员");
        search.findViewById(R.id.right_text).performClick();
        AppDriver.waitFor("the empty answer", () -> hint.getVisibility() == View.VISIBLE);
        assertEquals("暂时没有搜索信息", hint.getText().toString());
        assertEquals(0, list.getCount());

        // A matching keyword hides the hint again and lists the three titles that contain it. Row
        // 0 then opens the detail for ZP1004.
        box.setText("实习生");
        search.findViewById(R.id.right_text).performClick();
        AppDriver.waitFor("the results", () -> list.getCount() > 0);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(Arrays.asList("风险管理实习生", "Android开发实习生", "视频剪辑实习生"), titles(list));
        list.performItemClick(AppDriver.row(list, 0), 0, 0);
        assertDetailPage(search, "ZP1004");
    }

    /**
     * Clicks cell 0 of the home screen's function grid and returns the activity the click started,
     * cast to the job centre.
     */
    static EmployActivity openEmploy(Activity main) {
        GridView grid = (GridView) main.findViewById(R.id.gview);
        grid.performItemClick(AppDriver.row(grid, 0), 0, 0);
        return (EmployActivity) AppDriver.follow(main);
    }

    /**
     * Returns the ListView inside the centre's current fragment of the given type. The short
     * settle lets the pager attach its fragments first, and a missing fragment fails the test with
     * the fragment's class name.
     */
    static ListView list(EmployActivity employ, Class<? extends Fragment> type) {
        AppDriver.settle(100);
        for (Fragment f : employ.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (ListView) f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static List<String> titles(ListView list) {
        return texts(list, R.id.employ_info);
    }

    /**
     * For each row, collects the text of the first id in ids that resolves to a TextView. A row
     * where none does adds nothing, so the result can be shorter than the list's count. Several
     * ids let one call read rows laid out in different ways.
     */
    static List<String> texts(ListView list, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = AppDriver.row(list, i);
            for (int id : ids) {
                if (row.findViewById(id) instanceof TextView) {
                    texts.add(((TextView) row.findViewById(id)).getText().toString());
                    break;
                }
            }
        }
        return texts;
    }

    /**
     * Waits for the full eight rows, then checks that only the row at position read has the read
     * colour. Each title's current colour is compared with the resolved colour resource, and a
     * failure message names the title.
     */
    private static void assertReadMarks(ListView list, int read) {
        AppDriver.waitFor("the list", () -> list.getCount() == FULL_TIME.size());
        for (int i = 0; i < list.getCount(); i++) {
            TextView title = (TextView) AppDriver.row(list, i).findViewById(R.id.employ_info);
            int color = list.getResources().getColor(i == read ? R.color.employ_read_text : R.color.employ_title_text);
            assertEquals(title.getText() + " read mark", color, title.getCurrentTextColor());
        }
    }

    /**
     * Opens the row's choice dialog and clicks the item with the given text, then checks that the
     * row shows it with its revoke button visible. The item must be in the dialog's list, because
     * its position comes from indexOf.
     */
    private static void choose(View choiceRow, String item) {
        choiceRow.findViewById(R.id.choose).performClick();
        AlertDialog dialog = AppDriver.waitForDialog();
        ListView items = dialog.getListView();
        int position = texts(items, android.R.id.text1).indexOf(item);
        items.performItemClick(AppDriver.row(items, position), position, position);
        assertEquals(item, ((TextView) choiceRow.findViewById(R.id.choice)).getText().toString());
        assertEquals(View.VISIBLE, choiceRow.findViewById(R.id.revoke).getVisibility());
    }

    /**
     * Follows the activity the click started and checks that its web view loads the details page
     * for the given job id.
     */
    private static void assertDetailPage(Activity from, String zpxxid) {
        EmployDetailActivity detail = (EmployDetailActivity) AppDriver.follow(from);
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl().startsWith(
                "http://jobs-portal.example/xsglxt/f/jyxt/anony/detailsByZpxxidForApp?zpxxid=" + zpxxid + "&size="));
    }

    /** The stand-in's answer to a call with the session cookie. */
    static String portal(String call) throws IOException {
        // Appends the call to the portal's base path, fetches it with the session, and decodes the
        // answer as UTF-8 so tests can search the JSON text.
        return new String(AppDriver.fetch("https://jobs.example/xsglxt/b/jyxt/" + call), StandardCharsets.UTF_8);
    }
}
