/*
 * Opens MainActivity's drawer, checks the label of the entry at index 6 in its menu list and
 * clicks it, then expects TechSupportActivity to open showing exactly two visible texts in order.
 */
package cn.edu.evmenex.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import cn.edu.evmenex.career.main.activity.MainActivity;
import cn.edu.evmenex.career.setting.activity.TechSupportActivity;

/** The tech support page, from the drawer. */
public class TechSupportTest extends AppTest {

    @Test
    public void techSupportPageOpensFromTheDrawer() {
        MainActivity main = AppDriver.launch(MainActivity.class, new Intent());
        main.findViewById(R.id.setting).performClick();
        ListView list = main.findViewById(R.id.home_left_menu).findViewById(R.id.list);
        // populateItems has Robolectric build the list's child views, without which getChildAt(6)
        // would have nothing to return.
        shadowOf(list).populateItems();
        assertEquals("技术支持", ((TextView) list.getChildAt(6).findViewById(R.id.text)).getText().toString());
        // Position and id are both 6, the same index whose label was just checked.
        list.performItemClick(list.getChildAt(6), 6, 6);

        Activity page = AppDriver.follow(main);
        assertTrue(page instanceof TechSupportActivity);
        String texts = String.join("\n", AppDriver.visibleTexts(page.getWindow().getDecorView()));
        // The texts are joined with newlines in the order visibleTexts returns them, so both their
        // order and their count matter.
        assertEquals("技术支持\n技术支持：就业指导中心信息组", texts);
    }
}
