package com.beltavel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltavel.base.db.DbUserOpenHelper;
import com.beltavel.utils.LoginUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the stand-in server, waiting for the app's answers, and reading screens. */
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
        try {
            Class.forName("com.beltavel.stubserver.StubServer", true, ClassLoader.getSystemClassLoader())
                    .getMethod("start", int.class).invoke(null, PORT);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DbUserOpenHelper.instance = null;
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

    /** The activity that the app started last, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
