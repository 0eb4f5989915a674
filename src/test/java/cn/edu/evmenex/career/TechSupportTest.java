package cn.edu.evmenex.career;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import cn.edu.evmenex.career.setting.activity.TechSupportActivity;

public class TechSupportTest extends AppTest {

    @Test
    public void techSupportPageShowsItsTitleAndText() {
        TechSupportActivity page = AppDriver.launch(TechSupportActivity.class, new Intent());
        String texts = String.join("\n", AppDriver.visibleTexts(page.getWindow().getDecorView()));
        assertTrue(texts, texts.contains("技术支持"));
    }
}
