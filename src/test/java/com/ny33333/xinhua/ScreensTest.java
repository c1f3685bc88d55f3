package com.ny33333.xinhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ny33333.xinhua.beans.Books;
import com.ny33333.xinhua.beans.PostData;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.Model;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

@Config(shadows = ScreensTest.RecordingMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class ScreensTest extends AppTest {

    /** Records what the screens report to the analytics library. */
    @Implements(MobclickAgent.class)
    public static class RecordingMobclickAgent {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onResume(Context context) {
            calls.add("resume " + context.getClass().getSimpleName());
        }

        @Implementation
        protected static void onPause(Context context) {
            calls.add("pause " + context.getClass().getSimpleName());
        }
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.top_menu_title)).getText().toString();
    }

    private static String loaded(Activity a, int webView) {
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void introTabRowsOpenTheirNewsPages() throws Exception {
        HomeFragmentActivity home = start(HomeFragmentActivity.class);
        home.mTabHost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = home.findViewById(R.id.main_list);
        assertEquals(6, rows.getAdapter().getCount());
        tap(rows, 3);
        Intent web = started(home, WebActivity.class);
        assertEquals("News/show/id/4", web.getStringExtra("str"));
        assertEquals("选手招募", web.getStringExtra("title"));
    }

    @Test
    public void webPageShowsAUrlOrAPathUnderTheHostWithItsTitleAndCloses() {
        WebActivity byPath = start(WebActivity.class,
                new Intent().putExtra("str", "News/show/id/16").putExtra("title", "摇奖"));
        assertEquals(Common.getHostName() + "News/show/id/16", loaded(byPath, R.id.mWebView));
        assertEquals("摇奖", title(byPath));
        byPath.findViewById(R.id.top_menu_left).performClick();
        assertTrue(byPath.isFinishing());

        WebActivity byUrl = start(WebActivity.class, new Intent().putExtra("url", Common.getHostName() + "Course/show/id/1"));
        assertEquals(Common.getHostName() + "Course/show/id/1", loaded(byUrl, R.id.mWebView));
    }

    @Test
    public void aboutAndTheTwoHeaderScreens() {
        AboutActivity about = start(AboutActivity.class);
        assertEquals(Common.getHostName() + "Public/about", loaded(about, R.id.mWebView));
        assertEquals("关于我们", title(about));
        assertEquals("个人信息", title(start(MemberInfoActivity.class)));
        assertEquals("学员管理", title(start(StudentManageActivity.class)));
    }

    @Test
    public void bookPageShowsNameDateAndPage() {
        Model model = new Model(RuntimeEnvironment.getApplication(), true);
        model.select(new PostData().add("m", "Books").add("id", "1"));
        Books books = (Books) Common.MapToBean(model.getList().get(0), Books.class);
        BooksShowActivity show = start(BooksShowActivity.class, new Intent().putExtra("books", books));
        assertEquals("高等数学（第七版）", ((TextView) show.findViewById(R.id.activity_ns_title)).getText().toString());
        assertEquals(Instant.ofEpochSecond(1764000000L).atZone(ZoneId.systemDefault()).toLocalDate().toString(),
                ((TextView) show.findViewById(R.id.activity_ns_create_date)).getText().toString());
        assertEquals(Common.getHostName() + "Books/show/id/1", loaded(show, R.id.activity_ns_body));
    }

    @Test
    public void photoShowsTheImageOfItsExtra() throws Exception {
        PhotoShowActivity photo = start(PhotoShowActivity.class, new Intent().putExtra("photo", "photo3.png"));
        ImageView image = photo.findViewById(R.id.imgPicture);
        idleUntil(() -> image.getDrawable() != null);
        assertEquals(View.GONE, photo.findViewById(R.id.mProgressBar).getVisibility());
    }

    @Test
    public void updateCheckOffersTheNewerVersionOncePerProcess() throws Exception {
        Session.setAppUpdateState(0);
        // a screen left before the answer shows nothing, and the next screen offers the update
        Robolectric.buildActivity(MemberInfoActivity.class).create().get().finish();
        Thread.sleep(500);
        ShadowAlertDialog.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AboutActivity about = start(AboutActivity.class);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本：修复若干问题", shadowOf(update).getMessage());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Common.getHostName() + "download/xinhua-2.apk", download.getDataString());

        ShadowAlertDialog.reset();
        start(MemberInfoActivity.class);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void everyScreenReportsResumeAndPause() {
        RecordingMobclickAgent.calls.clear();
        ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class).setup();
        messages.pause();
        assertEquals(List.of("resume MessageActivity", "pause MessageActivity"), RecordingMobclickAgent.calls);
    }
}
