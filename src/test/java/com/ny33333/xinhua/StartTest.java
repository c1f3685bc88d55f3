package com.ny33333.xinhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;

import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.fragment.HomeFragment;
import com.ny33333.xinhua.fragment.MemberFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void launcherRestoresTheLoginLoadsTheAdsAndOpensTheHomeTabs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a login of an earlier run, stored as MyActivity.login stores it
        loginAs("13800000001", "123456");
        Session.setUserInfo(null);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = start(SplashActivity.class, launch);
        idleUntil(() -> Session.getUserInfo() != null && Session.getAdlist() != null);
        assertEquals("张三", Session.getUserInfo().getName());
        assertEquals(3, Session.getAdlist().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent home = started(splash, HomeFragmentActivity.class);
        assertEquals(true, splash.isFinishing());
        assertEquals(true, Session.getIsRunning());
        assertEquals(36, Common.getOpenUDID(app).length());
    }

    @Test
    public void withoutNetworkTheSplashGoesOnAfterThreeSeconds() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        started(splash, HomeFragmentActivity.class);
        assertNull(Session.getAdlist());
    }

    @Test
    public void homeTabsHoldTheFourFragmentsAndLogoutBringsTheHomeTabBack() throws Exception {
        HomeFragmentActivity home = start(HomeFragmentActivity.class);
        FragmentTabHost tabs = home.mTabHost;
        assertEquals("home", tabs.getCurrentTabTag());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("home"));
        assertEquals(HomeFragment.class, home.getSupportFragmentManager().findFragmentByTag("home").getClass());

        for (int i = 1; i < 4; i++) {
            tabs.setCurrentTab(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(MemberFragment.class, home.getSupportFragmentManager().findFragmentByTag("member").getClass());
        home.logoutHandler.sendEmptyMessage(0);
        shadowOf(Looper.getMainLooper()).idle();
        // the home fragment's view was detached with its tab and comes back
        assertEquals("home", tabs.getCurrentTabTag());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("home").getView().getParent());
    }
}
