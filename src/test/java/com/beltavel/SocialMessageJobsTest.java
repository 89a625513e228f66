package com.beltavel;

import static com.beltavel.SocialJobsTest.listIn;
import static com.beltavel.SocialJobsTest.newUser;
import static com.beltavel.SocialJobsTest.positionOf;
import static com.beltavel.SocialJobsTest.rowWith;
import static com.beltavel.SocialJobsTest.rows;
import static com.beltavel.SocialJobsTest.started;
import static com.beltavel.SocialJobsTest.tag;
import static com.beltavel.SocialJobsTest.tap;
import static com.beltavel.SocialJobsTest.waitRows;
import static com.beltavel.TestSupport.call;
import static com.beltavel.TestSupport.loginAs;
import static com.beltavel.TestSupport.nextStarted;
import static com.beltavel.TestSupport.textOf;
import static com.beltavel.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.beltavel.activity.PostDetailsActivity;
import com.beltavel.chat.activity.ShowNormalFileActivity;
import com.beltavel.constant.ConstantUrl;
import com.beltavel.fragment.ChildMessageFragment;
import com.beltavel.fragment.MessageFragment;
import com.easemob.chat.FileMessageBody;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 31 and 32: reply notifications, and opening a file sent in chat. */
@RunWith(RobolectricTestRunner.class)
public class SocialMessageJobsTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /** The reply list of the Message tab's first tab. */
    static ListView replies(MainActivity main) {
        main.findViewById(R.id.tab_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessageFragment message = (MessageFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageFragment).findFirst().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment child = message.getChildFragmentManager().getFragments().get(0);
        assertTrue(child instanceof ChildMessageFragment);
        return listIn(child.getView());
    }

    /** Whether the row at this list position is shown as unread. */
    static boolean unread(ListView list, int position) {
        int color = ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
        return color == App.application.getResources().getColor(android.R.color.holo_orange_light);
    }

    static int comment(String json) {
        int id = call(json.contains("replyUserId") ? "replyComment" : "postComment", json).optInt("commentId");
        assertTrue(json, id > 0);
        return id;
    }

    @Test
    public void replyNotifications() {
        String t = tag(), title = "回复通知" + t, first = "评论人" + t, second = "回复人" + t;
        long me = newUser("ra" + t, "\"nickName\":\"帖主" + t + "\"");
        long b = newUser("rb" + t, "\"nickName\":\"" + first + "\"");
        long c = newUser("rc" + t, "\"nickName\":\"" + second + "\"");
        int post = call("newPost", "{\"userid\":" + me + ",\"albumId\":1,\"title\":\"" + title
                + "\",\"content\":\"正文\"}").optInt("postId");
        int commentId = comment("{\"commentUserId\":" + b + ",\"postId\":" + post + ",\"commentContent\":\"沙发" + t + "\"}");
        loginAs("ra" + t, "pw123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = replies(main);
        waitRows(list, new String[]{first});
        int row = positionOf(list, first);
        assertTrue(rowWith(list, first).contains("回复了您的帖子:" + title + "\n评论:沙发" + t + "\n旅行日记"));
        assertTrue(unread(list, row));

        tap(list, row);
        Intent open = started(PostDetailsActivity.class);
        assertEquals(post, open.getIntExtra("id", 0));
        PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, open).setup().get();
        waitFor("the post", () -> textOf(details).contains(title));
        assertFalse(unread(list, row));
        waitFor("marked read on the server", () -> {
            JSONArray msgs = call("tanmuMsg", "{\"userId\":" + me + "}").optJSONArray("msgs");
            return msgs.length() == 1 && "y".equals(msgs.optJSONObject(0).optString("isRead"));
        });

        // a reply from someone else comes in; my own reply is no notification
        comment("{\"replyUserId\":" + c + ",\"commentId\":" + commentId + ",\"replyContent\":\"楼上说得对\"}");
        comment("{\"replyUserId\":" + me + ",\"commentId\":" + commentId + ",\"replyContent\":\"谢谢" + t + "\"}");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView cached = replies(again);
        assertEquals(1, rows(cached).size());
        assertTrue(rows(cached).get(0).contains(first));
        waitRows(cached, new String[]{second, first}, "谢谢" + t);
        assertTrue(unread(cached, positionOf(cached, second)));
        assertFalse(unread(cached, positionOf(cached, first)));
    }

    static String put(String key, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ConstantUrl.OOS_IMAGE + key).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(data);
        }
        assertEquals(200, c.getResponseCode());
        return ConstantUrl.OOS_IMAGE + key;
    }

    static ShowNormalFileActivity showFile(String remote, File local) {
        Intent intent = new Intent(App.application, ShowNormalFileActivity.class)
                .putExtra("msgbody", new FileMessageBody(remote, local.getPath(), "secret"));
        ShowNormalFileActivity show = Robolectric.buildActivity(ShowNormalFileActivity.class, intent).setup().get();
        waitFor("download", show::isFinishing);
        return show;
    }

    @Test
    public void openChatFile() throws Exception {
        String t = tag();
        byte[] data = new byte[100_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        File local = new File(App.application.getFilesDir(), "chat/" + t + ".pdf");
        ShowNormalFileActivity show = showFile(put("chat-" + t + ".pdf", data), local);
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));
        assertEquals(100, ((ProgressBar) show.findViewById(R.id.progressBar)).getProgress());
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local), view.getData());
    }

    @Test
    public void failedChatFileDownload() throws Exception {
        File partial = new File(App.application.getFilesDir(), "partial.txt");
        Files.write(partial.toPath(), "半个".getBytes(StandardCharsets.UTF_8));
        showFile(ConstantUrl.OOS_IMAGE + "none-" + tag() + ".txt", partial);
        assertEquals("下载文件失败：HTTP 404", ShadowToast.getTextOfLatestToast());
        assertFalse(partial.exists());
        assertEquals(null, nextStarted());
    }
}
