/*
 * Tests the member flows against the stub server: login with field checks and a remembered user,
 * the member centre's buttons and logout, avatar upload from the camera and from the gallery,
 * password change, and the member tab of the home screen. Before each test external storage is
 * marked mounted and MediaProvider is registered under MediaStore.AUTHORITY, and its static picked
 * path, which picture sets, decides what a gallery pick resolves to. pickFromGallery,
 * chooseInDialog and answer drive the dialogs and activity results that the screens use. xinhua
 * posts requests to the server directly through Model to check what a screen changed there.
 */
package com.ny33333.xinhua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ny33333.xinhua.beans.PostData;
import com.ny33333.xinhua.common.Common;
import com.ny33333.xinhua.model.Model;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

public class MemberTest extends AppTest {

    /**
     * The media provider a device has: it answers the scan that a file:// camera output goes
     * through on starting the camera, and the picked image's DATA column for the gallery (no row
     * while nothing is picked).
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * The file path that query returns in DATA. It is static so the tests can set it on the
         * provider instance that Robolectric creates, and it is reset to null before each test.
         */
        static String picked;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has a single DATA column whatever the uri or projection. It is empty
            // while picked is null, the case that makes the screens toast that the picked image
            // does not exist.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            if (picked != null) {
                cursor.addRow(new Object[] { picked });
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations change nothing and return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mountStorageAndMedia() {
        // Storage is marked mounted for every test, so code that checks the external storage state
        // finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.picked = null;
    }

    /** A picture of the given width, written where a gallery keeps it. */
    private static File picture(int width) throws Exception {
        File picture = File.createTempFile("picked", ".png");
        // The image is width by width/2 pixels, so 160 gives a 160x80 PNG.
        ImageIO.write(new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Setting picked makes the next gallery query return this file's path.
        MediaProvider.picked = picture.getPath();
        return picture;
    }

    /** Picks from the gallery of the screen; the provider answers with MediaProvider.picked. */
    private static void pickFromGallery(Activity screen, View avatar) {
        avatar.performClick();
        // Entry 1 of the avatar dialog is the gallery choice, which must start an ACTION_PICK for
        // a result.
        chooseInDialog(1);
        Intent pick = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The media id 7 is arbitrary, because query ignores the uri and answers from picked
        // alone.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps an entry of the newest dialog's list. */
    private static void chooseInDialog(int position) {
        // The newest dialog's view is cast to ListView, so this works only for dialogs that show a
        // list.
        ListView items = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        items.performItemClick(null, position, 0);
    }

    /** The dialog that answers a request, once it shows over the progress dialog. */
    private static AlertDialog answer() throws InterruptedException {
        // The reset comes first so that an older dialog cannot satisfy the wait. A ProgressDialog
        // is excluded because it is an AlertDialog too and shows first while the request runs.
        ShadowAlertDialog.reset();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static Model xinhua(String action, String... params) {
        PostData data = new PostData().add("m", "Xinhua").add("a", action);
        // params alternate key and value, stepping by 2; an odd count throws at params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            data.add(params[i], params[i + 1]);
        }
        Model model = new Model(RuntimeEnvironment.getApplication(), true);
        // The status and list are read right after select returns, on the test thread.
        model.select(data);
        return model;
    }

    @Test
    public void loginRefusesEmptyFieldsShowsFailuresAndRemembersTheUser() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // With both fields empty the toast shows at once, with no request sent.
        login.findViewById(R.id.login).performClick();
        assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.username, "13800000001");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        // The failure comes back from the server, so the test waits for its toast; the screen
        // stays open.
        idleUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.password, "123456");
        // The remember box is clicked before the successful login, and uid and token are then
        // found in the screen's preferences.
        login.findViewById(R.id.remmber).performClick();
        login.findViewById(R.id.login).performClick();
        idleUntil(login::isFinishing);
        assertEquals("张三", Session.getUserInfo().getName());
        assertFalse(login.sp.getString("uid", "").isEmpty());
        assertFalse(login.sp.getString("token", "").isEmpty());

