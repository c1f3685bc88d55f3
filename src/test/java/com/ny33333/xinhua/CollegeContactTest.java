/*
 * Drives the college and contact-us screens against the stub server, from list rows to the
 * activities they start, checking each intent's extras and the texts and lists the opened screen
 * fills in. Each step starts the next activity itself from the intent that the previous one
 * recorded. Data arrives off the main thread, so the checks wait with idleUntil rather than
 * reading views at once. The college screen's tabs are switched through
 * CollegeFragmentActivity.mTabHost, a static field, so they act on whatever tab host that field
 * holds when called.
 */
package com.ny33333.xinhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.ny33333.xinhua.beans.College;
import com.ny33333.xinhua.common.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CollegeContactTest extends AppTest {

    /**
     * Idling after the switch runs the work that the tab change posts to the main looper before
     * the test looks up views of the new tab.
     */
    private static void showTab(int tab) {
        CollegeFragmentActivity.mTabHost.setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void collegeRowOpensItsIntroImagesSpecialtiesAndCertificates() throws Exception {
        CollegeListActivity colleges = start(CollegeListActivity.class);
        // rows waits for two data rows; position 1 is the first data row because the list header
        // takes position 0.
        tap(rows(colleges, 2), 1);
        Intent intent = started(colleges, CollegeFragmentActivity.class);
        // The tapped row's College goes along as a Serializable extra, and its id must be the
        // first row's.
        assertEquals("1", ((College) intent.getSerializableExtra("college")).getId());
        // started only pops the recorded intent, so the college screen is built here from that
        // same intent.
        CollegeFragmentActivity college = start(CollegeFragmentActivity.class, intent);

        assertEquals("华南理工学院", ((TextView) college.findViewById(R.id.txtName)).getText().toString());
        assertEquals("South China Institute of Technology", ((TextView) college.findViewById(R.id.txtEName)).getText().toString());
        TextView intro = college.findViewById(R.id.txtIntro);
        assertTrue(intro.getText().toString().contains("工科"));
        // Indexing [0] requires the intro text to carry at least one ImageSpan, and an empty array
        // would throw here.
        ImageSpan image = ((Spanned) intro.getText()).getSpans(0, intro.length(), ImageSpan.class)[0];
        idleUntil(() -> image.getDrawable().getBounds().width() > 0);   // the intro's image arrived

        showTab(1);
        Gallery gallery = college.findViewById(R.id.gallery);
        // The gallery's adapter is only set once the image list has loaded, so its count is read
        // only after the wait.
        idleUntil(() -> gallery.getAdapter() != null);
        assertEquals(3, gallery.getAdapter().getCount());
        // The photo extra names the clicked picture's file, checked as photo1.png.
        college.findViewById(R.id.img).performClick();
        assertEquals("photo1.png", started(college, PhotoShowActivity.class).getStringExtra("photo"));

        showTab(2);
        // Position 2 is the second of three specialty rows, which yields id 2 in the page URL and
        // the row's name as title.
        tap(rows(college, 3), 2);
        Intent web = started(college, WebActivity.class);
        assertEquals(Common.getHostName() + "Specialty/show/id/2", web.getStringExtra("url"));
        assertEquals("会计学", web.getStringExtra("title"));

        showTab(3);
        // The certificates tab shows its items under the same R.id.gallery, so the view is looked
        // up again after the switch.
        Gallery certificates = college.findViewById(R.id.gallery);
        idleUntil(() -> certificates.getAdapter() != null);
        assertEquals(1, certificates.getAdapter().getCount());
        // Going back to tab 0 checks that the intro tab still shows the college name after the
        // other tabs have loaded.
        showTab(0);
        assertEquals("华南理工学院", ((TextView) college.findViewById(R.id.txtName)).getText().toString());

        // left while the images and certificates are still on their way
        ActivityController<CollegeFragmentActivity> left = Robolectric.buildActivity(CollegeFragmentActivity.class, intent).setup();
        // Running the pending transactions right away makes the tab 1 and tab 3 fragments exist,
        // and start their loads, before the activity is destroyed.
        for (int tab : new int[] { 1, 3 }) {
            CollegeFragmentActivity.mTabHost.setCurrentTab(tab);
            left.get().getSupportFragmentManager().executePendingTransactions();
        }
        // After destroy, the 500 ms sleep and the idle let late answers reach the destroyed
        // screen; the test only needs nothing to throw.
        left.destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactUsMakesATabPerAreaWhoseRowsOpenTheAreaPage() throws Exception {
        ContactusFragmentActivity contact = start(ContactusFragmentActivity.class);
        // the host's TabHost keeps the cleared placeholder tab in its own list, so tabs go by tag
        idleUntil(() -> shadowOf(contact.mTabHost).getSpecByTag("contact2") != null);
        // The current tab is chosen by its tag, and the assertion confirms the selection landed on
        // that tag.
        contact.mTabHost.setCurrentTabByTag("contact2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("contact2", contact.mTabHost.getCurrentTabTag());
        // The area list lives in the fragment's own view, so rows searches that root instead of
        // the activity window; it waits for three rows.
        ListView list = rows(contact.getSupportFragmentManager().findFragmentByTag("contact2").getView(), R.id.mListView, 3);
        // Position 2 is the second area row, whose id 2 and name 深圳 the area screen must show.
        tap(list, 2);
        Intent intent = started(contact, ContactusActivity.class);

        ContactusActivity area = start(ContactusActivity.class, intent);
        WebView web = area.findViewById(R.id.mWebView);
        // The area page is read from the WebView's last loaded URL, host plus Contactus/show/id/2.
        assertEquals(Common.getHostName() + "Contactus/show/id/2", shadowOf(web).getLastLoadedUrl());
        assertEquals("深圳", ((TextView) area.findViewById(R.id.top_menu_title)).getText().toString());
    }

    @Test
    public void contactUsWithoutDataShowsAToast() throws Exception {
        // A null active network replaces the Wi-Fi info set up before each test, and the screen is
        // then expected to toast 没有数据.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(ContactusFragmentActivity.class);
        idleUntil(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
    }
}
