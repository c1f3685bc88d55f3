package com.ny33333.xinhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.pageindicator.AdViewPager;
import com.ny33333.xinhua.pageindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Checks the home screen against stub data: the ad banner pages through three ads while its
 * caption and circle indicator follow the page, and a tapped ad opens its link. The home buttons
 * open their category or course screens, and the member button refuses until loginAs has put a
 * user into Session.
 */
public class HomeTest extends AppTest {

    @Test
    public void adBannerShowsTheAdsWithIndicatorAndCaptionAndOpensAnAdLink() throws Exception {
        HomeFragmentActivity home = start(HomeFragmentActivity.class);
        AdViewPager pager = home.findViewById(R.id.viewpager);
        // The pager gets its adapter only after the ads arrive, so the count of 3 is checked after
        // the wait.
        idleUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        TextView caption = home.findViewById(R.id.fragment_home_text1);
        assertEquals("新华教育2027年春季招生火热进行中", caption.getText().toString());

        // Moving to item 1 changes the caption asynchronously, so the test waits for the second
        // ad's title.
        pager.setCurrentItem(1);
        idleUntil(() -> caption.getText().toString().equals("成人高考考前辅导班开课啦"));
        CirclePageIndicator indicator = home.findViewById(R.id.indicator);
        // currentPage is a private field of the indicator, read by reflection; it must match the
        // pager's item 1.
        assertEquals(1, (int) ReflectionHelpers.getField(indicator, "currentPage"));

        // The page views are found by an Integer tag; the page tagged 1 opens the second ad's news
        // page, id 2.
        pager.findViewWithTag(1).performClick();
        Intent web = started(home, WebActivity.class);
        assertEquals(Common.getHostName() + "News/show/id/2", web.getStringExtra("url"));
        assertEquals("成人高考考前辅导班开课啦", web.getStringExtra("title"));
        pager.findViewWithTag(2).performClick();   // module News: no page of its own
        // assertNull shows that the third ad's click recorded no new activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void homeButtonsOpenTheirScreensAndMembersOnlyWhenLoggedIn() {
        HomeFragmentActivity home = start(HomeFragmentActivity.class);
        // Button 1 opens category 4 with its title, and button 3 opens category 2.
        home.findViewById(R.id.home_btn_1).performClick();
        Intent cat = started(home, NewsCatActivity.class);
        assertEquals("4", cat.getStringExtra("cat_id"));
        assertEquals("机构咨询", cat.getStringExtra("title"));
        home.findViewById(R.id.home_btn_3).performClick();
        assertEquals("2", started(home, NewsCatActivity.class).getStringExtra("cat_id"));
        home.findViewById(R.id.home_btn_4).performClick();
        started(home, CourseIntroActivity.class);

        // With no user in Session, button 2 shows the login toast and starts LoginActivity instead
        // of the member screen.
        home.findViewById(R.id.home_btn_2).performClick();
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        started(home, LoginActivity.class);
        loginAs("13800000001", "123456");
        // After loginAs, Session holds a user, so the same button now opens MemberActivity.
        home.findViewById(R.id.home_btn_2).performClick();
        started(home, MemberActivity.class);
    }
}
