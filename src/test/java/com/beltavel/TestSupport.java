package com.beltavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.activity.SystemSettingActivity;
import com.beltavel.base.db.DbUserOpenHelper;
import com.beltavel.constant.ConstantUrl;
import com.beltavel.utils.LoginUtils;
import com.ws.library.widget.pulltorefresh.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the stand-in server, waiting for the app's answers, reading and using screens. */
public final class TestSupport {
    public static final int PORT = Integer.getInteger("stub.port", 18089);
    public static final String API = "http://127.0.0.1:" + PORT + "/appserver/api/v1/";

    private TestSupport() {
    }

    /**
     * Starts the stand-in server once for the whole run, through the system class loader, so that it
     * keeps one state and the real clock outside Robolectric's sandbox; and forgets what a former
     * test's Application left in the app's singletons.
     */
    public static void setUp() {
        server();
        DbUserOpenHelper.instance = null;
    }

    private static Object server() {
        try {
            return Class.forName("com.beltavel.stubserver.StubServer", true, ClassLoader.getSystemClassLoader())
                    .getMethod("start", int.class).invoke(null, PORT);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A copy of a table that the stand-in server keeps (it has no endpoint that shows it). */
    public static List<Object> kept(String table) {
        Object server = server();
        synchronized (field(server, "lock")) {
            return new ArrayList<>((List<?>) field(field(server, "db"), table));
        }
    }

    public static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, with the clock, until the condition holds (network answers come from other threads). */
    public static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app run for a while: for answers that must not change anything. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Calls the stand-in server directly, as the app does. */
    public static JSONObject call(String name, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(API + name).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the data in the stand-in's image storage under key; returns its URL. */
    public static String put(String key, byte[] data) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(ConstantUrl.OOS_IMAGE + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        assertEquals(200, c.getResponseCode());
        return ConstantUrl.OOS_IMAGE + key;
    }

    /** A w x h PNG picture. */
    public static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Registers the account on the server; returns its user id. */
    public static long register(String account, String password) {
        JSONObject r = call("register", "{\"account\":\"" + account + "\",\"password\":\""
                + AppInfoUtils.md5(password) + "\"}");
        assertEquals(r.toString(), 100, r.optInt("code"));
        return r.optLong("userId");
    }

    /** A new account on the server; returns its name. */
    public static String newAccount(String password) {
        String account = "u" + System.nanoTime();
        register(account, password);
        return account;
    }

    /** A new account (password 123456), logged in: it has liked, followed and posted nothing. */
    public static long newUser() {
        return loginAs(newAccount("123456"), "123456");
    }

    /** Logs in on the server and keeps the user as LoginActivity does; returns the user id. */
    public static long loginAs(String account, String password) {
        JSONObject r = call("login", "{\"account\":\"" + account + "\",\"password\":\""
                + AppInfoUtils.md5(password) + "\"}");
        long id = r.optLong("userId");
        if (r.optInt("code") != 100 || id == 0) {
            throw new AssertionError("login failed: " + r);
        }
        LoginUtils.getInstance().setUser_id(id);
        LoginUtils.getInstance().setAccount(account);
        return id;
    }

    /** A new post by user in the album, with these keys of the image storage as its pictures; returns its id. */
    public static int newPost(long user, int album, String title, String... images) {
        StringBuilder pics = new StringBuilder();
        for (String key : images) {
            pics.append(pics.length() == 0 ? "" : ",").append("{\"smallImgUrl\":\"").append(key)
                    .append("\",\"bigImgUrl\":\"").append(key).append("\"}");
        }
        return call("newPost", "{\"userid\":" + user + ",\"albumId\":" + album + ",\"title\":\"" + title
                + "\",\"content\":\"正文" + title + "\",\"postImages\":[" + pics + "]}").optInt("postId");
    }

    /** A comment by user on the post; returns its id. */
    public static int comment(int postId, long user, String text) {
        int id = call("postComment", "{\"postId\":" + postId + ",\"commentUserId\":" + user
                + ",\"commentContent\":\"" + text + "\"}").optInt("commentId");
        assertTrue(id > 0);
        return id;
    }

    /** The Intent of the activity that the app started last, which must be a cls. */
    public static Intent opened(Class<? extends Activity> cls) {
        Intent next = nextStarted();
        assertNotNull(cls.getSimpleName() + " opened", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Builds the activity that the app started last, which must be a cls. */
    public static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, opened(cls)).setup().get();
    }

    /** The activity that the app started last, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The main screen's tab fragment of this class, or null before its tab is opened. */
    public static <T extends Fragment> T tab(MainActivity main, Class<T> cls) {
        return main.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).map(cls::cast)
                .findFirst().orElse(null);
    }

    /** The Mine tab's settings button. */
    public static SystemSettingActivity settings(MainActivity main) {
        click(main, R.id.tab_mine);
        settle();
        click(main, R.id.btn_setting);
        return open(SystemSettingActivity.class);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Types the text in a post's comment box and sends it. */
    public static void send(Activity a, String text) {
        type(a, R.id.edt_input, text);
        click(a, R.id.tv_send);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks a button of the alert dialog on screen. */
    public static void confirm(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the pull-to-refresh view R.id.listView below root. */
    public static ListView list(View root) {
        return ((PullToRefreshListView) root.findViewById(R.id.listView)).getRefreshableView();
    }

    public static ListView list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    /** The text of the row at this position, as the list's adapter makes it; "" past the end. */
    public static String rowText(ListView list, int position) {
        return position < list.getAdapter().getCount() ? textOf(list.getAdapter().getView(position, null, list)) : "";
    }

    /** Position of the first row that shows the text. */
    public static int positionOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /** A tap on the row at this position. */
    public static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The views that the group gets from now on (the danmu that come in). */
    public static List<View> added(ViewGroup group) {
        List<View> added = new ArrayList<>();
        group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return added;
    }

    /** Nothing more is added for a while (the danmu timers tick every 1.5 s). */
    public static void assertNoneAdded(List<View> added) {
        settle();
        added.clear();
        for (int i = 0; i < 5; i++) {
            settle();
        }
        assertTrue(added.isEmpty());
    }

    /**
     * The device's media store: image rows for the files a test adds, newest first (the photo picker's query);
     * scanning a file answers its own Uri (Android scans a camera intent's file:// EXTRA_OUTPUT when the app
     * targets an API below 30).
     */
    public static class Media extends ContentProvider {
        public final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            for (int i = files.size() - 1; i >= 0; i--) {
                c.addRow(new Object[] {files.get(i).getAbsolutePath()});
            }
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    public static Media media() {
        return Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY).get();
    }

    /**
     * Picks "take photo" in the photo menu on screen: the host's camera writes a w x h picture where the app
     * asks, and its crop screen answers with that picture. Returns the photo's file.
     */
    public static File camera(Activity a, int w, int h) throws IOException {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_menu_selcect_take_photo).performClick();
        Intent capture = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(photo.getPath());
        Files.write(file.toPath(), png(w, h));
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeFile(file.getPath())));
        return file;
    }

    /** The text of the TextView with this id below root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Every text shown in the view and below it. */
    public static String textOf(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    public static String textOf(Activity activity) {
        return textOf(activity.getWindow().getDecorView());
    }
}
