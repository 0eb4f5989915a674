/*
 * Hosts three job pages (full-time, intern, meetings) in a ViewPager and keeps them in step with a
 * tab bar; the title bar's right text opens search. The three fragments are created once with the
 * activity and served by index from the pager adapter. Checking a tab moves the pager. Every page
 * change checks the matching tab and calls that fragment's OnFragmentSelect, and scrolling moves
 * the tab bar's indicator line.
 */
package cn.edu.evmenex.career.homefunction.employ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import cn.edu.evmenex.career.R;
import cn.edu.evmenex.career.base.activity.BaseActivity;
import cn.edu.evmenex.career.base.view.TitleBar;
import cn.edu.evmenex.career.homefunction.employ.fragment.BaseFragment;
import cn.edu.evmenex.career.homefunction.employ.fragment.FullTimeFragment;
import cn.edu.evmenex.career.homefunction.employ.fragment.InternFragment;
import cn.edu.evmenex.career.homefunction.employ.fragment.MeetingFragment;
import cn.edu.evmenex.career.homefunction.employ.view.EmployTabBar;

/**
 * 就业中心：全职、实习、招聘会三页
 */
public class EmployActivity extends BaseActivity {
    private TitleBar titleBar;
    private EmployTabBar tabBar;
    private ViewPager viewPager;
    /**
     * The order matters: indexes 0 to 2 here must match btn1 to btn3 in the tab listener and the
     * positions passed to setChecked.
     */
    private BaseFragment[] fragments = new BaseFragment[]{
            new FullTimeFragment(),
            new InternFragment(),
            new MeetingFragment()
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employ);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.home_function1));
        titleBar.setRightText(getString(R.string.search));
        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EmployActivity.this, EmploySearchActivity.class);
                startActivity(intent);
            }
        });

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });

        tabBar = (EmployTabBar) findViewById(R.id.tab_bar);
        tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button id maps to a fixed page index; any other id does nothing.
                switch (checkedId) {
                    case R.id.btn1:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.btn2:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.btn3:
                        viewPager.setCurrentItem(2);
                        break;
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires repeatedly during a swipe with the left page index and the fraction
                // scrolled toward the next page, e.g. 0 and 0.5 halfway to page 1.
                tabBar.setLineOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tabBar.setChecked(position);
                // Fires only when the page changes, so the page shown at start is not reported
                // here and does not get OnFragmentSelect from this listener.
                fragments[position].OnFragmentSelect();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
