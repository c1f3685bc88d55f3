/*
 * Exercises the list screens: the news category tree, the paged news list with its pull-down
 * reload, the company intro, books, courses and messages. Each test waits through rows until the
 * expected number of rows sits below the header, taps a row by position (the header is 0), and
 * checks the class and extras of the intent the screen recorded. Row contents are read as the maps
 * the adapters hold, keyed by the server's field names.
 */
package com.ny33333.xinhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ny33333.xinhua.common.Common;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class ListsTest extends AppTest {

    private static String host() {
        return Common.getHostName();
    }

    private static Object field(ListView list, int position, String key) {
        // The item at a position is cast to a Map, and key is looked up in it; at the header
        // position the cast would fail.
        return ((Map<?, ?>) list.getItemAtPosition(position)).get(key);
    }

    @Test
    public void categoryTreeOpensTheNextLevelANewsListOrAPage() throws Exception {
        // The tree starts at category 4, the same category and title that home button 1 passes.
        Intent intent = new Intent().putExtra("cat_id", "4").putExtra("title", "机构咨询");
        NewsCatActivity cats = start(NewsCatActivity.class, intent);
        ListView list = rows(cats, 3);
        assertEquals("机构动态", field(list, 1, "cat_name"));
        // Tapping the third row, a category with children, opens another NewsCatActivity for 43.
        tap(list, 3);
        Intent next = started(cats, NewsCatActivity.class);
        assertEquals("43", next.getStringExtra("cat_id"));
        assertEquals("分支机构", next.getStringExtra("title"));
        // The first row opens a news list for 41, and the second opens News/show/id/13 directly in
        // a WebActivity.
        tap(list, 1);
        assertEquals("41", started(cats, NewsActivity.class).getStringExtra("cat_id"));
        tap(list, 2);
        assertEquals(host() + "News/show/id/13", started(cats, WebActivity.class).getStringExtra("url"));

        // The child category started from the recorded intent lists a single row.
        ListView second = rows(start(NewsCatActivity.class, next), 1);
        assertEquals("广州分部", field(second, 1, "cat_name"));
    }

    private static long loaderThreads() {
        // Only live threads named getData are counted, so a loader that has ended drops out of the
        // count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("getData")).count();
    }

    @Test
    public void newsListPagesOnAtTheEndAndReloadsPageOneOnAPullDown() throws Exception {
        // The baseline is taken before the screen starts, because threads left by earlier tests
        // are counted too.
        long loaders = loaderThreads();
        NewsActivity news = start(NewsActivity.class);
        // The first page holds 10 rows, and the title comes from the screen's default category.
        ListView list = rows(news, 10);
        assertEquals("咨询", ((TextView) news.findViewById(R.id.top_menu_title)).getText().toString());
        list.setSelection(list.getCount() - 1);    // reaching the end of a full page
        // The second page adds 3 rows, 10 + 3 = 13; being short of 10, it ends the paging.
        rows(news, 13);
        list.setSelection(list.getCount() - 1);    // a page that was not full: nothing more
        shadowOf(Looper.getMainLooper()).idle();
        // result still holding 13 items shows that the second scroll to the end fetched nothing.
        assertEquals(13, news.result.size());

        while (list.getFirstVisiblePosition() > 0) {   // back at the top, then a pull down
            // Half a list height is scrolled back per step until the first visible position is 0,
            // where a pull-down applies.
            list.scrollListBy(-list.getHeight() / 2);
        }
        long t = SystemClock.uptimeMillis();
        // The drag goes from y 10 to 200 dp lower within 300 ms, scaled by density; at density 1.5
        // that is 300 px, so it ends at y 310.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 10 + 200 * news.getResources().getDisplayMetrics().density, 0));
        // After the reload the list shows page one's 10 rows again, in place of 13.
        rows(news, 10);
        assertEquals(loaders + 1, loaderThreads());    // the reload reuses the screen's loader

        // Position 2 is the second row, id 2, which opens with the 资讯详情 title.
        tap(list, 2);
        Intent web = started(news, WebActivity.class);
        assertEquals(host() + "News/show/id/2", web.getStringExtra("url"));
        assertEquals("资讯详情", web.getStringExtra("title"));
    }

    @Test
    public void companyIntroRowOpensTheNewsItemLoadedById() throws Exception {
        XinhuaIntroActivity intro = start(XinhuaIntroActivity.class);
        ListView list = rows(intro, 2);
        // The intro's second row opens NewsShowActivity with its newsId 14 rather than a URL.
        tap(list, 2);
        Intent show = started(intro, NewsShowActivity.class);
        assertEquals("14", show.getStringExtra("newsId"));

        NewsShowActivity page = start(NewsShowActivity.class, show);
        WebView web = page.findViewById(R.id.mWebView);
        // The page fetches before loading, so the URL is read only once the WebView has loaded
        // something.
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(host() + "News/show/ukey/YOUR_UKEY/id/14", shadowOf(web).getLastLoadedUrl());
        // The page title must equal the tapped row's title field.
        assertEquals(field(list, 2, "title"), ((TextView) page.findViewById(R.id.top_menu_title)).getText().toString());
    }

    @Test
    public void booksListsOpenTheOfferPage() throws Exception {
        BooksActivity books = start(BooksActivity.class);
        ListView list = rows(books, 2);
        tap(list, 2);
        Intent web = started(books, WebActivity.class);
        assertEquals(host() + "Books/show/id/2", web.getStringExtra("url"));
        assertEquals("优惠详情", web.getStringExtra("title"));

        BookRecommendActivity all = start(BookRecommendActivity.class);
        // Position 4 is the last of four recommended books, which gives id 4.
        tap(rows(all, 4), 4);
        assertEquals(host() + "Books/show/id/4", started(all, WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void courseRowOpensItsPage() throws Exception {
        CourseIntroActivity courses = start(CourseIntroActivity.class);
        // The third course row gives id 3 and its course name as title.
        tap(rows(courses, 3), 3);
        Intent web = started(courses, WebActivity.class);
        assertEquals(host() + "Course/show/id/3", web.getStringExtra("url"));
        assertEquals("会计实务操作班", web.getStringExtra("title"));
    }

    @Test
    public void messagesRecordTheReadTimeAndOpenTheMessagePage() throws Exception {
        // before is taken ahead of start, so a lastReadTime written on start, in milliseconds, is
        // at least this; the default "0" would fail.
        long before = System.currentTimeMillis();
        MessageActivity messages = start(MessageActivity.class, new Intent().putExtra("title", "消息信箱"));
        assertTrue(Long.parseLong(messages.sp.getString("lastReadTime", "0")) >= before);
        // The first message row opens Message/show/id/1.
        tap(rows(messages, 3), 1);
        assertEquals(host() + "Message/show/id/1", started(messages, WebActivity.class).getStringExtra("url"));
    }
}
