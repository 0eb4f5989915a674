/*
 * Checks the meeting calendar on the home screen and in the job centre, the follow, remind, book
 * and share actions on each meeting row, a meeting's detail, and the followed-meetings screen.
 * todays waits for today's three seeded meetings. expand opens a row's action bar and reads the
 * row again after the redraw. Calendar cells carry their ISO date as tag and are activated on days
 * with a meeting, so marked and seedDays compare sorted sets of tags. Reminders go to
 * CalendarProvider, which records every insert so a test can check the rows the app wrote.
 */
package cn.edu.evmenex.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.edu.evmenex.career.homefunction.employ.activity.MeetingDetailActivity;
import cn.edu.evmenex.career.homefunction.employ.adapter.MeetingListAdapter;
import cn.edu.evmenex.career.setting.activity.MyFollowActivity;

/** The meeting calendar, its rows' actions, a meeting's detail and the followed meetings. */
public class MeetingTest extends AppTest {

    /**
     * Today's three meeting titles in list order. The middle one is the 双选会, which shares row 0's
     * morning slot.
     */
    private static final String BANK = "远航银行校园招聘专场", FAIR = "春季综合双选会", CARS = "蓝海汽车校园宣讲专场";

    @Test
    public void homeCalendarMarksTheWeekAndOpensOnlySpecialMeetings() {
        Activity main = AppDriver.login("lisi", "ls123456");
        View calendar = main.findViewById(R.id.calendar);
        ListView list = todays(main);
        AppDriver.waitFor("marks", () -> !marked(calendar).isEmpty());
        // The home calendar shows one week, seven cells, starting with this week's Monday.
        assertEquals(7, cells(calendar).size());
        assertEquals(LocalDate.now().with(DayOfWeek.MONDAY).toString(), cells(calendar).get(0).getTag());
        // Exactly the seeded meeting days among the shown cells must be activated.
        assertEquals(seedDays(calendar), marked(calendar));
        assertEquals(List.of(BANK, FAIR, CARS), List.of(title(AppDriver.row(list, 0)), title(AppDriver.row(list, 1)), title(AppDriver.row(list, 2))));

        // Clicking the 双选会 row starts no activity. Row 0 opens the detail, whose web view loads
        // meeting ZPH02.
        list.performItemClick(AppDriver.row(list, 1), 1, 0);
        assertNull("a 双选会 opens nothing", shadowOf(main).getNextStartedActivity());
        list.performItemClick(AppDriver.row(list, 0), 0, 0);
        Activity detail = AppDriver.follow(main);
        assertEquals(MeetingDetailActivity.class, detail.getClass());
        String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("zpxxAppDetail?id=ZPH02"));
    }

    @Test
    public void employMeetingTabPicksDaysAndTurnsMonths() {
        Activity main = AppDriver.login("lisi", "ls123456");
        GridView grid = main.findViewById(R.id.gview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity employ = AppDriver.follow(main);
        // In the job centre opened from grid cell 0, btn3 shows the month calendar. Its day list
        // sits beside calendar_view under the same parent.
        employ.findViewById(R.id.btn3).performClick();
        View calendar = (View) employ.findViewById(R.id.calendar_view).getParent();
        ListView list = calendar.findViewById(R.id.list);
        AppDriver.waitFor("marks and today's meetings", () -> !marked(calendar).isEmpty() && list.getCount() == 3);
        assertEquals(seedDays(calendar), marked(calendar));

        // a marked day other than today lists its one meeting
        String[] titles = {"星辰软件校园招聘专场", "青山中学教师招聘专场", "文化传媒行业双选会", "城市规划研究院招聘专场"};
        // offsets[i] is the day of titles[i]: -2 is the first title, 1 the second, 3 the third and
        // 7 the fourth. Only the first of these days with a cell in the shown month is clicked,
        // and it must list just its one meeting.
        int[] offsets = {-2, 1, 3, 7};
        for (int i = 0; i < offsets.length; i++) {
            View cell = calendar.findViewWithTag(LocalDate.now().plusDays(offsets[i]).toString());
            if (cell != null) {
                cell.performClick();
                AppDriver.waitFor("the day's meetings", () -> list.getCount() == 1);
                assertEquals(titles[i], title(AppDriver.row(list, 0)));
                break;
            }
        }
        // The first cell without a mark must answer with a toast naming its date and must empty
        // the list.
        View empty = cells(calendar).stream().filter(c -> !c.isActivated()).findFirst().get();
        empty.performClick();
        AppDriver.waitForToast(empty.getTag() + "没有招聘会信息");
        assertEquals(0, list.getCount());

        TextView month = calendar.findViewById(R.id.calendar_title);
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy年M月");
        // Next, then prev twice, ends one month before the current one. After each turn the marks
        // must again equal the seeded days among the new cells.
        calendar.findViewById(R.id.calendar_next).performClick();
        assertEquals(LocalDate.now().plusMonths(1).format(format), month.getText().toString());
        assertEquals(seedDays(calendar), marked(calendar));
        calendar.findViewById(R.id.calendar_prev).performClick();
        calendar.findViewById(R.id.calendar_prev).performClick();
        assertEquals(LocalDate.now().minusMonths(1).format(format), month.getText().toString());
        assertEquals(seedDays(calendar), marked(calendar));
    }

    @Test
    public void rowBooksWithChosenResumeThenRefusesTheSameSlot() {
        ListView list = todays(AppDriver.login("lisi", "ls123456"));
        // The action bar stays hidden until the row's arrow is clicked.
        assertEquals(View.GONE, AppDriver.row(list, 0).findViewById(R.id.bottom_tab).getVisibility());
        // Booking asks for a resume. Picking the default one books the meeting and relabels row 0.
        expand(list, 0).findViewById(R.id.meeting_appointment).performClick();
        pickResume();
        AppDriver.waitForToast("预约成功");
        assertEquals("已预约", text(AppDriver.row(list, 0), R.id.appointment_text));

        // the 双选会 is in the same morning slot
        expand(list, 1).findViewById(R.id.meeting_appointment).performClick();
        // The same-slot booking is refused with a toast, and row 1 keeps its label.
        AppDriver.waitForToast("您已预约同一时间段的招聘会");
        assertEquals("预约", text(AppDriver.row(list, 1), R.id.appointment_text));
    }

    @Test
    public void aBookingThePortalRefusesAfterTheResumeIsChosenLeavesTheRowUnbooked() throws Exception {
        bookWhileTheSlotIsTakenOnTheSite(todays(AppDriver.login("zhangsan", "zs123456")), 0, "JL1001");
    }

    @Test
    public void rowsRemindAndBookInAnAdapterGivenNoProgressDialog() {
        // The provider must be registered before the remind click, which writes to the phone
        // calendar.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Activity main = AppDriver.login("wangwu", "ww123456");
        ListView list = todays(main);
        // The list gets a fresh adapter holding only the third meeting, so that meeting becomes
        // row 0 here.
        list.setAdapter(new MeetingListAdapter(main, List.of((Map<String, String>) list.getAdapter().getItem(2))));
        expand(list, 0).findViewById(R.id.meeting_remind).performClick();
        assertEquals("已提醒", text(AppDriver.row(list, 0), R.id.remind_text));
        // The bar is still open from the remind click, so the booking button is clicked on the row
        // as read again.
        AppDriver.row(list, 0).findViewById(R.id.meeting_appointment).performClick();
        AppDriver.waitForToast("没有简历, 无法预约");
    }

    @Test
    public void bookingWithoutResumeIsRefused() {
        ListView list = todays(AppDriver.login("wangwu", "ww123456"));
        expand(list, 2).findViewById(R.id.meeting_appointment).performClick();
        AppDriver.waitForToast("没有简历, 无法预约");
        // The latest alert dialog is a ProgressDialog: booking opened one and no resume dialog
        // followed the refusal.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertEquals("预约", text(AppDriver.row(list, 2), R.id.appointment_text));
    }

    @Test
    public void rowFollowsOnceAndRemindsInThePhoneCalendar() throws Exception {
        CalendarProvider phone = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ListView list = todays(AppDriver.login("lisi", "ls123456"));
        // The first follow shows a toast and relabels the row; a second click only toasts the
        // followed state.
        expand(list, 2).findViewById(R.id.meeting_follow).performClick();
        assertEquals("关注成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", text(AppDriver.row(list, 2), R.id.follow_text));
        AppDriver.row(list, 2).findViewById(R.id.meeting_follow).performClick();
        assertEquals("已关注", ShadowToast.getTextOfLatestToast());

        AppDriver.row(list, 2).findViewById(R.id.meeting_remind).performClick();
        assertEquals("已提醒", text(AppDriver.row(list, 2), R.id.remind_text));
        // a local calendar, the meeting's event in it, and a reminder half an hour before
        assertEquals(List.of(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Events.CONTENT_URI,
                CalendarContract.Reminders.CONTENT_URI), phone.uris);
        // The rows are in insert order: row 0 is the calendar, row 1 the event and row 2 the
        // reminder.
        ContentValues event = phone.rows.get(1);
        assertEquals(CARS, event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("主楼报告厅", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
        // insert returns ids that count inserts from 1, so the event refers to calendar 1 and the
        // reminder to event 2.
        assertEquals(1L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        // The expected start is today at 14:00, parsed in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(LocalDate.now() + " 14:00").getTime(),
                (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(2L, (long) phone.rows.get(2).getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertEquals(30, (int) phone.rows.get(2).getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    @Test
    public void rowShareNeedsWeChatThenSendsToFriendAndMoments() {
        Activity main = AppDriver.login("lisi", "ls123456");
        View share = expand(todays(main), 0).findViewById(R.id.meeting_share);
        ListView targets = shareDialog(share);
        assertEquals(2, targets.getCount());
        assertEquals("分享给微信好友", targets.getAdapter().getItem(0));
        assertEquals("分享到朋友圈", targets.getAdapter().getItem(1));
        // Without the target app's package installed, a choice only shows a toast and starts
        // nothing. A null view is enough for the dialog's item listener.
        targets.performItemClick(null, 0, 0);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Once the shadow package manager knows that package, each target position starts an
        // activity in it. The scene extra equals the position, and the extras carry the meeting's
        // title and a link to ZPH02.
        shadowOf(main.getPackageManager()).installPackage(weChat);
        for (int scene = 0; scene < 2; scene++) {
            shareDialog(share).performItemClick(null, scene, scene);
            Intent sent = shadowOf(main).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            assertEquals(scene, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals(BANK, sent.getStringExtra("_wxobject_title"));
            assertTrue(sent.getStringExtra("_wxwebpageobject_webpageUrl").contains("zpxxAppDetail?id=ZPH02"));
        }
    }

    @Test
    public void detailSubscribesThenUnsubscribesTheHiringUnit() throws Exception {
        Activity main = AppDriver.login("lisi", "ls123456");
        ListView list = todays(main);
        // Row 2 opens the detail of the third meeting.
        list.performItemClick(AppDriver.row(list, 2), 2, 0);
        Activity detail = AppDriver.follow(main);

        // The hiring unit dialog shows the unit's description, and its positive button subscribes.
        // The portal's subscription list must then hold unit DW03.
        AlertDialog unit = hiringUnit(detail);
        assertEquals("招聘单位", shadowOf(unit).getTitle().toString());
        assertEquals("蓝海汽车制造有限公司：中外合资汽车整车制造企业。", shadowOf(unit).getMessage().toString());
        assertEquals("订阅", unit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        unit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitForToast("订阅成功!");
        assertTrue(subscriptions().contains("\"dwdm\":\"DW03\""));

        // Reopened, the same button reads as unsubscribe, and clicking it removes DW03 from the
        // portal's list.
        unit = hiringUnit(detail);
        assertEquals("取消订阅", unit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        unit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitForToast("取消订阅成功!");
        assertFalse(subscriptions().contains("\"dwdm\":\"DW03\""));
    }

    @Test
    public void followedMeetingsAreGroupedByDateAndTheirRowsBook() {
        Activity main = AppDriver.login("lisi", "ls123456");
        View calendar = main.findViewById(R.id.calendar);
        ListView list = todays(main);
        // The test follows rows 0 and 2 today, then tomorrow's only meeting.
        expand(list, 0).findViewById(R.id.meeting_follow).performClick();
        expand(list, 2).findViewById(R.id.meeting_follow).performClick();
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // The home calendar shows one week, so tomorrow's cell is missing when today is the week's
        // last day; next is clicked only then.
        if (calendar.findViewWithTag(tomorrow) == null) {
            calendar.findViewById(R.id.calendar_next).performClick();
        }
        calendar.findViewWithTag(tomorrow).performClick();
        AppDriver.waitFor("tomorrow's meeting", () -> list.getCount() == 1);
        expand(list, 0).findViewById(R.id.meeting_follow).performClick();

        ExpandableListView groups = follows(main);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // TreeMap and TreeSet make the comparison independent of group and child order.
        Map<Object, Set<Object>> byDate = new TreeMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            assertTrue(groups.isGroupExpanded(g));
            byDate.put(adapter.getGroup(g), new TreeSet<>());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                byDate.get(adapter.getGroup(g)).add(((Map<?, ?>) adapter.getChild(g, c)).get("meeting_title"));
            }
        }
        assertEquals(Map.of(LocalDate.now().toString(), Set.of(BANK, CARS), tomorrow, Set.of("青山中学教师招聘专场")), byDate);

        // Flat positions mix date headers and meeting rows, and title gives null for a header. The
        // scan walks until it reaches the row with the CARS title.
        int cars = 0;
        while (!CARS.equals(title(AppDriver.row(groups, cars)))) {
            cars++;
        }
        // The followed row shows its followed label, toasts it again on click, and books from this
        // screen like a calendar row does.
        View row = expand(groups, cars);
        assertEquals("已关注", text(row, R.id.follow_text));
        row.findViewById(R.id.meeting_follow).performClick();
        assertEquals("已关注", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.meeting_appointment).performClick();
        pickResume();
        AppDriver.waitForToast("预约成功");
        assertEquals("已预约", text(AppDriver.row(groups, cars), R.id.appointment_text));
    }

    @Test
    public void aFollowedMeetingThePortalRefusesToBookStaysUnbooked() throws Exception {
        Activity main = AppDriver.login("zhaoliu", "zl123456");
        // After this single follow, the followed list holds today's header at flat position 0 and
        // the meeting at position 1.
        expand(todays(main), 0).findViewById(R.id.meeting_follow).performClick();
        bookWhileTheSlotIsTakenOnTheSite(follows(main), 1, "JL4001");
    }

    /**
     * Books the row (the 远航银行 meeting) with the first resume, the student meanwhile booking the
     * 双选会 of the same slot on the portal's site: the portal refuses, and the row stays unbooked.
     */
    private static void bookWhileTheSlotIsTakenOnTheSite(ListView list, int position, String resume) throws Exception {
        // The order matters. The resume dialog is already open when the portal books ZPH03 for the
        // same resume, so the slot is taken only by the time the resume is picked. The refusal
        // then comes as the answer to that booking.
        expand(list, position).findViewById(R.id.meeting_appointment).performClick();
        AlertDialog resumes = AppDriver.waitForDialog();
        EmployTest.portal("jy_zph_yyb/saveAddForApp?zphid=ZPH03&jlid=" + resume);
        shadowOf(resumes).clickOnItem(0);
        AppDriver.waitForToast("您已预约同一时间段的招聘会");
        assertEquals("预约", text(AppDriver.row(list, position), R.id.appointment_text));
    }

    /** Opens 我的关注 from the drawer and returns its list. */
    private static ExpandableListView follows(Activity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Item 2 of the drawer's list opens the followed meetings. The drawer is opened without
        // animation so the list can be clicked at once.
        ListView drawer = main.findViewById(R.id.home_left_menu).findViewById(R.id.list);
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        Activity follows = AppDriver.follow(main);
        assertEquals(MyFollowActivity.class, follows.getClass());
        // A hidden hint means the list has followed meetings to show.
        assertEquals(View.GONE, follows.findViewById(R.id.hint).getVisibility());
        return follows.findViewById(R.id.list);
    }

    /** The phone's calendar provider, with no calendar at first; keeps what is inserted. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * uris keeps each insert's URI without its query, and rows keeps its values, both in
         * insert order.
         */
        final List<Uri> uris = new ArrayList<>();
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns an empty cursor with the asked columns, so the app finds no calendar on its
            // query.
            return new MatrixCursor(projection);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Clearing the query lets the test compare with the plain content URIs, whatever
            // parameters the app adds.
            uris.add(uri.buildUpon().clearQuery().build());
            rows.add(values);
            // The new id is the insert count across all tables: the first insert gets 1 and the
            // second gets 2.
            return ContentUris.withAppendedId(uris.get(uris.size() - 1), rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static ListView todays(Activity main) {
        ListView list = main.findViewById(R.id.calendar).findViewById(R.id.list);
        // Today's list counts as loaded once it holds the three seeded meetings.
        AppDriver.waitFor("today's meetings", () -> list.getCount() == 3);
        return list;
    }

    /** Opens the row's action bar and returns the row as redrawn. */
    private static View expand(ListView list, int position) {
        AppDriver.row(list, position).findViewById(R.id.right_arrow).performClick();
        // The row is fetched again after the click, because the list redraws and may replace the
        // old view.
        View row = AppDriver.row(list, position);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bottom_tab).getVisibility());
        return row;
    }

    private static String title(View row) {
        TextView title = row.findViewById(R.id.title);
        // Gives null for rows without a title view, such as the date headers in the followed list.
        return title == null ? null : title.getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void pickResume() {
        AlertDialog resumes = AppDriver.waitForDialog();
        // The first resume must be the default one, and it is the one clicked.
        assertEquals("[默认]李四的简历", resumes.getListView().getAdapter().getItem(0));
        shadowOf(resumes).clickOnItem(0);
    }

    private static ListView shareDialog(View share) {
        share.performClick();
        // The share choice is the latest dialog, and it must be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.dialogList);
    }

    private static AlertDialog hiringUnit(Activity detail) {
        // The detail's right_text opens the hiring unit dialog.
        detail.findViewById(R.id.right_text).performClick();
        return AppDriver.waitForDialog();
    }

    /** The student's subscriptions as the stand-in holds them. */
    private static String subscriptions() throws Exception {
        // The answer is decoded as UTF-8 so the tests can search its JSON text.
        return new String(AppDriver.fetch("https://jobs.example/xsglxt/b/jyxt/jy_zp_dyj/queryDyList"), "UTF-8");
    }

    /** The shown day cells. */
    private static List<View> cells(View calendar) {
        List<View> cells = new ArrayList<>();
        ViewGroup weeks = calendar.findViewById(R.id.calendar_weeks);
        for (int w = 0; w < weeks.getChildCount(); w++) {
            ViewGroup week = (ViewGroup) weeks.getChildAt(w);
            for (int d = 0; d < week.getChildCount(); d++) {
                // Only tagged children are day cells; untagged ones are skipped.
                if (week.getChildAt(d).getTag() != null) {
                    cells.add(week.getChildAt(d));
                }
            }
        }
        return cells;
    }

    private static Set<Object> marked(View calendar) {
        Set<Object> days = new TreeSet<>();
        // The activated cells are the marked days. As ISO strings, their tags sort in date order.
        cells(calendar).stream().filter(View::isActivated).forEach(c -> days.add(c.getTag()));
        return days;
    }

    /** The seed's meeting days among the shown cells. */
    private static Set<Object> seedDays(View calendar) {
        Set<Object> days = new TreeSet<>();
        // The seeded meeting days as offsets from today. Only days with a cell in the shown range
        // count, so the set shrinks at the edges of a week or month.
        for (int offset : new int[] {-2, 0, 1, 3, 7}) {
            View cell = calendar.findViewWithTag(LocalDate.now().plusDays(offset).toString());
            if (cell != null) {
                days.add(cell.getTag());
            }
        }
        return days;
    }
}