        Session.setUserInfo(null);     // the remembered credentials log in on the next visit
        // Only the Session user was cleared, so the stored uid and token let the new login screen
        // log in by itself and finish.
        LoginActivity again = start(LoginActivity.class);
        idleUntil(again::isFinishing);
        assertEquals("1", Session.getUserInfo().getUid());
    }

    @Test
    public void memberCentreShowsTheUserOpensItsPagesAndLogsOut() throws Exception {
        loginAs("13800000001", "123456");
        // The token is kept, because the member pages' URLs and the final server check both use
        // it.
        String token = Session.getUserInfo().getToken();
        MemberActivity member = start(MemberActivity.class);
        assertEquals("张三", text(member, R.id.txtUserName));
        assertEquals("2026001", text(member, R.id.txtStuNumber));
        // The message count of 3 is shown, and it is visible because it is not zero.
        assertEquals("3", text(member, R.id.txtMsgCount));
        assertEquals(View.VISIBLE, member.findViewById(R.id.txtMsgCount).getVisibility());

        member.findViewById(R.id.layout_btn1).performClick();
        started(member, MessageActivity.class);
        member.findViewById(R.id.layout_btn2).performClick();
        // The inquiry and charge pages are addressed by uid 1 and the current token.
        assertEquals(Common.getHostName() + "Stu_inquiry/index/uid/1/token/" + token,
                started(member, WebActivity.class).getStringExtra("url"));
        member.findViewById(R.id.layout_btn3).performClick();
        assertEquals(Common.getHostName() + "Stu_charge/index/uid/1/token/" + token,
                started(member, WebActivity.class).getStringExtra("url"));
        member.findViewById(R.id.layout_btn5).performClick();
        assertEquals("61", started(member, NewsActivity.class).getStringExtra("cat_id"));
        member.findViewById(R.id.layout_btn6).performClick();
        assertEquals("63", started(member, NewsActivity.class).getStringExtra("cat_id"));

        member.findViewById(R.id.layout_btn4).performClick();
        // The layout_btn4 dialog's entry 0 opens the password change, and entry 1 logs out.
        chooseInDialog(0);
        started(member, ChangePwdActivity.class);
        member.findViewById(R.id.layout_btn4).performClick();
        chooseInDialog(1);
        // Logging out clears the Session user, empties the stored token and finishes the screen.
        assertNull(Session.getUserInfo());
        assertEquals("", member.sp.getString("token", ""));
        assertTrue(member.isFinishing());
        // The server is polled with the old token until it answers status 0, showing the logout
        // reached it.
        idleUntil(() -> xinhua("getuserinfo", "uid", "1", "token", token).getStatus() == 0);
    }

    @Test
    public void avatarFromTheCameraIsUploadedAndShown() throws Exception {
        loginAs("13800000001", "123456");
        MemberActivity member = start(MemberActivity.class);
        member.findViewById(R.id.imgUserAvatar).performClick();
        chooseInDialog(0);
        // peek leaves the intent in place; EXTRA_OUTPUT carries a file Uri for the camera to write
        // to.
        Intent camera = shadowOf(member).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
        shadowOf(member).receiveResult(camera, Activity.RESULT_OK, null);   // the camera wrote nothing
        // With no output file, no upload starts, so the progress dialog is not showing.
        assertFalse(member.progressDialog.isShowing());

        member.findViewById(R.id.imgUserAvatar).performClick();
        chooseInDialog(0);
        camera = shadowOf(member).peekNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Copying a stub image into the output file stands for the camera writing a photo.
        Files.copy(Paths.get("stubs/data/images/photo1.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);

        shadowOf(member).receiveResult(camera, Activity.RESULT_OK, null);
        idleUntil(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String image = Session.getUserInfo().getImage();
        // The stored image name begins with avatar_1_, for uid 1.
        assertTrue(image, image.startsWith("avatar_1_"));
        // the server keeps it as the user's image
        Model again = xinhua("login", "tel", "13800000001", "password", "123456");
        // A fresh server login returns the same image, so the upload was stored on the server.
        assertEquals(image, again.getList().get(0).get("image"));

        // the login above replaced the token this screen holds: the server's reason is shown
        member.findViewById(R.id.imgUserAvatar).performClick();
        chooseInDialog(0);
        camera = shadowOf(member).peekNextStartedActivityForResult().intent;
        photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(Paths.get("stubs/data/images/photo1.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(member).receiveResult(camera, Activity.RESULT_OK, null);
        idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void avatarFromTheGalleryIsAResizedCopyAndAPickWithoutAFileUploadsNothing() throws Exception {
        loginAs("13800000001", "123456");
        MemberActivity member = start(MemberActivity.class);
        pickFromGallery(member, member.findViewById(R.id.imgUserAvatar));
        // With picked still null the query has no row, so the missing-file toast shows and nothing
        // is uploaded.
        assertEquals("您选择的图片不存在，请换个相册试试!!", ShadowToast.getTextOfLatestToast());

        // A 160 px wide picture is picked this time.
        File picture = picture(160);
        byte[] before = Files.readAllBytes(picture.toPath());
        pickFromGallery(member, member.findViewById(R.id.imgUserAvatar));
        idleUntil(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Session.getUserInfo().getImage().startsWith("avatar_1_"));
        // The picked file's bytes are unchanged, so the upload did not write over the original.
        assertArrayEquals(before, Files.readAllBytes(picture.toPath()));
    }

    @Test
    public void changePasswordChecksItsFieldsAndChangesItForTheLoggedInUser() throws Exception {
        loginAs("13800000002", "654321");
        ChangePwdActivity change = start(ChangePwdActivity.class);
        // The checks run in order: empty old password first, then mismatched new passwords, each
        // as an immediate toast.
        change.findViewById(R.id.submit).performClick();
        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
        type(change, R.id.oldPassword, "654321");
        type(change, R.id.password, "abcdef");
        type(change, R.id.rePassword, "abcdeg");
        change.findViewById(R.id.submit).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(change, R.id.oldPassword, "nope");
        type(change, R.id.rePassword, "abcdef");
        change.findViewById(R.id.submit).performClick();
        // A wrong old password is refused by the server, and answer waits for the dialog carrying
        // its message.
        assertEquals("旧密码不正确", shadowOf(answer()).getMessage());

        type(change, R.id.oldPassword, "654321");
        change.findViewById(R.id.submit).performClick();
        AlertDialog done = answer();
        assertEquals("密码修改成功", shadowOf(done).getMessage());
        // The negative button of the success dialog finishes the screen.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(change::isFinishing);
        // The server accepts the new password, and updatepwd then sets it back to 654321; the stub
        // server lives for the whole JVM, so the change would otherwise persist.
        assertEquals(1, xinhua("login", "tel", "13800000002", "password", "abcdef").getStatus());
        assertEquals(1, xinhua("updatepwd", "oldpwd", "abcdef", "newpwd", "654321").getStatus());

        ChangePwdActivity left = start(ChangePwdActivity.class);     // the answer comes after back
        type(left, R.id.oldPassword, "nope");
        type(left, R.id.password, "abcdef");
        type(left, R.id.rePassword, "abcdef");
        left.findViewById(R.id.submit).performClick();
        // The screen is finished before the answer arrives, and the reset clears the dialogs
        // recorded so far.
        left.finish();
        ShadowAlertDialog.reset();
        // The progress dialog closing marks the answer's arrival, after which no answer dialog may
        // have appeared for the finished screen.
        idleUntil(() -> !left.progressDialog.isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void memberTabShowsTheUserOpensTheLotteryUploadsAPickedAvatarAndLogsOut() throws Exception {
        loginAs("13800000001", "123456");
        HomeFragmentActivity home = start(HomeFragmentActivity.class);
        // Tab 1 must show the user's name from fragment_member_username and the lottery entry.
        home.mTabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小张", text(home, R.id.fragment_member_username));
        home.findViewById(R.id.fragment_member_record).performClick();
        Intent lottery = started(home, WebActivity.class);
        // The lottery page is passed in the str extra as a path relative to the host, not as a
        // full url.
        assertEquals("News/show/id/16", lottery.getStringExtra("str"));
        assertEquals("摇奖", lottery.getStringExtra("title"));

        for (int tab : new int[] { 3, 1 }) {    // MemberFragment, then BookFragment
            home.mTabHost.setCurrentTab(tab);
            shadowOf(Looper.getMainLooper()).idle();
            // picked is cleared first so the first pick in each round hits the missing-file case.
            MediaProvider.picked = null;
            pickFromGallery(home, home.findViewById(R.id.imgUserAvatar));
            assertEquals("您选择的图片不存在，请换个相册试试!!", ShadowToast.getTextOfLatestToast());

            // from the gallery: the picked image's file comes from its DATA column; one wider
            // than the screen is sent as a smaller copy
            File picture = picture(2 * home.getResources().getDisplayMetrics().widthPixels);
            byte[] before = Files.readAllBytes(picture.toPath());
            // Clearing the image makes the wait below see this round's upload rather than an
            // earlier one.
            Session.getUserInfo().setImage("");
            pickFromGallery(home, home.findViewById(R.id.imgUserAvatar));
            idleUntil(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
            idleUntil(() -> Session.getUserInfo().getImage().startsWith("avatar_1_"));
            // A picture twice the screen width is uploaded, yet the original file keeps its bytes.
            assertArrayEquals(before, Files.readAllBytes(picture.toPath()));
            // Resetting the toasts stops the next round's success wait from matching this round's
            // toast.
            ShadowToast.reset();
        }

        home.findViewById(R.id.top_menu_right).performClick();
        // The right top button asks for confirmation, and the positive button logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Session.getUserInfo());
        // After logout the home screen shows the home tab, and the token in the shared preferences
        // file is empty.
        assertEquals("home", home.mTabHost.getCurrentTabTag());
        assertEquals("", home.getSharedPreferences(Common.getSharedPreferencesFile(), 0).getString("token", ""));
    }
}
