/*
 * Checks the Message tab's reply notifications and the chat file viewer under Robolectric. The
 * reply test creates a post and a comment through the server, reads the ChildMessageFragment list
 * that replies() takes from MessageFragment's child fragments, and follows a row into
 * PostDetailsActivity and then to the server's read flag. A second MainActivity first shows the
 * kept rows, then merges in the server's newer answer. The file tests start ShowNormalFileActivity
 * with a FileMessageBody and wait for it to finish before checking the progress bar and VIEW
 * intent, or the toast and deleted file after a 404.
 */
package com.beltavel;

import static com.beltavel.SocialJobsTest.newUser;
import static com.beltavel.SocialJobsTest.rowWith;
import static com.beltavel.SocialJobsTest.rows;
import static com.beltavel.SocialJobsTest.tag;
import static com.beltavel.SocialJobsTest.waitRows;
import static com.beltavel.TestSupport.call;
import static com.beltavel.TestSupport.comment;
import static com.beltavel.TestSupport.field;
import static com.beltavel.TestSupport.list;
import static com.beltavel.TestSupport.loginAs;
import static com.beltavel.TestSupport.newPost;
import static com.beltavel.TestSupport.nextStarted;
import static com.beltavel.TestSupport.opened;
import static com.beltavel.TestSupport.positionOf;
import static com.beltavel.TestSupport.put;
import static com.beltavel.TestSupport.tab;
import static com.beltavel.TestSupport.tap;
import static com.beltavel.TestSupport.textOf;
import static com.beltavel.TestSupport.toast;
import static com.beltavel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.beltavel.activity.PostDetailsActivity;
import com.beltavel.chat.activity.ShowNormalFileActivity;
import com.beltavel.constant.ConstantUrl;
import com.beltavel.fragment.ChildMessageFragment;
import com.beltavel.fragment.MessageFragment;
import com.easemob.chat.FileMessageBody;
import com.ws.library.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 31 and 32: reply notifications, and opening a file sent in chat. */
@RunWith(RobolectricTestRunner.class)
public class SocialMessageJobsTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /** The reply list of the Message tab's first tab, as it is created: before any answer of the server runs. */
    static ListView replies(MainActivity main) {
        main.findViewById(R.id.tab_message).performClick();
        // The first flush commits MessageFragment in the main activity and the second commits its
        // child fragments; without them, getFragments would still be empty.
        main.getSupportFragmentManager().executePendingTransactions();
        FragmentManager children = tab(main, MessageFragment.class).getChildFragmentManager();
        children.executePendingTransactions();
        Fragment child = children.getFragments().get(0);
        assertTrue(child instanceof ChildMessageFragment);
        return list(child.getView());
    }

    /** Whether the row at this list position is shown as unread. */
    static boolean unread(ListView list, int position) {
        // Reads the background of a freshly built row view; a row whose background is not a
        // ColorDrawable would fail here with a ClassCastException.
        int color = ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
        return color == App.application.getResources().getColor(android.R.color.holo_orange_light);
    }

    @Test
    public void replyNotifications() {
        String t = tag(), title = "回复通知" + t, first = "评论人" + t, second = "回复人" + t;
        // me writes the post, b comments on it, and c later replies to that comment.
        long me = newUser("ra" + t, "\"nickName\":\"帖主" + t + "\"");
        long b = newUser("rb" + t, "\"nickName\":\"" + first + "\"");
        long c = newUser("rc" + t, "\"nickName\":\"" + second + "\"");
        int post = newPost(me, 1, title);
        int commentId = comment(post, b, "沙发" + t);
        loginAs("ra" + t, "pw123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = replies(main);
        waitRows(list, new String[]{first});
        int row = positionOf(list, first);
        // The row's texts are joined with newlines, so this checks the poster line, the comment
        // line and the album line in order.
        assertTrue(rowWith(list, first).contains("回复了您的帖子:" + title + "\n评论:沙发" + t + "\n旅行日记"));
        assertTrue(unread(list, row));

        tap(list, row);
        Intent open = opened(PostDetailsActivity.class);
        assertEquals(post, open.getIntExtra("id", 0));
        PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, open).setup().get();
        waitFor("the post", () -> textOf(details).contains(title));
        // The row is marked read locally as soon as it is tapped, before the server confirms.
        assertFalse(unread(list, row));
        waitFor("marked read on the server", () -> {
            JSONArray msgs = call("tanmuMsg", "{\"userId\":" + me + "}").optJSONArray("msgs");
            // me must have exactly one message, and the server must have set its isRead to "y".
            return msgs.length() == 1 && "y".equals(msgs.optJSONObject(0).optString("isRead"));
        });

        // a reply from someone else comes in
        call("replyComment", "{\"replyUserId\":" + c + ",\"commentId\":" + commentId + ",\"replyContent\":\"楼上说得对\"}");
        // A new MainActivity shows the kept rows before any server answer runs, so only b's
        // comment, already read, appears at first.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView cached = replies(again);
        assertEquals(1, rows(cached).size());
        assertTrue(rows(cached).get(0).contains(first));
        waitRows(cached, new String[]{second, first});
        // c's new reply arrives unread, while b's row keeps the read state set earlier.
        assertTrue(unread(cached, positionOf(cached, second)));
        assertFalse(unread(cached, positionOf(cached, first)));

        // a refresh or a load-more that fails (an empty body, another code) still ends
        PullToRefreshListView pull = (PullToRefreshListView) cached.getParent();
        ChildMessageFragment child = (ChildMessageFragment) tab(again, MessageFragment.class)
                .getChildFragmentManager().getFragments().get(0);
        pull.setRefreshing();
        // An empty body with the REFRESH code; the LOADMORE call below uses another result code
        // instead.
        child.onSuccess(200, "", (int) field(child, "REFRESH"));
        assertFalse(pull.isRefreshing());
        pull.pullUpToRefresh();
        child.onSuccess(200, "{\"code\":101}", (int) field(child, "LOADMORE"));
        assertFalse(pull.isRefreshing());
    }

    static ShowNormalFileActivity showFile(String remote, File local) {
        Intent intent = new Intent(App.application, ShowNormalFileActivity.class)
                .putExtra("msgbody", new FileMessageBody(remote, local.getPath(), "secret"));
        ShowNormalFileActivity show = Robolectric.buildActivity(ShowNormalFileActivity.class, intent).setup().get();
        // The activity finishes on its own once the download ends, whether it succeeds or fails,
        // as both file tests rely on.
        waitFor("download", show::isFinishing);
        return show;
    }

    @Test
    public void openChatFile() throws Exception {
        String t = tag();
        File local = new File(App.application.getFilesDir(), "chat/" + t + ".pdf");
        // 100000 zero bytes are stored under a tagged key so each run downloads its own file.
        ShowNormalFileActivity show = showFile(put("chat-" + t + ".pdf", new byte[100_000]), local);
        assertEquals(100, ((ProgressBar) show.findViewById(R.id.progressBar)).getProgress());
        Intent view = nextStarted();
        // After the download, the app starts a VIEW intent for the local file.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local), view.getData());
    }

    @Test
    public void failedChatFileDownload() throws Exception {
        File partial = new File(App.application.getFilesDir(), "partial.txt");
        // A file already sits at the target path, so the test can check that a failed download
        // removes it.
        Files.write(partial.toPath(), "半个".getBytes(StandardCharsets.UTF_8));
        // No object exists under this key, so the download gets a 404.
        showFile(ConstantUrl.OOS_IMAGE + "none-" + tag() + ".txt", partial);
        assertEquals("下载文件失败：HTTP 404", toast());
        assertFalse(partial.exists());
        // After a failed download, no activity is started.
        assertEquals(null, nextStarted());
    }
}
