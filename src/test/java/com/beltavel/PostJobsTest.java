/*
 * Exercises publishing, post details, comments and replies, reports, the full-size image pager and
 * the user's own post lists, using data set up through TestSupport. Files made by picture go into
 * TestSupport.media, where the camera and the photo picker find them. Keys stored with put become
 * post images, and their widths later show which picture an image view holds. Screens are reached
 * as a user would reach them: openAlbum goes through the Find tab of a new MainActivity, openPost
 * taps a row, and each screen a tap starts is built from the Intent that nextStarted or open
 * returns. Results from the picker and the release screen are handed back with receiveResult.
 */
package com.beltavel;

import static com.beltavel.TestSupport.added;
import static com.beltavel.TestSupport.assertNoneAdded;
import static com.beltavel.TestSupport.call;
import static com.beltavel.TestSupport.camera;
import static com.beltavel.TestSupport.comment;
import static com.beltavel.TestSupport.confirm;
import static com.beltavel.TestSupport.kept;
import static com.beltavel.TestSupport.list;
import static com.beltavel.TestSupport.loginAs;
import static com.beltavel.TestSupport.media;
import static com.beltavel.TestSupport.nextStarted;
import static com.beltavel.TestSupport.open;
import static com.beltavel.TestSupport.opened;
import static com.beltavel.TestSupport.png;
import static com.beltavel.TestSupport.positionOf;
import static com.beltavel.TestSupport.put;
import static com.beltavel.TestSupport.send;
import static com.beltavel.TestSupport.settle;
import static com.beltavel.TestSupport.tap;
import static com.beltavel.TestSupport.text;
import static com.beltavel.TestSupport.textOf;
import static com.beltavel.TestSupport.type;
import static com.beltavel.TestSupport.toast;
import static com.beltavel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.activity.AlbumDetailsActivity;
import com.beltavel.activity.ImagePagerActivity;
import com.beltavel.activity.LoginActivity;
import com.beltavel.activity.MyPostActivity;
import com.beltavel.activity.MyReplyPostActivity;
import com.beltavel.activity.PostCommentAllActivity;
import com.beltavel.activity.PostDetailsActivity;
import com.beltavel.activity.ReleasePostActivity;
import com.beltavel.constant.ConstantUrl;
import com.beltavel.model.MyPostEntity;
import com.beltavel.photo.PhotoPickActivity;
import com.beltavel.utils.LoginUtils;
import com.ws.library.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 19-25: publish with photos, read a post, comment and reply, report, all comments, images, my posts. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /** A w x h PNG file, as the host's camera or gallery keeps it. */
    static File picture(String name, int w, int h) throws Exception {
        // Each file gets a new temporary directory, so names never clash between pictures or
        // tests.
        File f = new File(Files.createTempDirectory("pics").toFile(), name);
        Files.write(f.toPath(), png(w, h));
        return f;
    }

    static byte[] stored(String key) throws Exception {
        // Fetches the bytes stored under the key at ConstantUrl.OOS_IMAGE, to compare with an
        // uploaded file.
        return new URL(ConstantUrl.OOS_IMAGE + key).openStream().readAllBytes();
    }

    /** A new post by user in album 5 (萌宠乐园) with the stored images; returns its id. */
    static int newPost(long user, String title, String... images) {
        return TestSupport.newPost(user, 5, title, images);
    }

    static JSONObject postDetail(int postId) {
        return call("postDetail", "{\"postId\":" + postId + "}");
    }

    /** The shown row of the list that contains text. */
    static View row(ListView list, String text) {
        // Only rows currently laid out as children are searched, so a row scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in\n" + textOf(list));
    }

    /** A tap on the name in the row's comment (0: its writer, 1: the one it replies to). */
    static void tapName(View row, int which) {
        TextView name = (TextView) row.findViewById(R.id.tv_name);
        Spanned text = (Spanned) name.getText();
        // Spans come in the order they appear in the name text, so which must be below their
        // count.
        text.getSpans(0, text.length(), ClickableSpan.class)[which].onClick(name);
    }

    /** Width of the picture an image view shows, -1 when it shows none. */
    static int width(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    static void waitForWidths(View row, int[] ids, int... widths) {
        // ids and widths are paired by index, and all of them must match at once for the wait to
        // end.
        waitFor("pictures " + Arrays.toString(widths), () -> {
            for (int i = 0; i < widths.length; i++) {
                if (width(row.findViewById(ids[i])) != widths[i]) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The album details of the album with that name, from the Find tab. */
    static AlbumDetailsActivity openAlbum(String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_find).performClick();
        // The hot album list may not exist until the Find tab has built it, hence the null check
        // before its text is read.
        waitFor("hot albums", () -> main.findViewById(R.id.listView_hot) != null
                && textOf(main.findViewById(R.id.listView_hot)).contains(name));
        ListView hot = (ListView) main.findViewById(R.id.listView_hot);
        tap(hot, positionOf(hot, name));
        AlbumDetailsActivity album = open(AlbumDetailsActivity.class);
        // The album screen counts as loaded once its loading view is gone.
        waitFor("album details", () -> album.findViewById(R.id.loading).getVisibility() == View.GONE);
        return album;
    }

    /** The post details of a row in album details. */
    static PostDetailsActivity openPost(AlbumDetailsActivity album, String title) {
        ListView posts = (ListView) album.findViewById(R.id.listView);
        tap(posts, positionOf(posts, title));
        PostDetailsActivity post = open(PostDetailsActivity.class);
        waitFor("post details", () -> textOf(post).contains(title));
        return post;
    }

    /** The danmu that run over the post from now on. */
    static List<View> danmu(Activity a) {
        return added((ViewGroup) a.findViewById(R.id.container));
    }

    static boolean shows(List<View> danmu, String text) {
        return danmu.stream().anyMatch(v -> textOf(v).contains(text));
    }

    /** Opens the photo menu from the grid's add cell. */
    static void addPhoto(ReleasePostActivity release) {
        GridView grid = (GridView) release.findViewById(R.id.gridView);
        // The last grid cell is the add cell while the grid is not full.
        tap(grid, grid.getAdapter().getCount() - 1);
    }

    /** Opens the album picker from the add cell and picks the photos at these places; returns the picker's Intent. */
    static Intent pick(ReleasePostActivity release, int... places) {
        addPhoto(release);
        // The menu's album entry starts the picker, and the Intent it starts is then used to build
        // the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_menu_selcect_ablum).performClick();
        Intent intent = nextStarted();
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, intent).setup().get();
        for (int place : places) {
            tap((GridView) picker.findViewById(R.id.grid_photo), place);
        }
        picker.findViewById(R.id.btn_done).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is delivered to the release screen against the Intent that started
        // it.
        shadowOf(release).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return intent;
    }

    /** Job 19: a post with two camera photos and one from the album, one removed again, published and shown. */
    @Test
    public void publishesPostWithPhotos() throws Exception {
        loginAs("testuser2", "123456");
        TestSupport.Media media = media();
        File a = picture("a.png", 31, 17);
        media.files.addAll(List.of(a, picture("b.png", 29, 13), picture("c.png", 27, 11)));
        AlbumDetailsActivity album = openAlbum("读书会");
        album.findViewById(R.id.btn_release).performClick();
        Intent releaseIntent = nextStarted();
        ReleasePostActivity release = Robolectric.buildActivity(ReleasePostActivity.class, releaseIntent).setup().get();
        // Publishing first requires a title, then the content, and each refusal has its own toast.
        release.findViewById(R.id.right).performClick();
        assertEquals("请填写主题内容", toast());
        String title = "书单" + System.nanoTime();
        type(release, R.id.edt_theme, title);
        release.findViewById(R.id.right).performClick();
        assertEquals("请填写内容", toast());

        // Two camera shots, 30 and 20 pixels wide, fill the first two grid cells.
        addPhoto(release);
        camera(release, 30, 30);
        addPhoto(release);
        camera(release, 20, 20);
        // the picker lists c, b, a (newest first); c and a are picked, then c is tapped away
        assertEquals(7, pick(release, 0, 2).getIntExtra(PhotoPickActivity.EXTRA_MAX, 0));
        GridView grid = (GridView) release.findViewById(R.id.gridView);
        // Two camera photos, c, a and the add cell: 5 cells.
        assertEquals(5, grid.getAdapter().getCount());
        // Tapping a chosen photo removes it; cell 2 is c, which leaves 4 cells.
        tap(grid, 2);
        assertEquals(4, grid.getAdapter().getCount());

        type(release, R.id.edt_input, "这本书值得一读");
        release.findViewById(R.id.right).performClick();
        waitFor("published", release::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
        // The release result goes back to album details, which then lists the new post.
        shadowOf(album).receiveResult(releaseIntent, Activity.RESULT_OK, shadowOf(release).getResultIntent());
        waitFor("new post listed", () -> textOf(album).contains(title));

        // The album's first post on the server must be the one just published.
        JSONObject post = call("albumDetail", "{\"albumId\":4}").getJSONArray("posts").getJSONObject(0);
        assertEquals(title, post.getString("title"));
        JSONArray images = post.getJSONArray("postImages");
        assertEquals(3, images.length());
        for (int i = 0; i < 3; i++) {
            // Three images remain, and each small image key has the img_ number number .jpg form.
            assertTrue(images.getJSONObject(i).getString("smallImgUrl").matches("img_\\d+_\\d+\\.jpg"));
        }
        // The third image's large version equals file a byte for byte, so the album photo is
        // stored unchanged.
        assertTrue(Arrays.equals(Files.readAllBytes(a.toPath()), stored(images.getJSONObject(2).getString("bigImgUrl"))));
        View row = row((ListView) album.findViewById(R.id.listView), title);
        // The thumbnails show the widths in grid order: camera 30, camera 20, then a at 31.
        waitForWidths(row, new int[] {R.id.iv_1, R.id.iv_2, R.id.iv_3}, 30, 20, 31);
    }

    /** Job 19's rules: logged out, the release button asks to log in; at most 9 photos; no photos is fine. */
    @Test
    public void releaseLimits() throws Exception {
        // User id 0 leaves the app logged out, so release opens login.
        LoginUtils.getInstance().setUser_id(0);
        TestSupport.Media media = media();
        // Ten files, one more than a post can take, with widths 10 to 19.
        for (int i = 0; i < 10; i++) {
            media.files.add(picture("p" + i + ".png", 10 + i, 10));
        }
        AlbumDetailsActivity album = openAlbum("萌宠乐园");
        album.findViewById(R.id.btn_release).performClick();
        opened(LoginActivity.class);

        long me = loginAs("testuser3", "654321");
        album.findViewById(R.id.btn_release).performClick();
        Intent releaseIntent = nextStarted();
        ReleasePostActivity release = Robolectric.buildActivity(ReleasePostActivity.class, releaseIntent).setup().get();
        pick(release, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        // Picking all ten is cut to nine, with a toast.
        assertEquals("最多只能选择9张图片", toast());
        GridView grid = (GridView) release.findViewById(R.id.gridView);
        // With nine photos the grid has no add cell: nine cells, and the ninth is a photo.
        assertEquals(9, grid.getAdapter().getCount());
        assertNotNull(grid.getAdapter().getItem(8));
        // Tapping a photo removes it and the add cell returns, so the count stays 9; the picker
        // then allows 9 - 8 = 1 more, and picking two fills the grid back to 9.
        tap(grid, 0);
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(1, pick(release, 0, 1).getIntExtra(PhotoPickActivity.EXTRA_MAX, 0));
        assertEquals(9, grid.getAdapter().getCount());

        // A fresh release screen built from the same Intent starts with no photos.
        release = Robolectric.buildActivity(ReleasePostActivity.class, releaseIntent).setup().get();
        String title = "无图" + System.nanoTime();
        type(release, R.id.edt_theme, title);
        type(release, R.id.edt_input, "只有文字");
        // a photo gone before its upload: nothing is posted and the progress dialog goes; the photo removed, it posts
        pick(release, 0);
        assertTrue(media.files.get(9).delete());
        release.findViewById(R.id.right).performClick();
        // The latest dialog is the upload progress dialog, which must close when the upload fails.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("failed upload", () -> !progress.isShowing());
        assertEquals("图片上传失败", toast());
        // Removing the missing photo leaves a post with no images, and that post publishes.
        tap((GridView) release.findViewById(R.id.gridView), 0);
        release.findViewById(R.id.right).performClick();
        waitFor("published", release::isFinishing);
        shadowOf(album).receiveResult(releaseIntent, Activity.RESULT_OK, shadowOf(release).getResultIntent());
        waitFor("new post listed", () -> textOf(album).contains(title));
        // A row with no images hides its picture container.
        assertEquals(View.GONE, row((ListView) album.findViewById(R.id.listView), title)
                .findViewById(R.id.container_row).getVisibility());
        // myPosts must list this user's new post first, with no images.
        JSONObject post = call("myPosts", "{\"userid\":" + me + "}").getJSONArray("posts").getJSONObject(0);
        assertEquals(title, post.getString("title"));
        assertEquals(0, post.getJSONArray("postImages").length());
    }

    /** Jobs 20 and 24: a post read from album details, its danmu, likes and views; a thumbnail opens full size. */
    @Test
    public void readsPost() throws Exception {
        loginAs("testuser3", "654321");
        String title = "read" + System.nanoTime();
        // Two images stored under keys built from the unique title, 41 and 43 pixels wide, so the
        // image views can be told apart by width.
        put(title + "a.png", png(41, 21));
        put(title + "b.png", png(43, 23));
        int id = newPost(1, title, title + "a.png", title + "b.png");
        // A comment from user 2 gives both the comment list and the danmu one entry.
        comment(id, 2, "第一条评论");
        PostDetailsActivity post = openPost(openAlbum("萌宠乐园"), title);
        List<View> shown = danmu(post);
        assertTrue(textOf(post).contains("小明\n"));
        assertTrue(textOf(post).contains("正文" + title));
        // The post was just made, so its age reads in seconds or minutes.
        assertTrue(text(post, R.id.tv_date).matches("\\d+(秒|分钟)前"));
        // Opening the post counts one view on the server; the shown count changes only after
        // onRefresh reloads it.
        waitFor("viewed", () -> postDetail(id).optInt("viewNum") == 1);
        post.onRefresh();
        waitFor("views shown", () -> text(post, R.id.tv_browse).equals("1"));
        assertTrue(textOf(post.findViewById(R.id.listView)).contains("小红\n"));
        assertTrue(textOf(post.findViewById(R.id.listView)).contains("第一条评论"));
        // One comment means no more link; two pictures mean the third image view is hidden.
        assertEquals(View.GONE, post.findViewById(R.id.tv_more).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.image3).getVisibility());
        // The avatar and both pictures must load, each matched by its width.
        waitForWidths(post.getWindow().getDecorView(), new int[] {R.id.avatar, R.id.image1, R.id.image2}, 16, 41, 43);
        waitFor("danmu", () -> shows(shown, "第一条评论"));

        // Hiding the danmu container stops new danmu; showing it again brings them back.
        post.findViewById(R.id.toggle).performClick();
        assertEquals(View.GONE, post.findViewById(R.id.container).getVisibility());
        assertNoneAdded(shown);
        post.findViewById(R.id.toggle).performClick();
        assertEquals(View.VISIBLE, post.findViewById(R.id.container).getVisibility());
        waitFor("danmu again", () -> shows(shown, "第一条评论"));

        // a like accepted while the details are still out (or failed): the post counts as liked
        ActivityController<PostDetailsActivity> early = Robolectric.buildActivity(PostDetailsActivity.class,
                post.getIntent()).create();
        // The answer goes straight to the callback of an activity that was only created, so no
        // details have loaded.
        early.get().onSuccess(200, "{\"code\":100}", 1002);
        early.get().findViewById(R.id.tv_praise).performClick();
        assertEquals("已点过赞", toast());
        // The extra screen is destroyed before the real one is tapped.
        early.destroy();
        TextView praise = (TextView) post.findViewById(R.id.tv_praise);
        // The first tap shows one like; a second tap is refused with a toast, and the server still
        // counts one.
        praise.performClick();
        waitFor("liked", () -> praise.getText().toString().equals("1"));
        praise.performClick();
        assertEquals("已点过赞", toast());
        assertEquals(1, postDetail(id).getInt("likeNum"));

        // image2 is the second of two pictures, so the pager opens at 2/2.
        post.findViewById(R.id.image2).performClick();
        ImagePagerActivity pager = open(ImagePagerActivity.class);
        assertEquals("2/2", text(pager, R.id.tv_indicator));
    }

    /** Job 21 in post details: refused and logged-out sends, a comment, a reply to a name, both among the danmu. */
    @Test
    public void commentsAndReplies() throws Exception {
        // The first send runs logged out: it opens login and posts nothing.
        LoginUtils.getInstance().setUser_id(0);
        String title = "评" + System.nanoTime();
        int id = newPost(1, title);
        comment(id, 2, "楼上说得对");
        PostDetailsActivity post = openPost(openAlbum("萌宠乐园"), title);
        // The post has no images, so the image container is gone.
        assertEquals(View.GONE, post.findViewById(R.id.image_container).getVisibility());
        send(post, "我的评论");
        opened(LoginActivity.class);

        loginAs("testuser4", "abc123");
        List<View> shown = danmu(post);
        // A blank comment is refused with a toast.
        send(post, " ");
        assertEquals("请填写评论", toast());
        send(post, "我的评论");
        ListView list = (ListView) post.findViewById(R.id.listView);
        waitFor("comment", () -> textOf(list).contains("我的评论"));
        // Sending a comment clears the input.
        assertEquals("", text(post, R.id.edt_input));
        waitFor("comment among the danmu", () -> shows(shown, "我的评论"));

        // Tapping an existing comment's writer turns the input into a reply to that writer, and
        // the hint shows it.
        tapName(row(list, "楼上说得对"), 0);
        assertEquals("回复 小红", ((TextView) post.findViewById(R.id.edt_input)).getHint().toString());
        send(post, "回复内容");
        // The reply lands under that comment only, written as replier and replied-to, and the hint
        // goes back to the plain comment prompt.
        waitFor("reply", () -> textOf(row(list, "楼上说得对")).contains("回复内容"));
        assertTrue(textOf(row(list, "楼上说得对")).contains("莉莉 回复: 小红"));
        assertFalse(textOf(row(list, "我的评论")).contains("回复内容"));
        assertEquals("发表评论", ((TextView) post.findViewById(R.id.edt_input)).getHint().toString());
        waitFor("reply among the danmu", () -> shows(shown, "回复内容"));
    }

    /** Job 22: the report dialog lists R.array.reports and the server keeps the chosen reason. */
    @Test
    public void reportsPost() throws Exception {
        long me = loginAs("testuser3", "654321");
        String title = "举报" + System.nanoTime();
        int id = newPost(1, title);
        PostDetailsActivity post = openPost(openAlbum("萌宠乐园"), title);
        post.findViewById(R.id.tv_report).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's entries must be exactly the R.array.reports strings, in order.
        String[] reasons = post.getResources().getStringArray(R.array.reports);
        assertEquals(reasons.length, dialog.getListView().getAdapter().getCount());
        assertEquals(reasons[2], dialog.getListView().getAdapter().getItem(2).toString());
        tap(dialog.getListView(), 2);
        // List position 2 is kept as complain 3, one above the index; me is cast to int because
        // the kept records hold ints.
        waitFor("complaint kept", () -> kept("complaints").stream().map(c -> (Map<?, ?>) c).anyMatch(c ->
                c.get("postid").equals(id) && c.get("userid").equals((int) me) && c.get("complain").equals(3)));
    }

    /** Jobs 23 and 21: more than 10 comments show "more"; all comments page by 20; comment and reply there. */
    @Test
    public void allComments() throws Exception {
        LoginUtils.getInstance().setUser_id(0);
        String title = "全" + System.nanoTime();
        int id = newPost(1, title);
        // 25 comments, more than one page of 20.
        for (int i = 1; i <= 25; i++) {
            comment(id, 2, "评论" + i + "条");
        }
        // Comment 0 of the post's details is the one replied to; its row is found again later by
        // its text.
        JSONObject last = postDetail(id).getJSONArray("comments").getJSONObject(0);
        String lastText = last.getString("commentContent");
        // A reply from user 3 to user 2 is stored under that comment before the post is opened.
        call("replyComment", "{\"postId\":" + id + ",\"replyUserId\":3,\"replyContent\":\"同意\",\"altUserId\":2,"
                + "\"commentId\":" + last.getInt("commentId") + "}");
        PostDetailsActivity post = openPost(openAlbum("萌宠乐园"), title);
        // Details show 20 comments and the more link.
        assertEquals(20, ((ListView) post.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, post.findViewById(R.id.tv_more).getVisibility());
        post.findViewById(R.id.tv_more).performClick();
        PostCommentAllActivity all = open(PostCommentAllActivity.class);
        ListView list = list(all);
        // 21 rows on the first page, and 26 once the second page of 5 arrives; the extra row is
        // row 0.
        waitFor("first page", () -> list.getAdapter().getCount() == 1 + 20);
        ((PullToRefreshListView) all.findViewById(R.id.listView)).pullUpToRefresh();
        waitFor("second page", () -> list.getAdapter().getCount() == 1 + 25);

        // Sending in the all comments screen asks for login first, then refuses empty text.
        send(all, "全部里的评论");
        opened(LoginActivity.class);
        loginAs("testuser4", "abc123");
        send(all, "");
        assertEquals("请填写评论", toast());
        send(all, "全部里的评论");
        waitFor("comment", () -> textOf(list).contains("全部里的评论"));

        // the reply "同意" under the last comment: a tap on the name it replies to
        tapName(((ListView) row(list, "同意").findViewById(R.id.listView)).getChildAt(0), 1);
        assertEquals("回复 小红", ((TextView) all.findViewById(R.id.edt_input)).getHint().toString());
        // a reply too needs a login and some text; the reply stays open
        LoginUtils.getInstance().setUser_id(0);
        send(all, "也同意");
        opened(LoginActivity.class);
        loginAs("testuser4", "abc123");
        // A blank reply is refused and the reply target stays set.
        send(all, " ");
        settle();
        assertEquals("回复 小红", ((TextView) all.findViewById(R.id.edt_input)).getHint().toString());
        send(all, "也同意");
        // The reply lands under the replied comment, written as replier and replied-to.
        waitFor("reply", () -> textOf(row(list, lastText)).contains("也同意"));
        assertTrue(textOf(row(list, lastText)).contains("莉莉 回复: 小红"));
    }

    /** Job 24 from a list: the third thumbnail of a four-picture post opens the pager there; swiping shows the rest. */
    @Test
    public void opensImagesFullSize() throws Exception {
        String title = "pic" + System.nanoTime();
        String[] keys = new String[4];
        // Four pictures 41, 43, 45 and 47 pixels wide, so the width 41 + 2 * i tells which one a
        // page shows.
        for (int i = 0; i < 4; i++) {
            keys[i] = title + i + ".png";
            put(keys[i], png(41 + 2 * i, 21));
        }
        newPost(1, title, keys);
        AlbumDetailsActivity album = openAlbum("萌宠乐园");
        // iv_3 is the third thumbnail, so the pager opens at 3 of 4 and shows the 45-pixel
        // picture.
        row((ListView) album.findViewById(R.id.listView), title).findViewById(R.id.iv_3).performClick();
        ImagePagerActivity pager = open(ImagePagerActivity.class);
        TextView indicator = (TextView) pager.findViewById(R.id.tv_indicator);
        assertEquals("3/4", indicator.getText().toString());
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        waitFor("picture 3", () -> loaded(pages, 45));
        // Item 3 is the fourth picture, 47 pixels wide.
        pages.setCurrentItem(3);
        assertEquals("4/4", indicator.getText().toString());
        waitFor("picture 4", () -> loaded(pages, 47));
    }

    /** Whether one of the pager's pages shows a picture that wide. */
    static boolean loaded(ViewPager pages, int width) {
        // Only the pages that the ViewPager currently keeps as children are checked.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (width(pages.getChildAt(i)) == width) {
                return true;
            }
        }
        return false;
    }

    /** Job 25: Mine -> my posts (cached first), delete asks and removes it; posts I replied to open the post. */
    @Test
    public void myPostsAndReplies() throws Exception {
        long me = loginAs("testuser4", "abc123");
        String keep = "留" + System.nanoTime(), gone = "删" + System.nanoTime(), other = "他" + System.nanoTime();
        // Two posts by this user, plus one by user 1 that this user only comments on.
        newPost(me, keep);
        int goneId = newPost(me, gone);
        int otherId = newPost(1, other);
        comment(otherId, me, "路过");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        settle();
        main.findViewById(R.id.mine_menu_mypost).performClick();
        MyPostActivity mine = open(MyPostActivity.class);
        ListView list = list(mine);
        waitFor("my posts", () -> textOf(list).contains(gone) && textOf(list).contains(keep));
        // A post the user only commented on is not among their own posts.
        assertFalse(textOf(list).contains(other));
        PullToRefreshListView pull = (PullToRefreshListView) mine.findViewById(R.id.listView);
        pull.setRefreshing(true); // refused by the server: the refresh still ends
        mine.onSuccess(200, "{\"code\":101}", 100);
        assertFalse(pull.isRefreshing());

        row(list, gone).findViewById(R.id.tv_delete).performClick();
        // Cancelling the confirmation keeps the post.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertTrue(textOf(list).contains(gone));
        row(list, gone).findViewById(R.id.tv_delete).performClick();
        assertEquals("您确定要删除吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming removes the post from the list, and the server then answers its id with code
        // 110 instead of details.
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor("deleted", () -> !textOf(list).contains(gone));
        assertTrue(textOf(list).contains(keep));
        assertEquals(110, postDetail(goneId).getInt("code"));

        // opened again, it shows the list kept from the last load, then the server's
        main.findViewById(R.id.mine_menu_mypost).performClick();
        // Created only, the reopened list comes from the cache of the load before the delete, so
        // the deleted post is still there; resuming loads the server's list without it.
        ActivityController<MyPostActivity> reopened =
                Robolectric.buildActivity(MyPostActivity.class, nextStarted()).create();
        android.widget.ListAdapter cached = list(reopened.get()).getAdapter();
        boolean kept = false;
        for (int i = 0; i < cached.getCount(); i++) {
            // Cached items are MyPostEntity objects, and any item with the deleted title counts.
            kept |= cached.getItem(i) instanceof MyPostEntity && gone.equals(((MyPostEntity) cached.getItem(i)).getTitle());
        }
        assertTrue(kept);
        MyPostActivity again = reopened.start().resume().visible().get();
        waitFor("reloaded", () -> !textOf(list(again)).contains(gone) && textOf(list(again)).contains(keep));

        main.findViewById(R.id.mine_menu_myreplypost).performClick();
        MyReplyPostActivity replied = open(MyReplyPostActivity.class);
        ListView rows = list(replied);
        waitFor("posts I replied to", () -> textOf(rows).contains(other));
        pull = (PullToRefreshListView) replied.findViewById(R.id.listView);
        pull.pullUpToRefresh(); // failed (empty body): the load still ends
        replied.onSuccess(200, "", 101);
        assertFalse(pull.isRefreshing());
        // Only posts this user commented on are listed, not their own, and these rows have no
        // delete button.
        assertFalse(textOf(rows).contains(keep));
        assertEquals(View.GONE, row(rows, other).findViewById(R.id.tv_delete).getVisibility());
        tap(rows, positionOf(rows, other));
        // A tap on a replied post opens its details with the post's id.
        assertEquals(otherId, opened(PostDetailsActivity.class).getIntExtra("id", 0));
    }
}
