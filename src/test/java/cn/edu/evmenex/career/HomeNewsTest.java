/*
 * Checks the home screen's picture pager, job headlines and recommended jobs, the function grid's
 * announcement and policy lists, and the message list, each from loading to the article or job
 * detail a row opens. Expected dates are built relative to today through day. offline points both
 * the default ProxySelector and the app's OkHttp client at a local gateway that answers every
 * request with 504. Tests can then load a screen online and again offline to see which blocks keep
 * a cache. Rows are read through rows and clicked through click, and both lay out the list's
 * children first.
 */
package cn.edu.evmenex.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.base.web.HtmlParserActivity;
import cn.edu.evmenex.career.homefunction.employ.activity.EmployDetailActivity;
import cn.edu.evmenex.career.homefunction.other.AnnouncementActivity;
import cn.edu.evmenex.career.homefunction.other.PolicyConsultActivity;
import cn.edu.evmenex.career.main.activity.RecommendListActivity;
import cn.edu.evmenex.career.main.activity.StartActivity;
import cn.edu.evmenex.career.setting.activity.MyMessageActivity;

/** The home screen's news, headlines and recommended jobs, the announcement, policy and message lists. */
public class HomeNewsTest extends AppTest {

    /**
     * The picture news titles in page order: real page n of the pager shows NEWS[n - 1].
     */
    private static final String[] NEWS = {"春季校园招聘月正式启动", "就业指导讲座：简历怎样写", "星辰软件专场招聘会圆满举行",
            "毕业生就业手续办理指南", "校友返校分享求职经验"};

    /**
     * Formats today plus offset days as an ISO yyyy-MM-dd string, the form the app shows. An
     * offset of -2 gives the date two days back.
     */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    /** The app as Android starts it, with nobody saved: the launcher, then the home screen. */
    private static Activity home() {
        return AppDriver.follow(AppDriver.launch(StartActivity.class, new Intent()));
    }

