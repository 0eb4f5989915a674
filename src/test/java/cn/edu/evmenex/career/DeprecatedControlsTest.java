/*
 * Tests two controls by building them directly in a bare Activity, using attribute sets from
 * Robolectric, and checking what they show. The calendar test reads drawn pixels through pixel,
 * which lays the view out 700 pixels wide. The message list test reads the visible texts and
 * follows, through AppDriver, the activity that a row click starts.
 */
package cn.edu.evmenex.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.edu.evmenex.career.base.web.HtmlParserActivity;
import cn.edu.evmenex.career.homefunction.calendar.deprecated.CalendarView;
import cn.edu.evmenex.career.main.view.HomeMsgListView;

/**
 * The two deprecated controls that no screen of the app places: each is built in a running
 * activity as a layout would build it, with the attributes a layout would give.
 */
public class DeprecatedControlsTest extends AppTest {


    @Test
    public void monthCalendarArrowsMoveTheMonthItShowsAndDraws() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarView calendar = new CalendarView(host, Robolectric.buildAttributeSet().build());
        host.setContentView(calendar);
        TextView label = calendar.findViewById(R.id.month_text);
        View month = calendar.findViewById(R.id.monthDateView);
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy年M月");
        LocalDate today = LocalDate.now();

        assertEquals(today.format(format), label.getText().toString());
        // today's day is circled: beside its number, inside the circle
        int row = month.getResources().getDimensionPixelSize(R.dimen.calendar_day_height);
        // The cell index counts from Monday in the first week. For example, a month whose 1st is a
        // Wednesday (value 3) puts the 10th at 3 - 1 + 10 - 1 = 11, which is column 4 of the
        // second week.
        int cell = today.withDayOfMonth(1).getDayOfWeek().getValue() - 1 + today.getDayOfMonth() - 1;
        // The seven columns are each 100 pixels wide, so column 4 centres at 700 * 9 / 14 = 450.
        // From there the point moves left by three tenths of a row height.
        int x = 700 * (cell % 7 * 2 + 1) / 14 - row * 3 / 10;
        // This is the middle of the week's row, with the first week one row height below the top.
        // With a 100 pixel row, week 1 gives 100 * 2 + 50 = 250.
        int y = row * (cell / 7 + 1) + row / 2;
        assertTrue(Color.alpha(pixel(month, x, y)) > 0);

        calendar.findViewById(R.id.to_right).performClick();
        assertEquals(today.plusMonths(1).format(format), label.getText().toString());
        // The same spot in the next month must be fully transparent, so the circle is drawn only
        // in today's month.
        assertEquals(0, Color.alpha(pixel(month, x, y)));
        // Thirteen steps back from next month land twelve months before today.
        for (int i = 0; i < 13; i++) {
            calendar.findViewById(R.id.to_left).performClick();
        }
        assertEquals(today.minusMonths(12).format(format), label.getText().toString());
    }

    @Test
    public void messageListShowsRowsOrItsHintAndARowOpensItsArticle() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HomeMsgListView messages = new HomeMsgListView(host,
                Robolectric.buildAttributeSet().addAttribute(R.attr.title, "最新推荐").build());
        host.setContentView(messages);
        // Null lists here, and empty lists below, both give the hint in place of rows.
        messages.refreshData(null, null);
        assertEquals(List.of("最新推荐", "暂时没有最新推荐信息"), AppDriver.visibleTexts(messages));

        messages.refreshData(List.of("Java开发工程师", "新媒体编辑"), List.of("负责后台服务开发。", "负责内容策划。"));
        assertEquals(List.of("最新推荐", "Java开发工程师", "新媒体编辑"), AppDriver.visibleTexts(messages));
        messages.refreshData(List.of(), List.of());
        assertEquals(List.of("最新推荐", "暂时没有最新推荐信息"), AppDriver.visibleTexts(messages));
        // new rows replace the earlier ones
        messages.refreshData(List.of("风险管理实习生", "高中数学教师"), List.of("协助开展信用风险分析。", "承担高中数学教学工作。"));
        assertEquals(List.of("最新推荐", "风险管理实习生", "高中数学教师"), AppDriver.visibleTexts(messages));

        ((ViewGroup) messages.findViewById(R.id.msg_list)).getChildAt(1).performClick();
        Activity article = AppDriver.follow(host);
        assertTrue(article instanceof HtmlParserActivity);
        List<String> texts = AppDriver.visibleTexts(article.getWindow().getDecorView());
        // The list's title is followed by the row's title, while the description reaches the
        // WebView as loaded data.
        assertEquals(List.of("最新推荐", "高中数学教师"), texts.subList(texts.indexOf("最新推荐"), texts.size()));
        assertEquals("承担高中数学教学工作。", shadowOf((WebView) article.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
    }

    /** A pixel of the view drawn 700 pixels wide, as a person sees it. */
    private static int pixel(View view, int x, int y) {
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 700, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(700, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
