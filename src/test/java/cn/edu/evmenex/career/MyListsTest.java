/*
 * Drives the app through its side drawer to check three personal lists: unit and position
 * subscriptions, collected jobs and alumni, plus the portal's refusal when nobody is logged in.
 * Each test logs in through AppDriver and opens a list with drawerRow, which clicks a drawer row
 * and follows the activity it starts. It then waits for the list to load asynchronously before
 * asserting on the rows' visible texts. The subscription and collection tests first create an
 * entry, through the portal or the job detail page, so the list has a known row to click,
 * long-press and remove.
 */
package cn.edu.evmenex.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.edu.evmenex.career.homefunction.employ.activity.EmployActivity;
import cn.edu.evmenex.career.homefunction.employ.activity.EmployDetailActivity;
import cn.edu.evmenex.career.homefunction.employ.fragment.FullTimeFragment;
import cn.edu.evmenex.career.main.activity.StartActivity;
import cn.edu.evmenex.career.setting.activity.MyCollectionActivity;
import cn.edu.evmenex.career.setting.activity.MySubscribeActivity;
import cn.edu.evmenex.career.setting.view.MySubscribeExpandableListView;

/** The drawer's subscriptions, collections and alumni. */
public class MyListsTest extends AppTest {

    @Test
    public void mySubscriptionsListUnitsAndPositionsOpenAUnitAndUnsubscribeOnLongPress() throws Exception {
        Activity main = AppDriver.login("zhangsan", "zs123456");
        // Saves the subscription to unit DW03 straight through the portal before the list is
        // opened, so the list loaded afterwards must contain that unit; the exact JSON reply shows
        // the save succeeded.
        assertEquals("{\"message\":\"订阅成功!\"}", EmployTest.portal("jy_zp_dyj/saveDy?dwdm=DW03"));
        MySubscribeActivity subscribe = (MySubscribeActivity) drawerRow(main, 0);
        ListView list = (ListView) subscribe.findViewById(R.id.list);
        AppDriver.waitFor("the subscriptions", () -> texts(list).contains("蓝海汽车制造有限公司"));
        List<String> texts = texts(list);
        // Checks order and content together: the units header comes before the unit, the unit
        // before the positions header, and that header before the position. Some row must also
        // show a subscription time exactly ten days before today.
        assertTrue(texts.toString(), texts.indexOf("订阅的单位") < texts.indexOf("蓝海汽车制造有限公司")
                && texts.indexOf("蓝海汽车制造有限公司") < texts.indexOf("订阅的职位")
                && texts.indexOf("订阅的职位") < texts.indexOf("工程技术人员")
                && texts.contains("订阅时间: " + LocalDate.now().minusDays(10)));

        titled(list, "蓝海汽车制造有限公司").performClick();
        Activity unit = AppDriver.follow(subscribe);
        assertEquals("单位详情", ((TextView) unit.findViewById(R.id.title)).getText().toString());
        // The unit page's URL must carry unit code DW03 and the current year, and continue with a
        // size parameter whose value is not checked.
        assertTrue(shadowOf((WebView) unit.findViewById(R.id.webview)).getLastLoadedUrl().startsWith(
                "http://jobs.example/xsglxt/f/jyxt/anony/zpxxAppDetail?dwdm=DW03&zpnf=" + LocalDate.now().getYear() + "&size="));

        // a unit's row view that the list reuses for a position keeps none of the unit's actions
        ExpandableListAdapter adapter = ((ExpandableListView) list).getExpandableListAdapter();
        // Passing the view built for group 0 as the convertView for group 1 makes the adapter
        // reuse a unit row for a position, so it must clear the click and long-click listeners it
        // set for the unit.
        View reused = adapter.getChildView(1, 0, false, adapter.getChildView(0, 0, false, null, list), list);
        assertNull(shadowOf(reused).getOnClickListener());
        assertNull(shadowOf(reused).getOnLongClickListener());

        // Removes only the unit; the position subscription must survive the refresh.
        unsubscribe(list, "蓝海汽车制造有限公司");
        AppDriver.waitFor("the list without the unit", () -> !texts(list).contains("蓝海汽车制造有限公司"));
        assertTrue(texts(list).contains("工程技术人员"));
        // a position row has no unit actions, whichever row view the list gives it
        assertFalse(titled(list, "工程技术人员").performLongClick());
        // performClick and performLongClick return false when no listener is attached, so false
        // here means the position row has no handlers; the next line confirms no activity was
        // started.
        assertFalse(titled(list, "工程技术人员").performClick());
        assertEquals(null, shadowOf(subscribe).peekNextStartedActivity());

        // wangwu's only subscription removed, the list lays out with no rows under its hint
        main = AppDriver.login("wangwu", "ww123456");
        // DW03 is wangwu's only subscription, so unsubscribing it empties both groups.
        assertEquals("{\"message\":\"订阅成功!\"}", EmployTest.portal("jy_zp_dyj/saveDy?dwdm=DW03"));
        MySubscribeActivity emptied = (MySubscribeActivity) drawerRow(main, 0);
        ListView rows = (ListView) emptied.findViewById(R.id.list);
        AppDriver.waitFor("the subscription", () -> texts(rows).contains("蓝海汽车制造有限公司"));
        unsubscribe(rows, "蓝海汽车制造有限公司");
        TextView hint = (TextView) emptied.findViewById(R.id.hint);
        AppDriver.waitFor("the hint", () -> hint.getVisibility() == View.VISIBLE);
        assertEquals("暂时没有套磁订阅信息", hint.getText().toString());
        // With no subscriptions, the two group headers are still laid out, with nothing under
        // them.
        assertEquals(Arrays.asList("订阅的单位", "订阅的职位"), texts(rows));

        // built in code rather than inflated, the list sets itself up all the same
        MySubscribeExpandableListView built = new MySubscribeExpandableListView(emptied);
        // Constructed with only a context, the view still needs refreshData to give its adapter
        // the two groups.
        built.refreshData();
        assertEquals(2, built.getExpandableListAdapter().getGroupCount());
    }