    @Test
    public void picNewsShowsFivePagesWrapsAtBothEndsAndOpensAnArticle() {
        Activity main = home();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // A page shows its text before its image arrives, so the wait is for every page's drawee
        // hierarchy to hold an image.
        AppDriver.waitFor("the pictures", () -> pages(pager).stream().allMatch(p ->
                ((GenericDraweeHierarchy) ((SimpleDraweeView) p.findViewById(R.id.pic)).getHierarchy()).hasImage()));
        List<View> pages = pages(pager);
        // Seven pages hold five news items. The extra page at each end lets a swipe past either
        // end land somewhere before the pager jumps.
        assertEquals(7, pages.size());
        for (int i = 0; i < 7; i++) {
            // the real pages 1..5 and, at either end, copies of the opposite end's page
            int news = i == 0 ? 5 : i == 6 ? 1 : i;
            assertEquals(List.of(NEWS[news - 1]), AppDriver.visibleTexts(pages.get(i)));
            String controller = String.valueOf(((SimpleDraweeView) pages.get(i).findViewById(R.id.pic)).getController());
            // The controller's string form names its image URI, and each page must load the
            // picture numbered like its news item.
            assertTrue(controller, controller.contains("uri=http://portal.example/upload/news/" + news + ".png,"));
        }

        // From page 1, a drag towards the previous page lands on copy page 0. The pager must then
        // sit on real page 5, show the fifth title and make dot 4 the only white one.
        swipe(pager, 1);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(List.of(NEWS[4]), AppDriver.visibleTexts(shown(pager)));
        assertEquals(List.of(4), whiteDots(main));
        // Dragging the other way from page 5 reaches copy page 6. The pager must end on page 1
        // with dot 0 white.
        swipe(pager, -1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(List.of(NEWS[0]), AppDriver.visibleTexts(shown(pager)));
        assertEquals(List.of(0), whiteDots(main));

        // Clicking the shown page opens the first article under the picture news bar, dated today.
        shown(pager).performClick();
        assertArticle(AppDriver.follow(main), "图片新闻", NEWS[0], day(0), "本月共有百余家单位来校招聘，欢迎同学们积极参加。");
    }

    @Test
    public void jobHeadlinesListTopJobsAndARowOpensItsArticle() {
        Activity main = home();
        ListView list = main.findViewById(R.id.job_headline).findViewById(R.id.list);
        AppDriver.waitFor("the headlines", () -> list.getCount() > 0);
        // Each headline row shows only its title.
        assertEquals(List.of(List.of("Java开发工程师"), List.of("客户经理"), List.of("城市规划师"), List.of("软件测试工程师")), rows(list));

        // Row 1 opens the article of the second headline, dated two days back.
        click(list, 1);
        assertArticle(AppDriver.follow(main), "就业头条", "客户经理", day(-2), "负责对公客户的开发与维护。");
    }

    @Test
    public void recommendedJobsShowTheirDayTheMoreListAndOpenTheJobDetail() throws IOException {
        Activity main = home();
        View block = main.findViewById(R.id.recommend);
        ListView list = block.findViewById(R.id.list);
        AppDriver.waitFor("the recommended jobs", () -> list.getCount() > 0);
        List<List<String>> rows = rows(list);
        assertEquals(4, rows.size());
        LocalDate today = LocalDate.now();
        // A recommended row reads the month with its suffix, the day of month, the title and the
        // company. Rows 0 and 2 are dated today and yesterday.
        assertEquals(List.of(today.getMonthValue() + "月", today.getDayOfMonth() + "", "Java开发工程师", "星辰软件有限公司"), rows.get(0));
        LocalDate third = today.minusDays(1);
        assertEquals(List.of(third.getMonthValue() + "月", third.getDayOfMonth() + "", "高中数学教师", "青山中学"), rows.get(2));
        assertEquals("新媒体编辑", rows.get(1).get(2));
        assertEquals("汽车电子工程师", rows.get(3).get(2));

        click(list, 2);
        assertJobDetail(AppDriver.follow(main), "ZP1007", "高中数学教师");

        // The more link opens a longer list of five rows, each showing a title and a date. Its
        // last row is a week old and opens ZP1012.
        block.findViewById(R.id.more).performClick();
        Activity more = AppDriver.follow(main);
        assertTrue(more instanceof RecommendListActivity);
        ListView moreList = more.findViewById(R.id.list);
        AppDriver.waitFor("the longer list", () -> moreList.getCount() > 0);
        assertTrue(AppDriver.visibleTexts(more.findViewById(R.id.title_bar)).contains("最新推荐"));
        assertEquals(5, moreList.getCount());
        assertEquals(List.of("软件测试工程师", day(-7)), rows(moreList).get(4));
        click(moreList, 4);
        assertJobDetail(AppDriver.follow(more), "ZP1012", "软件测试工程师");
    }

    @Test
    public void homeBlocksFallBackToTheirCacheOrHintWhenThePortalFails() throws IOException {
        // A one-element array lets the lambda hand the activity out, because a lambda can only
        // capture effectively final locals.
        Activity[] main = new Activity[1];
        offline(() -> {
            main[0] = home();
            // The settle gives the failing requests time to end before the blocks are read.
            AppDriver.settle(1500);
        });
        // nothing cached yet: no headlines, the recommend block's hint, pages without text
        assertEquals(0, ((ListView) main[0].findViewById(R.id.job_headline).findViewById(R.id.list)).getCount());
        assertEquals(List.of("最新推荐", "更多", "暂时没有最新推荐信息"), AppDriver.visibleTexts(main[0].findViewById(R.id.recommend)));
        assertEquals(List.of(), AppDriver.visibleTexts(main[0].findViewById(R.id.viewpager)));

        // A normal start online fills both home lists. The second offline start below shows what
        // was kept from this one.
        Activity online = home();
        ListView recommend = online.findViewById(R.id.recommend).findViewById(R.id.list);
        ListView top = online.findViewById(R.id.job_headline).findViewById(R.id.list);
        AppDriver.waitFor("the home lists", () -> recommend.getCount() == 4 && top.getCount() == 4);

        // Offline again, the headlines and recommended rows must come back as they were online,
        // and the recommend block's hint must stay hidden.
        offline(() -> {
            main[0] = home();
            AppDriver.settle(1500);
        });
        ListView headlines = main[0].findViewById(R.id.job_headline).findViewById(R.id.list);
        assertEquals(List.of("Java开发工程师"), rows(headlines).get(0));
        assertEquals("Java开发工程师", rows(main[0].findViewById(R.id.recommend).findViewById(R.id.list)).get(0).get(2));
        assertFalse(main[0].findViewById(R.id.recommend).findViewById(R.id.hint).isShown());
    }

    @Test
    public void announcementsAndPolicyNewsListTheirArticlesAndComeAgainFromCache() throws IOException {
        Activity main = home();
        // Cell 1 of the function grid opens the announcements.
        Activity notices = openFunction(main, 1);
        assertTrue(notices instanceof AnnouncementActivity);
        ListView list = notices.findViewById(R.id.list);
        AppDriver.waitFor("the announcements", () -> list.getCount() > 0);
        List<List<String>> rows = rows(list);
        // Each row shows its title and a publish-date line, dated today, three days back and eight
        // days back.
        assertEquals(List.of(List.of("关于春季双选会的通知", "发布时间: " + day(0)), List.of("就业中心办公时间调整", "发布时间: " + day(-3)),
                List.of("三方协议领取通知", "发布时间: " + day(-8))), rows);
        click(list, 1);
        assertArticle(AppDriver.follow(notices), "通知公告", "就业中心办公时间调整", "发布时间: " + day(-3), "即日起就业中心周六上午照常办公。");

        // Cell 2 opens the policy news, a list of three rows; row 2 is nine days old.
        Activity policy = openFunction(main, 2);
        assertTrue(policy instanceof PolicyConsultActivity);
        ListView policyList = policy.findViewById(R.id.list);
        AppDriver.waitFor("the policy news", () -> policyList.getCount() > 0);
        assertEquals(3, policyList.getCount());
        click(policyList, 2);
        assertArticle(AppDriver.follow(policy), "政策咨询", "应征入伍优惠政策", "发布时间: " + day(-9), "介绍大学生应征入伍的优惠政策。");

        // Reopened offline, the announcements show the failure toast yet list the same rows as
        // online, taken from the cache.
        Activity[] again = new Activity[1];
        offline(() -> {
            again[0] = openFunction(main, 1);
            AppDriver.waitFor("the failure toast", () -> "获取通知公告失败,请稍后再试...".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(rows, rows(again[0].findViewById(R.id.list)));
    }

    @Test
    public void aListWithoutCacheStaysEmptyWhenThePortalFailsAndEachListKeepsItsOwnCache() throws IOException {
        Activity main = home();
        Activity notices = openFunction(main, 1);
        // Only the announcements are loaded online, so nothing is cached for the policy list.
        AppDriver.waitFor("the announcements", () -> ((ListView) notices.findViewById(R.id.list)).getCount() == 3);

        Activity[] policy = new Activity[1];
        offline(() -> {
            policy[0] = openFunction(main, 2);
            AppDriver.waitFor("the failure toast", () -> "获取政策咨询失败,请稍后再试...".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The offline policy list stays empty with its hint hidden, so the announcements' cache is
        // not used for another list.
        assertEquals(0, ((ListView) policy[0].findViewById(R.id.list)).getCount());
        assertFalse(policy[0].findViewById(R.id.hint).isShown());
    }

    @Test
    public void myMessagesListTodaysJobsAndARowOpensItsArticle() {
        Activity main = home();
        main.findViewById(R.id.message).performClick();
        Activity messages = AppDriver.follow(main);
        assertTrue(messages instanceof MyMessageActivity);
        ListView list = messages.findViewById(R.id.list);
        AppDriver.waitFor("the messages", () -> list.getCount() > 0);
        assertEquals(List.of(List.of("Java开发工程师"), List.of("风险管理实习生"), List.of("新媒体编辑")), rows(list));

        click(list, 1);
        // a message has no time: the article shows none
        assertArticle(AppDriver.follow(messages), "我的消息", "风险管理实习生", null, "协助开展信用风险分析。");
    }

    /** Clicks a cell of the home screen's function grid and returns the screen it opens. */
    private static Activity openFunction(Activity main, int cell) {
        // Passes the laid-out child at the cell and the adapter's id, as a tap would, then returns
        // the activity the click started.
        AdapterView<?> grid = main.findViewById(R.id.gview);
        grid.performItemClick(grid.getChildAt(cell), cell, grid.getItemIdAtPosition(cell));
        return AppDriver.follow(main);
    }

    /** The texts of each row of a list, as laid out. */
    private static List<List<String>> rows(ListView list) {
        // A shadow ListView creates no row views by itself. populateItems lays them out, and only
        // the children present afterwards are read.
        shadowOf(list).populateItems();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(AppDriver.visibleTexts(list.getChildAt(i)));
        }
        return rows;
    }

    private static void click(ListView list, int position) {
        shadowOf(list).populateItems();
        // Uses the laid-out row view and the adapter's id, so the app's listener gets the same
        // arguments as from a tap.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * Every article opens in HtmlParserActivity. The window's visible texts, from the bar's title
     * onward, must be exactly the bar, the title and, if given, the time. The body is checked on
     * its own, as the data handed to the web view.
     */
    private static void assertArticle(Activity article, String bar, String title, String time, String text) {
        assertTrue(article instanceof HtmlParserActivity);
        List<String> texts = AppDriver.visibleTexts(article.getWindow().getDecorView());
        List<String> expected = new ArrayList<>(List.of(bar, title));
        if (time != null) {
            expected.add(time);
        }
        assertEquals(expected, texts.subList(texts.indexOf(bar), texts.size()));
        WebView web = article.findViewById(R.id.web_view);
        assertEquals(text, shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** The detail screen loads the stand-in's page of the job. */
    private static void assertJobDetail(Activity detail, String id, String title) throws IOException {
        assertTrue(detail instanceof EmployDetailActivity);
        String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://jobs-portal.example/xsglxt/f/jyxt/anony/showZwxxForApp?zpxxid=" + id + "&size="));
        // The page is fetched here through java.net.URL, outside the app, and must carry the job's
        // title in an h3 heading.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<h3>" + title + "</h3>"));
        }
    }

    /** The pager's pages in their order on screen. */
    private static List<View> pages(ViewPager pager) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        // The pager's child order need not match page order, so the children are sorted by left
        // edge.
        pages.sort(Comparator.comparingInt(View::getLeft));
        return pages;
    }

    /** The page the pager is scrolled to. */
    private static View shown(ViewPager pager) {
        // The shown page is the one whose left edge lies nearest the pager's scroll offset.
        return pages(pager).stream().min(Comparator.comparingInt(p -> Math.abs(p.getLeft() - pager.getScrollX()))).get();
    }

    /** A finger's drag of one whole page: +1 towards the previous page, -1 towards the next. */
    private static void swipe(ViewPager pager, int direction) {
        assertTrue(pager.beginFakeDrag());
        // One page's travel is its width plus the page margin. Ten drags of a tenth each move a
        // whole page, and a positive step moves the content right, towards the previous page.
        int page = pager.getWidth() + pager.getPageMargin();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(direction * page / 10f);
        }
        pager.endFakeDrag();
    }

    /**
     * Returns the indexes of the dots whose background shares dot_white's constant state.
     * Drawables loaded from one resource share that state, so the identity test tells which
     * resource a dot uses.
     */
    private static List<Integer> whiteDots(Activity main) {
        ViewGroup dots = main.findViewById(R.id.viewgroup);
        Object white = main.getResources().getDrawable(R.drawable.dot_white).getConstantState();
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).getBackground().getConstantState() == white) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    /**
     * Runs the steps while every request goes through a gateway that cannot reach the portal: it
     * answers 504, so the app's requests fail as on a phone whose network lets nothing through.
     */
    private static void offline(Runnable steps) throws IOException {
        // The default selector is saved so the finally block can restore it for later tests.
        ProxySelector normal = ProxySelector.getDefault();
        // Port 0 takes a free port, and binding to loopback keeps the gateway on this machine.
        try (ServerSocket gateway = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // One daemon thread answers connections one at a time. When the try block closes the
            // server socket, accept throws and the thread returns.
            Thread answers = new Thread(() -> {
                while (true) {
                    try (Socket s = gateway.accept()) {
                        InputStream in = s.getInputStream();
                        // the request's head ends with an empty line
                        for (int state = 0; state < 4; ) {
                            int c = in.read();
                            if (c < 0) {
                                break;
                            }
                            // state counts how much of CR LF CR LF has been read: even states
                            // expect CR, odd states expect LF, and any other byte resets state to
                            // 1 if it is a CR, else 0. CR LF CR LF steps through 1, 2, 3, 4 and
                            // ends the loop; CR LF x gives 1, 2, 0.
                            state = c == (state % 2 == 0 ? '\r' : '\n') ? state + 1 : c == '\r' ? 1 : 0;
                        }
                        OutputStream out = s.getOutputStream();
                        // The answer has an empty body, and Connection: close tells the client not
                        // to reuse a socket that this loop closes after one answer.
                        out.write("HTTP/1.1 504 Gateway Timeout\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                                .getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            answers.setDaemon(true);
            answers.start();
            // Every URI is sent through the gateway, whatever host or scheme it has.
            Proxy proxy = new Proxy(Proxy.Type.HTTP, gateway.getLocalSocketAddress());
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return List.of(proxy);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            // the selector alone is not enough: OkHttp goes direct when a tunnel for https fails
            appClient().setProxy(proxy);
            // The steps run while both the selector and the app's client point at the gateway.
            steps.run();
        } finally {
            // Restores the selector and clears the client's proxy even when the steps fail, so
            // later tests reach the portal again.
            ProxySelector.setDefault(normal);
            appClient().setProxy(null);
        }
    }

    /**
     * Reads the static mOkHttpClient field of OkHttpClientManager by reflection; get(null) works
     * because the field is static. A missing field fails the test as an AssertionError.
     */
    private static OkHttpClient appClient() {
        try {
            Field client = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
            client.setAccessible(true);
            return (OkHttpClient) client.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
