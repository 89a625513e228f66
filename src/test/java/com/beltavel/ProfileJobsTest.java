/*
 * Runs the app's profile and settings screens end to end under Robolectric. Each test creates or
 * logs in a user through TestSupport, builds MainActivity, drives a screen by clicks and typing,
 * and then checks both the views and the record the server returns through call. The helpers
 * chain: mine opens the Mine tab and waits for its summary, profile opens the user-info screen
 * from there, and saveAndFetchAvatar finishes an avatar change and reads back the stored picture.
 * Image checks read ImageLoader's shared disk and memory caches, so loaded reports what any screen
 * has fetched so far.
 */
package com.beltavel;

import static com.beltavel.TestSupport.call;
import static com.beltavel.TestSupport.camera;
import static com.beltavel.TestSupport.click;
import static com.beltavel.TestSupport.confirm;
import static com.beltavel.TestSupport.newUser;
import static com.beltavel.TestSupport.nextStarted;
import static com.beltavel.TestSupport.open;
import static com.beltavel.TestSupport.png;
import static com.beltavel.TestSupport.settings;
import static com.beltavel.TestSupport.settle;
import static com.beltavel.TestSupport.tab;
import static com.beltavel.TestSupport.text;
import static com.beltavel.TestSupport.toast;
import static com.beltavel.TestSupport.type;
import static com.beltavel.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.beltavel.activity.PersonalSignActivity;
import com.beltavel.activity.SystemSettingActivity;
import com.beltavel.activity.UserInfoActivity;
import com.beltavel.constant.ConstantUrl;
import com.beltavel.fragment.MineFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6-10: my profile and avatar, signature, my summary, version check, clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /** Opens the Mine tab and waits for its summary. */
    static View mine(MainActivity main) {
        click(main, R.id.tab_mine);
        // Commits the tab's fragment transaction at once, so the fragment's getView on the next
        // line is not null.
        main.getSupportFragmentManager().executePendingTransactions();
        View view = tab(main, MineFragment.class).getView();
        // The loading view turns GONE once the summary request has been answered; later waits on
        // this view rely on that first load being done.
        waitFor("summary", () -> view.findViewById(R.id.loading).getVisibility() == View.GONE);
        return view;
    }

    static Object selected(Activity a, int id) {
        // Tests compare this item with plain strings, so an assertion passes only when the
        // adapter's item equals that string.
        return ((Spinner) a.findViewById(id)).getSelectedItem();
    }

    static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // Lets selection listeners run before the next read; picking a province is what refills
        // the city spinner that savesMyProfile checks next.
        settle();
    }

    /** Whether the image loader has fetched this picture of the image storage. */
    static boolean loaded(String key) {
        // Builds the same URL as the screens request, the storage base plus key plus the 80x80
        // suffix; the disk-cache file exists only after the loader has downloaded that exact URL.
        return ImageLoader.getInstance().getDiskCache().get(ConstantUrl.OOS_SCYPE_IMAGE + key + "@80w_80h.jpg").exists();
    }

    /** A new user with a whole profile, logged in; returns the user id. */
    static long newProfile() {
        long id = newUser();
        // Fills every field the profile screen shows, so each view has a known value to assert;
        // emotion 1 is stored here and appears on screen as the emotion spinner's item.
        call("saveUserInfo", "{\"userid\":" + id + ",\"nickName\":\"莉莉" + id + "\",\"label\":\"铲屎官\","
                + "\"gender\":\"F\",\"age\":\"27\",\"star\":\"巨蟹座\",\"province\":\"上海市\",\"city\":\"浦东新区\","
                + "\"professional\":\"教师\",\"isLeaveGroup\":\"n\",\"hobby\":\"读书\",\"content\":\"两只猫\",\"emotion\":1}");
        return id;
    }

    /** Mine, then "my profile", loaded. */
    static UserInfoActivity profile(MainActivity main) {
        click(main, R.id.mine_menu_user_info);
        UserInfoActivity info = open(UserInfoActivity.class);
        // Waits for the profile request to be answered before a test reads or edits any field.
        waitFor("profile", () -> info.findViewById(R.id.loading).getVisibility() == View.GONE);
        return info;
    }

    @Test
    public void savesMyProfile() {
        long id = newProfile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = mine(main);
        UserInfoActivity info = profile(main);
        assertEquals("莉莉" + id, text(info, R.id.edt_nick));
        assertEquals("铲屎官", text(info, R.id.edt_sign));
        assertEquals("27", text(info, R.id.edt_age));
        assertEquals("读书", text(info, R.id.edt_hobby));
        assertTrue(((RadioButton) info.findViewById(R.id.rb_women)).isChecked());
        assertTrue(((RadioButton) info.findViewById(R.id.rb_group_no)).isChecked());
        assertEquals("巨蟹座", selected(info, R.id.edt_horoscope));
        assertEquals("上海市", selected(info, R.id.edt_province));
        assertEquals("浦东新区", selected(info, R.id.edt_city));
        assertEquals("单身", selected(info, R.id.edt_emotion));

        // The edits follow: province position 4 refills the city list, whose first item is
        // checked; city position 2, horoscope 11, emotion 1, then male and the group "yes" radio.
        type(info, R.id.edt_nick, "新昵称" + id);
        select(info, R.id.edt_province, 4);
        assertEquals("广州市", selected(info, R.id.edt_city));
        select(info, R.id.edt_city, 2);
        select(info, R.id.edt_horoscope, 11);
        select(info, R.id.edt_emotion, 1);
        click(info, R.id.rb_man);
        click(info, R.id.rb_group_yes);
        click(info, R.id.right);
        // Clicking the right button saves the profile, and the screen finishing marks that the
        // save went through.
        waitFor("saved", info::isFinishing);
        waitFor("Mine shows the new nickname", () -> ("新昵称" + id).equals(text(mine, R.id.tv_name)));
        JSONObject user = call("userInfo", "{\"userId\":" + id + "}");
        // Joins the stored fields in one order so a single assertion covers them: the picked
        // province and city, horoscope, emotion 2 from spinner position 1, gender M and
        // isLeaveGroup y from the radios, and label and hobby unchanged.
        assertEquals("广东省 珠海市 双鱼座 2 M y 铲屎官 读书", user.optString("province") + " " + user.optString("city")
                + " " + user.optString("star") + " " + user.optInt("emotion") + " " + user.optString("gender") + " "
                + user.optString("isLeaveGroup") + " " + user.optString("label") + " " + user.optString("hobby"));
    }

    @Test
    public void profileRefusesEmptyFields() {
        long id = newProfile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mine(main);
        UserInfoActivity info = profile(main);
        int[] fields = {R.id.edt_nick, R.id.edt_sign, R.id.edt_age, R.id.edt_occupation, R.id.edt_hobby, R.id.edt_note};
        String[] toasts = {"请填写昵称", "请填写标签", "请填写年龄", "请填写职业", "请填写兴趣爱好", "请填写个人说明"};
        for (int field : fields) {
            // Two spaces must count as empty, so this also checks that the check trims its input.
            type(info, field, "  ");
        }
        // Each click reports only the first field that is still blank, in the screen's check
        // order; filling that field before the next click moves the toast on to the next one.
        for (int i = 0; i < fields.length; i++) {
            click(info, R.id.right);
            assertEquals(toasts[i], toast());
            type(info, fields[i], "x");
        }
        // No click follows the last fill, so the screen stays open and the server still holds the
        // original nickname.
        assertFalse(info.isFinishing());
        assertEquals("莉莉" + id, call("userInfo", "{\"userId\":" + id + "}").optString("nickName"));
    }

    @Test
    public void opensProfileWithCityButNoProvince() {
        long id = newUser();
        // Stores a city with no province; the screen must infer the matching province when it
        // fills its spinners.
        call("saveUserInfo", "{\"userid\":" + id + ",\"city\":\"海淀区\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mine(main);
        UserInfoActivity info = profile(main);
        assertEquals("北京市", selected(info, R.id.edt_province));
        assertEquals("海淀区", selected(info, R.id.edt_city));
    }

    /** Saves the profile once the upload is done; returns the picture the image storage keeps as headImg. */
    static byte[] saveAndFetchAvatar(UserInfoActivity info, long id) throws IOException {
        // The latest dialog is the upload's progress dialog; saving before it closes would save
        // without the new key.
        waitFor("upload", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(info, R.id.right);
        waitFor("saved", info::isFinishing);
        // headImg is the storage key that Mine builds its avatar URL from.
        String key = call("userInfo", "{\"userId\":" + id + "}").optString("headImg");
        waitFor("Mine loads the avatar", () -> loaded(key));
        // Downloads the stored picture straight from the image storage, so callers compare the
        // real stored bytes rather than the cached copy.
        return new URL(ConstantUrl.OOS_SCYPE_IMAGE + key + "@80w_80h.jpg").openStream().readAllBytes();
    }

    @Test
    public void uploadsMyAvatar() throws IOException {
        long id = newProfile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        mine(main);

        // album: the host's gallery writes the cropped picture where EXTRA_OUTPUT says
        UserInfoActivity info = profile(main);
        click(info, R.id.avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_menu_selcect_ablum).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        byte[] picked = png(8, 8);
        // The test plays the gallery and writes the picture to the path in EXTRA_OUTPUT.
        Files.write(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), picked);
        // The result carries no data, so the screen has to read the picture from its own output
        // URI.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, null);
        assertArrayEquals(picked, saveAndFetchAvatar(info, id));

        // camera: the host's camera writes the photo, then its crop screen answers with the bitmap
        TestSupport.media();
        UserInfoActivity again = profile(main);
        click(again, R.id.avatar);
        File photo = camera(again, 9, 9);
        byte[] uploaded = saveAndFetchAvatar(again, id);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), uploaded);
        // Different picture sizes make the two files differ, which proves the second upload
        // replaced the first.
        assertFalse(Arrays.equals(picked, uploaded));

        // a picture the image storage can't be reached for: the profile keeps the avatar it has
        UserInfoActivity third = profile(main);
        click(third, R.id.avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_menu_selcect_ablum).performClick();
        pick = nextStarted();
        Files.write(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png(7, 7));
        // Nothing listens on port 1 of the local host, so this upload fails while the screen can
        // still save.
        App.ossService.setGlobalDefaultHostId("http://127.0.0.1:1/");
        shadowOf(third).receiveResult(pick, Activity.RESULT_OK, null);
        // After the failed upload, the saved profile still points at the camera picture from the
        // step before.
        assertArrayEquals(uploaded, saveAndFetchAvatar(third, id));
    }

    @Test
    public void setsMySignature() {
        newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = mine(main);
        click(main, R.id.mine_menu_sign);
        PersonalSignActivity sign = open(PersonalSignActivity.class);
        // An empty signature is refused with a toast, and the screen stays open.
        click(sign, R.id.right);
        assertEquals("请填写个性签名", toast());
        assertFalse(sign.isFinishing());
        type(sign, R.id.input, "新的签名");
        click(sign, R.id.right);
        waitFor("saved", sign::isFinishing);
        waitFor("Mine shows it", () -> "新的签名".equals(text(mine, R.id.tv_sign)));
    }

    @Test
    public void showsMySummary() {
        long id = TestSupport.loginAs("testuser2", "123456");
        View mine = mine(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("小红", text(mine, R.id.tv_name));
        // The user's nickname must also be in the app's local user store, under the id as a
        // string.
        assertEquals("小红", App.getInstance().getDbUsers().get(String.valueOf(id)).getNickName());
        assertEquals("好好吃饭", text(mine, R.id.tv_sign));
        // The avatar of this seeded user must reach the disk cache under its storage key.
        waitFor("avatar", () -> loaded("avatar/2.png"));
    }

    @Test
    public void checksVersion() {
        TestSupport.loginAs("testuser1", "123456");
        SystemSettingActivity settings = settings(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(settings, R.id.system_menu_6);
        // With the installed version current, the check only shows a toast, and no dialog must
        // appear.
        waitFor("latest", () -> "当前为最新版本".equals(toast()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        // an older app than the server's latest
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.beltavel").versionName = "0.9";
        click(settings, R.id.system_menu_6);
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirm(DialogInterface.BUTTON_POSITIVE);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Confirming opens a VIEW intent on exactly the URL the appUpdate endpoint returns.
        assertEquals(call("appUpdate", "{}").optString("url"), view.getDataString());
    }

    @Test
    public void clearsCache() throws IOException {
        TestSupport.loginAs("testuser1", "123456");
        SystemSettingActivity settings = settings(Robolectric.buildActivity(MainActivity.class).setup().get());
        // A file in a nested folder shows that clearing also removes subdirectories of the cache
        // dir.
        File file = new File(settings.getCacheDir(), "some/file.txt");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // Waits until both image caches hold entries, so clearing them has something to remove.
        waitFor("avatar cached", () -> loaded("avatar/1.png")
                && !ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
        settle(); // the screens' other images finish loading before the cache is cleared
        click(settings, R.id.system_menu_4);
        confirm(DialogInterface.BUTTON_POSITIVE);
        // The cache menu item, once confirmed, must empty the file cache, the loader's disk cache
        // and its memory cache together.
        assertFalse(file.exists());
        assertFalse(loaded("avatar/1.png"));
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
    }
}