    /**
     * Long-presses the unit's row, checks that the confirmation names the unit, accepts it and
     * waits for the success toast. Callers must still wait for the list itself to refresh.
     */
    private static void unsubscribe(ListView list, String unit) {
        titled(list, unit).performLongClick();
        AlertDialog confirm = AppDriver.waitForDialog();
        assertEquals("是否要取消订阅" + unit, shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitForToast("取消订阅成功!");
    }

    @Test
    public void myCollectionsOpenTheJobAndRemoveItOnLongPressSoItsPageOffersCollectingAgain() {
        Activity main = AppDriver.login("zhangsan", "zs123456");
        EmployActivity employ = EmployTest.openEmploy(main);
        ListView jobs = EmployTest.list(employ, FullTimeFragment.class);
        AppDriver.waitFor("the full-time list", () -> jobs.getCount() > 0);
        // The position is kept so the same job can be reopened later from the still-open full-time
        // list.
        int position = EmployTest.titles(jobs).indexOf("汽车电子工程师");
        EmployDetailActivity detail = openJob(employ, jobs, position);
        // The collect drawable marks a job not yet collected; after collecting, the star shows
        // discollect.
        assertEquals(R.drawable.collect, star(detail));
        collect(detail);

        MyCollectionActivity collections = (MyCollectionActivity) drawerRow(main, 1);
        ListView list = (ListView) collections.findViewById(R.id.list);
        AppDriver.waitFor("the collection", () -> EmployTest.texts(list, R.id.title).contains("汽车电子工程师"));
        int row = EmployTest.texts(list, R.id.title).indexOf("汽车电子工程师");
        // The time text only has to start with today's date, so anything after the date is not
        // checked.
        assertTrue(EmployTest.texts(list, R.id.time).get(row).startsWith("收藏时间: " + LocalDate.now()));
        list.performItemClick(AppDriver.row(list, row), row, row);
        Intent job = shadowOf(collections).peekNextStartedActivity();
        // Clicking the collected row starts the detail page for job ZP1005, which shows the job as
        // collected.
        assertEquals("ZP1005", job.getStringExtra("extra_employ_id"));
        assertEquals(R.drawable.discollect, star((EmployDetailActivity) AppDriver.follow(collections)));

        // Calls the row's long-click listener directly, with the row view and its position.
        list.getOnItemLongClickListener().onItemLongClick(list, AppDriver.row(list, row), row, row);
        AlertDialog confirm = AppDriver.waitForDialog();
        assertEquals("是否要取消收藏?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitForToast("取消收藏成功!");
        AppDriver.waitFor("the list without it", () -> !EmployTest.texts(list, R.id.title).contains("汽车电子工程师"));

        // After removal from the list, the same job's page offers collecting again. Once
        // collected, a second star click removes it directly with a toast and no label popup.
        detail = openJob(employ, jobs, position);
        assertEquals(R.drawable.collect, star(detail));
        collect(detail);
        detail.findViewById(R.id.right_img).performClick();
        AppDriver.waitForToast("取消收藏成功!");
    }

    @Test
    public void myAlumniListsTheStudentsAlumni() {
        Activity main = AppDriver.login("zhangsan", "zs123456");
        // Drawer row 4 opens the alumni list.
        Activity alumni = drawerRow(main, 4);
        ListView list = (ListView) alumni.findViewById(R.id.list);
        AppDriver.waitFor("the alumni", () -> list.getCount() > 0);
        List<String> rows = EmployTest.titles(list);
        // Exactly two alumni must be listed, each row naming the person and their employer.
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("赵一") && rows.get(0).contains("星辰软件有限公司"));
        assertTrue(rows.get(1), rows.get(1).contains("钱二") && rows.get(1).contains("城市规划研究院"));
        assertEquals("我的校友", ((TextView) alumni.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void personalListsOfALoggedOutUserShowThePortalsRefusal() {
        // Started without login, the app reaches the main screen and the portal rejects each list
        // request.
        Activity start = AppDriver.launch(StartActivity.class, new Intent());
        Activity main = AppDriver.follow(start);
        Activity collections = drawerRow(main, 1);
        AppDriver.waitForToast("获取我的收藏失败,Error:{\"message\":\"未登录\"}");
        assertEquals(0, ((ListView) collections.findViewById(R.id.list)).getCount());
        // A refused load leaves the list empty and the hint hidden, unlike the emptied
        // subscription list, whose hint is shown.
        assertEquals(View.GONE, collections.findViewById(R.id.hint).getVisibility());
        drawerRow(main, 0);
        AppDriver.waitForToast("获取套磁订阅失败,Error:{\"message\":\"未登录\"}");
    }

    private static Activity drawerRow(Activity main, int position) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ListView rows = (ListView) main.findViewById(R.id.home_left_menu).findViewById(R.id.list);
        rows.performItemClick(AppDriver.row(rows, position), position, position);
        return AppDriver.follow(main);
    }

    private static List<String> texts(ListView list) {
        // Row 0 is requested for its effect before the texts are read; the returned view is
        // discarded.
        AppDriver.row(list, 0);
        return AppDriver.visibleTexts(list);
    }

    /**
     * Scans only the list's current child views and compares each row's title view exactly. Rows
     * without a title view are skipped, and a missing title fails the test with an AssertionError.
     */
    private static View titled(ListView list, String title) {
        AppDriver.row(list, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (text != null && text.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static EmployDetailActivity openJob(EmployActivity employ, ListView jobs, int position) {
        jobs.performItemClick(AppDriver.row(jobs, position), position, position);
        return (EmployDetailActivity) AppDriver.follow(employ);
    }

    private static int star(EmployDetailActivity detail) {
        // Returns the resource id the star drawable was created from, so tests can compare it with
        // R.drawable.collect or discollect.
        return shadowOf(((ImageView) detail.findViewById(R.id.right_img)).getDrawable()).getCreatedFromResId();
    }

    private static void collect(EmployDetailActivity detail) {
        // On a job not yet collected, the star click opens a popup of labels; picking item 2 saves
        // the collection, after which the star must switch to discollect.
        detail.findViewById(R.id.right_img).performClick();
        PopupWindow labels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) labels.getContentView().findViewById(R.id.popup_listview);
        items.performItemClick(AppDriver.row(items, 2), 2, 2);
        AppDriver.waitForToast("收藏成功!");
        assertEquals(R.drawable.discollect, star(detail));
    }
}
