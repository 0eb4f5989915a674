/*
 * Auto-advancing, looping carousel of up to PAGER_NUM image news items with a row of indicator
 * dots. The pager holds PAGER_NUM + 2 pages: pages 1..PAGER_NUM hold the news, page 0 copies the
 * last real page and the final page copies page 1. Landing on a copy makes onPageSelected jump
 * silently to its real twin, so the loop seems endless. refreshNewsData fills the real pages from
 * the network and then copies the edge pages into the two copies. onStart starts a background task
 * that posts the next index to a Handler every SWITCH_TIME seconds, and onStop shuts that executor
 * down.
 */
package cn.edu.evmenex.career.main.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.util.CommonUtil;
import cn.edu.evmenex.career.base.util.DensityUtil;
import cn.edu.evmenex.career.base.util.OkHttpClientManager;
import cn.edu.evmenex.career.base.web.HtmlParserActivity;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePicNewsViewPager extends LinearLayout
        implements ViewPager.OnPageChangeListener {

    /**
     * PAGER_NUM is the number of real pages and of dots; SWITCH_TIME is in seconds.
     */
    private static final int PAGER_NUM = 5, SWITCH_TIME = 5;

    private Context context;

    private TextView text;
    private ViewPager viewpager;
    private MyPagerAdapter adapter;
    private FrameLayout layout;
    private ImageView[] dots;
    private ScheduledExecutorService scheduledExecutorService;
    private HomePicNewsViewPagerItem[] pics;

    public HomePicNewsViewPager(Context context) {
        this(context, null);
    }

    public HomePicNewsViewPager(final Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;
        LayoutInflater.from(ctx).inflate(R.layout.home_pic_news, this, true);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

        // Seven items for five news pages: index 0 and index PAGER_NUM + 1 are the wraparound
        // copies.
        pics = new HomePicNewsViewPagerItem[PAGER_NUM + 2];
        for (int i = 0; i < pics.length; i++)
            pics[i] = new HomePicNewsViewPagerItem(ctx);

        dots = new ImageView[PAGER_NUM];
        for (int i = 0; i < PAGER_NUM; i++) {
            dots[i] = new ImageView(ctx);
            LinearLayout group = (LinearLayout) findViewById(R.id.viewgroup);
            // Each dot is a 5dp square with a 3dp margin on each side.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(DensityUtil.dp2px(ctx, 5.0F), DensityUtil.dp2px(ctx, 5.0F)));
            layoutParams.leftMargin = DensityUtil.dp2px(ctx, 3.0F);
            layoutParams.rightMargin = DensityUtil.dp2px(ctx, 3.0F);
            group.addView(dots[i], layoutParams);
        }
        // The first dot starts highlighted, matching the initial page 1 below.
        setDotsBackground(0);

        adapter = new MyPagerAdapter();
        viewpager.setAdapter(adapter);
        // Every page stays attached. The same pics instances are reused and are never destroyed
        // during normal swiping.
        viewpager.setOffscreenPageLimit(PAGER_NUM + 2);
        viewpager.setPageMargin(DensityUtil.dp2px(getContext(), 10.0F));
        viewpager.setOnPageChangeListener(this);
        // Starting on page 1, the first real page, lets a swipe back reach copy page 0 and wrap
        // around.
        viewpager.setCurrentItem(1);

        layout = (FrameLayout) findViewById(R.id.layout);
        // Touches on the surrounding FrameLayout are forwarded to the pager, so a swipe anywhere
        // in that area turns pages.
        layout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewpager.dispatchTouchEvent(event);
            }
        });

        refreshNewsData();
    }

    /**
     * Each call makes a new executor. The first switch comes after SWITCH_TIME seconds and later
     * ones follow at the same interval.
     */
    public void onStart() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), SWITCH_TIME, SWITCH_TIME, TimeUnit.SECONDS);
    }

    public void onStop() {
        // Needs an earlier onStart, since the executor field is null until then.
        scheduledExecutorService.shutdown();
    }

    /**
     * 刷新图片新闻数据
     */
    public void refreshNewsData() {
        OkHttpClientManager.getAsyn("http://portal-api.example/xsglxt/b/jyxt/anony/queryNewsList",
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getString("message").equals("success")) {
                                JSONArray results = json.getJSONArray("result");
                                // Takes at most PAGER_NUM results. With fewer, for example 3, only
                                // pics[1..3] are filled and pics[4..5] keep their previous
                                // content.
                                for (int i = 0; i < Math.min(PAGER_NUM, results.length()); i++) {
                                    JSONObject result = results.getJSONObject(i);
                                    final String title = result.getString("title");
                                    final String time = result.getString("releasetime");
                                    final String content = result.getString("content");
                                    // The image address is built by prefixing a fixed host to the
                                    // titlepicurl path.
                                    String url = "http://portal.example" + result.getString("titlepicurl");
                                    // Offset by one because index 0 is kept for the copy of the
                                    // last real page.
                                    pics[i + 1].setImageURI(Uri.parse(url));
                                    pics[i + 1].setText(title);
                                    pics[i + 1].setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.putExtra("intent_extra_title", "图片新闻");
                                            intent.putExtra("intent_extra_html_title", title);
                                            intent.putExtra("intent_extra_html_time", time);
                                            intent.putExtra("intent_extra_html_text", content);
                                            intent.setClass(context, HtmlParserActivity.class);
                                            context.startActivity(intent);
                                        }
                                    });
                                }

                                // Copy page 0 mirrors the last real page, whose Uri, text and
                                // listener were just set by the loop when it received PAGER_NUM
                                // results.
                                pics[0].setImageURI(pics[PAGER_NUM].getUri());
                                pics[0].setText(pics[PAGER_NUM].getText());
                                pics[0].setOnClickListener(pics[PAGER_NUM].getOnClickListener());

                                // The last copy mirrors page 1, so scrolling forward past page
                                // PAGER_NUM shows the first news item.
                                pics[PAGER_NUM + 1].setImageURI(pics[1].getUri());
                                pics[PAGER_NUM + 1].setText(pics[1].getText());
                                pics[PAGER_NUM + 1].setOnClickListener(pics[1].getOnClickListener());

                                // The page count stays the same; this only prompts the pager to
                                // refresh.
                                adapter.notifyDataSetChanged();
                            } else {
                                // Shows the raw response when message isn't "success".
                                CommonUtil.toast("获取图片新闻信息失败! Error: " + response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        e.printStackTrace();
                    }
                });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Redraws the container while a page moves.
        if (layout != null)
            layout.invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Maps a copy to its real twin. Swiping back from page 1 selects 0, which becomes 5: dot 4
        // lights up and the pager jumps to 5. Auto-advance from 5 selects 6, which becomes 1, so
        // dot 0 lights up.
        int pageIndex = position;
        if (position == 0)
            pageIndex = PAGER_NUM;
        else if (position == PAGER_NUM + 1)
            pageIndex = 1;
        // pages 1..PAGER_NUM map to dots 0..PAGER_NUM-1
        setDotsBackground(pageIndex - 1);
        // Only a copy triggers the jump. The jump fires onPageSelected again with a real index,
        // where position equals pageIndex, so the jumping stops there.
        if (position != pageIndex)
            viewpager.setCurrentItem(pageIndex, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Created on the thread that builds the view, so page changes posted by the executor's thread
     * run on that looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the target page index, and the move is animated.
            viewpager.setCurrentItem(msg.what, true);
        }
    };

    /**
     * Exactly one dot turns white when selectItems is in 0..PAGER_NUM-1; all the others turn gray.
     */
    private void setDotsBackground(int selectItems) {
        for (int i = 0; i < dots.length; i++) {
            if (i == selectItems)
                dots[i].setBackgroundResource(R.drawable.dot_white);
            else
                dots[i].setBackgroundResource(R.drawable.dot_gray);
        }
    }

    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            int currentItem = viewpager.getCurrentItem();
            // Wraps modulo PAGER_NUM + 2. From page 5 it targets 6, and onPageSelected then jumps
            // from 6 back to 1.
            currentItem = (currentItem + 1) % (PAGER_NUM + 2);
            handler.sendEmptyMessage(currentItem);
        }
    }

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Real pages plus the two copies.
            return PAGER_NUM + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key, matching what instantiateItem returns.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pics[position]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pics[position]);
            return pics[position];
        }
    }
}
