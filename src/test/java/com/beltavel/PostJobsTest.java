package com.beltavel;

import static com.beltavel.TestSupport.call;
import static com.beltavel.TestSupport.loginAs;
import static com.beltavel.TestSupport.nextStarted;
import static com.beltavel.TestSupport.textOf;
import static com.beltavel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.model.MyPostEntity;
import com.beltavel.activity.AlbumDetailsActivity;
import com.beltavel.activity.ImagePagerActivity;
import com.beltavel.activity.LoginActivity;
import com.beltavel.activity.MyPostActivity;
import com.beltavel.activity.MyReplyPostActivity;
import com.beltavel.activity.PostCommentAllActivity;
import com.beltavel.activity.PostDetailsActivity;
import com.beltavel.activity.ReleasePostActivity;
import com.beltavel.photo.PhotoPickActivity;
import com.beltavel.utils.LoginUtils;
import com.ws.library.widget.pulltorefresh.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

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
import org.robolectric.shadows.ShadowToast;

/** Jobs 19-25: publish with photos, read a post, comment and reply, report, all comments, images, my posts. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /** The device's media store: image rows for files the test writes; scanning a file answers its own Uri. */
    public static class Media extends ContentProvider {
        final List<File> files = new ArrayList<>();

        @Override public boolean onCreate() {
            return true;
        }

        /** Newest (last added) first. */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            for (int i = files.size() - 1; i >= 0; i--) {
                c.addRow(new Object[] {files.get(i).getAbsolutePath()});
            }
            return c;
        }

        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }

        @Override public String getType(Uri uri) {
            return null;
        }

        @Override public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static Media media() {
        return Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY).get();
    }

    /** Writes a w x h PNG to the file. */
    static File png(File f, int w, int h) throws Exception {
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    static File png(String name, int w, int h) throws Exception {
        return png(new File(Files.createTempDirectory("pics").toFile(), name), w, h);
    }

    /** Stores a w x h PNG in the stand-in's image storage under key. */
    static void upload(String key, int w, int h) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TestSupport.PORT + "/oss/" + key)
                .openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        assertEquals(200, c.getResponseCode());
    }

    static byte[] stored(String key) throws Exception {
        return new URL("http://127.0.0.1:" + TestSupport.PORT + "/oss/" + key).openStream().readAllBytes();
    }

    /** A new post by user in album 5 (萌宠乐园) with the stored images; returns its id. */
    static int newPost(long user, String title, String... images) throws Exception {
        JSONArray pics = new JSONArray();
        for (String key : images) {
            pics.put(new JSONObject().put("smallImgUrl", key).put("bigImgUrl", key));
        }
        return call("newPost", new JSONObject().put("userid", user).put("albumId", 5).put("title", title)
                .put("content", "正文" + title).put("postImages", pics).toString()).getInt("postId");
    }

    static void comment(int postId, long user, String text) throws Exception {
        call("postComment", new JSONObject().put("postId", postId).put("commentUserId", user)
                .put("commentContent", text).toString());
    }

    static JSONObject postDetail(int postId) {
        return call("postDetail", "{\"postId\":" + postId + "}");
    }

    /** Builds the activity that the app started last, which must be a cls. */
    static <T extends Activity> T start(Class<T> cls) {
        Intent next = nextStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The shown row of the list that contains text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in\n" + textOf(list));
    }

    static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static void click(ListView list, View row) {
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** A tap on the name in the row's comment (0: its writer, 1: the one it replies to). */
    static void tapName(View row, int which) {
        TextView name = (TextView) row.findViewById(R.id.tv_name);
        Spanned text = (Spanned) name.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[which].onClick(name);
    }

    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
    }

    /** Width of the picture an image view shows, -1 when it shows none. */
    static int width(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    static void waitForWidths(View row, int[] ids, int... widths) {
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
        waitFor("hot albums", () -> main.findViewById(R.id.listView_hot) != null
                && textOf(main.findViewById(R.id.listView_hot)).contains(name));
        ListView hot = (ListView) main.findViewById(R.id.listView_hot);
        click(hot, row(hot, name));
        AlbumDetailsActivity album = start(AlbumDetailsActivity.class);
        waitFor("album details", () -> album.findViewById(R.id.loading).getVisibility() == View.GONE);
        return album;
    }

    /** The post details of a row in album details. */
    static PostDetailsActivity openPost(AlbumDetailsActivity album, String title) {
        ListView posts = (ListView) album.findViewById(R.id.listView);
        click(posts, row(posts, title));
        PostDetailsActivity post = start(PostDetailsActivity.class);
        waitFor("post details", () -> textOf(post).contains(title));
        return post;
    }

    /** The texts that run over the post as danmu from now on. */
    static List<String> danmu(Activity a) {
        List<String> shown = new ArrayList<>();
        ((ViewGroup) a.findViewById(R.id.container)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override public void onChildViewAdded(View parent, View child) {
                        shown.add(((TextView) child.findViewById(R.id.tv_danmu_content)).getText().toString());
                    }

                    @Override public void onChildViewRemoved(View parent, View child) {
                    }
                });
        return shown;
    }

    static void send(Activity a, String text) {
        ((TextView) a.findViewById(R.id.edt_input)).setText(text);
        a.findViewById(R.id.tv_send).performClick();
    }

    /** Takes a picture with the host's camera and crops it to a size x size bitmap. */
    static void camera(ReleasePostActivity release, int size) throws Exception {
        click((GridView) release.findViewById(R.id.gridView), ((GridView) release.findViewById(R.id.gridView))
                .getAdapter().getCount() - 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_menu_selcect_take_photo).performClick();
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 64, 48);
        shadowOf(release).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextStarted();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(release).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
    }

    /** Opens the album picker from the add cell and picks the photos at these places; returns the picker's Intent. */
    static Intent pick(ReleasePostActivity release, int... places) {
        GridView grid = (GridView) release.findViewById(R.id.gridView);
        click(grid, grid.getAdapter().getCount() - 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_menu_selcect_ablum).performClick();
        Intent intent = nextStarted();
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, intent).setup().get();
        for (int place : places) {
            click((GridView) picker.findViewById(R.id.grid_photo), place);
        }
        picker.findViewById(R.id.btn_done).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(release).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return intent;
    }

    /** Job 19: a post with two camera photos and one from the album, one removed again, published and shown. */
    @Test
    public void publishesPostWithPhotos() throws Exception {
        loginAs("testuser2", "123456");
        Media media = media();
        File a = png("a.png", 31, 17);
        media.files.addAll(List.of(a, png("b.png", 29, 13), png("c.png", 27, 11)));
        AlbumDetailsActivity album = openAlbum("读书会");
        album.findViewById(R.id.btn_release).performClick();
        Intent releaseIntent = nextStarted();
        ReleasePostActivity release = Robolectric.buildActivity(ReleasePostActivity.class, releaseIntent).setup().get();
        release.findViewById(R.id.right).performClick();
        assertEquals("请填写主题内容", ShadowToast.getTextOfLatestToast());
        String title = "书单" + System.nanoTime();
        ((TextView) release.findViewById(R.id.edt_theme)).setText(title);
        release.findViewById(R.id.right).performClick();
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());

        camera(release, 30);
        camera(release, 20);
        // the picker lists c, b, a (newest first); c and a are picked, then c is tapped away
        assertEquals(7, pick(release, 0, 2).getIntExtra(PhotoPickActivity.EXTRA_MAX, 0));
        GridView grid = (GridView) release.findViewById(R.id.gridView);
        assertEquals(5, grid.getAdapter().getCount());
        click(grid, 2);
        assertEquals(4, grid.getAdapter().getCount());

        ((TextView) release.findViewById(R.id.edt_input)).setText("这本书值得一读");
        release.findViewById(R.id.right).performClick();
        waitFor("published", release::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
        shadowOf(album).receiveResult(releaseIntent, Activity.RESULT_OK, shadowOf(release).getResultIntent());
        waitFor("new post listed", () -> textOf(album).contains(title));

        JSONObject post = call("albumDetail", "{\"albumId\":4}").getJSONArray("posts").getJSONObject(0);
        assertEquals(title, post.getString("title"));
        JSONArray images = post.getJSONArray("postImages");
        assertEquals(3, images.length());
        for (int i = 0; i < 3; i++) {
            assertTrue(images.getJSONObject(i).getString("smallImgUrl").matches("img_\\d+_\\d+\\.jpg"));
        }
        assertTrue(Arrays.equals(Files.readAllBytes(a.toPath()), stored(images.getJSONObject(2).getString("bigImgUrl"))));
        View row = row((ListView) album.findViewById(R.id.listView), title);
        waitForWidths(row, new int[] {R.id.iv_1, R.id.iv_2, R.id.iv_3}, 30, 20, 31);
    }

    /** Job 19's rules: logged out, the release button asks to log in; at most 9 photos; no photos is fine. */
    @Test
    public void releaseLimits() throws Exception {
        LoginUtils.getInstance().setUser_id(0);
        Media media = media();
        for (int i = 0; i < 10; i++) {
            media.files.add(png("p" + i + ".png", 10 + i, 10));
        }
        AlbumDetailsActivity album = openAlbum("萌宠乐园");
        album.findViewById(R.id.btn_release).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        long me = loginAs("testuser3", "654321");
        album.findViewById(R.id.btn_release).performClick();
        Intent releaseIntent = nextStarted();
        ReleasePostActivity release = Robolectric.buildActivity(ReleasePostActivity.class, releaseIntent).setup().get();
        pick(release, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) release.findViewById(R.id.gridView);
        assertEquals(9, grid.getAdapter().getCount());
        assertNotNull(grid.getAdapter().getItem(8));
        click(grid, 0);
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(1, pick(release, 0, 1).getIntExtra(PhotoPickActivity.EXTRA_MAX, 0));
        assertEquals(9, grid.getAdapter().getCount());

        release = Robolectric.buildActivity(ReleasePostActivity.class, releaseIntent).setup().get();
        String title = "无图" + System.nanoTime();
        ((TextView) release.findViewById(R.id.edt_theme)).setText(title);
        ((TextView) release.findViewById(R.id.edt_input)).setText("只有文字");
        release.findViewById(R.id.right).performClick();
        waitFor("published", release::isFinishing);
        shadowOf(album).receiveResult(releaseIntent, Activity.RESULT_OK, shadowOf(release).getResultIntent());
        waitFor("new post listed", () -> textOf(album).contains(title));
        assertEquals(View.GONE, row((ListView) album.findViewById(R.id.listView), title)
                .findViewById(R.id.container_row).getVisibility());
        JSONObject post = call("myPosts", "{\"userid\":" + me + "}").getJSONArray("posts").getJSONObject(0);
        assertEquals(title, post.getString("title"));
        assertEquals(0, post.getJSONArray("postImages").length());
    }

    /** Jobs 20 and 24: a post read from album details, its danmu, likes and views; a thumbnail opens full size. */
    @Test
    public void readsPost() throws Exception {
        loginAs("testuser3", "654321");
        String title = "read" + System.nanoTime();
        upload(title + "a.png", 41, 21);
        upload(title + "b.png", 43, 23);
        int id = newPost(1, title, title + "a.png", title + "b.png");
        comment(id, 2, "第一条评论");
        PostDetailsActivity post = openPost(openAlbum("萌宠乐园"), title);
        List<String> shown = danmu(post);
        assertTrue(textOf(post).contains("小明\n"));
        assertTrue(textOf(post).contains("正文" + title));
        assertTrue(((TextView) post.findViewById(R.id.tv_date)).getText().toString().matches("\\d+(秒|分钟)前"));
        waitFor("viewed", () -> postDetail(id).optInt("viewNum") == 1);
        post.onRefresh();
        waitFor("views shown", () -> ((TextView) post.findViewById(R.id.tv_browse)).getText().toString().equals("1"));
        assertTrue(textOf(post.findViewById(R.id.listView)).contains("小红\n"));
        assertTrue(textOf(post.findViewById(R.id.listView)).contains("第一条评论"));
        assertEquals(View.GONE, post.findViewById(R.id.tv_more).getVisibility());
        assertEquals(View.GONE, post.findViewById(R.id.image3).getVisibility());
        waitForWidths(post.getWindow().getDecorView(), new int[] {R.id.avatar, R.id.image1, R.id.image2}, 16, 41, 43);
        waitFor("danmu", () -> shown.contains("第一条评论"));

        post.findViewById(R.id.toggle).performClick();
        assertEquals(View.GONE, post.findViewById(R.id.container).getVisibility());
        TestSupport.settle();
        shown.clear();
        TestSupport.settle();
        TestSupport.settle();
        assertTrue(shown.isEmpty());
        post.findViewById(R.id.toggle).performClick();
        assertEquals(View.VISIBLE, post.findViewById(R.id.container).getVisibility());
        waitFor("danmu again", () -> shown.contains("第一条评论"));

        TextView praise = (TextView) post.findViewById(R.id.tv_praise);
        praise.performClick();
        waitFor("liked", () -> praise.getText().toString().equals("1"));
        praise.performClick();
        assertEquals("已点过赞", ShadowToast.getTextOfLatestToast());
        assertEquals(1, postDetail(id).getInt("likeNum"));

        post.findViewById(R.id.image2).performClick();
        ImagePagerActivity pager = start(ImagePagerActivity.class);
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.tv_indicator)).getText().toString());
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        pages.setCurrentItem(0);
        assertEquals("1/2", ((TextView) pager.findViewById(R.id.tv_indicator)).getText().toString());
        waitFor("full size", () -> loaded(pages, 41) && loaded(pages, 43));
    }

    /** Job 21 in post details: refused and logged-out sends, a comment, a reply to a name, both among the danmu. */
    @Test
    public void commentsAndReplies() throws Exception {
        LoginUtils.getInstance().setUser_id(0);
        String title = "评" + System.nanoTime();
        int id = newPost(1, title);
        comment(id, 2, "楼上说得对");
        PostDetailsActivity post = openPost(openAlbum("萌宠乐园"), title);
        assertEquals(View.GONE, post.findViewById(R.id.image_container).getVisibility());
        send(post, "我的评论");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        loginAs("testuser4", "abc123");
        List<String> shown = danmu(post);
        send(post, " ");
        assertEquals("请填写评论", ShadowToast.getTextOfLatestToast());
        send(post, "我的评论");
        ListView list = (ListView) post.findViewById(R.id.listView);
        waitFor("comment", () -> textOf(list).contains("我的评论"));
        assertEquals("", ((TextView) post.findViewById(R.id.edt_input)).getText().toString());
        waitFor("comment among the danmu", () -> shown.contains("我的评论"));

        tapName(row(list, "楼上说得对"), 0);
        assertEquals("回复 小红", ((TextView) post.findViewById(R.id.edt_input)).getHint().toString());
        send(post, "回复内容");
        waitFor("reply", () -> textOf(row(list, "楼上说得对")).contains("回复内容"));
        assertTrue(textOf(row(list, "楼上说得对")).contains("莉莉 回复: 小红"));
        assertFalse(textOf(row(list, "我的评论")).contains("回复内容"));
        assertEquals("发表评论", ((TextView) post.findViewById(R.id.edt_input)).getHint().toString());
        waitFor("reply among the danmu", () -> shown.contains("回复内容"));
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
        String[] reasons = post.getResources().getStringArray(R.array.reports);
        assertEquals(reasons.length, dialog.getListView().getAdapter().getCount());
        assertEquals(reasons[2], dialog.getListView().getAdapter().getItem(2).toString());
        click(dialog.getListView(), 2);
        waitFor("complaint kept", () -> complaints().stream().anyMatch(c -> c.get("postid").equals(id)
                && c.get("userid").equals((int) me) && c.get("complain").equals(3)));
    }

    /** The stand-in server's kept complaints. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> complaints() {
        try {
            Object server = Class.forName("com.beltavel.stubserver.StubServer", true,
                    ClassLoader.getSystemClassLoader()).getMethod("start", int.class).invoke(null, TestSupport.PORT);
            Field db = server.getClass().getDeclaredField("db");
            Field lock = server.getClass().getDeclaredField("lock");
            db.setAccessible(true);
            lock.setAccessible(true);
            Object data = db.get(server);
            Field list = data.getClass().getDeclaredField("complaints");
            list.setAccessible(true);
            synchronized (lock.get(server)) {
                return new ArrayList<>((List<Map<String, Object>>) list.get(data));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Jobs 23 and 21: more than 10 comments show "more"; all comments page by 20; comment and reply there. */
    @Test
    public void allComments() throws Exception {
        LoginUtils.getInstance().setUser_id(0);
        String title = "全" + System.nanoTime();
        int id = newPost(1, title);
        for (int i = 1; i <= 25; i++) {
            comment(id, 2, "评论" + i + "条");
        }
        JSONObject last = postDetail(id).getJSONArray("comments").getJSONObject(0);
        String lastText = last.getString("commentContent");
        call("replyComment", "{\"postId\":" + id + ",\"replyUserId\":3,\"replyContent\":\"同意\",\"altUserId\":2,"
                + "\"commentId\":" + last.getInt("commentId") + "}");
        PostDetailsActivity post = openPost(openAlbum("萌宠乐园"), title);
        assertEquals(20, ((ListView) post.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, post.findViewById(R.id.tv_more).getVisibility());
        post.findViewById(R.id.tv_more).performClick();
        PostCommentAllActivity all = start(PostCommentAllActivity.class);
        ListView list = list(all);
        waitFor("first page", () -> list.getAdapter().getCount() == 1 + 20);
        ((PullToRefreshListView) all.findViewById(R.id.listView)).pullUpToRefresh();
        waitFor("second page", () -> list.getAdapter().getCount() == 1 + 25);

        send(all, "全部里的评论");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        loginAs("testuser4", "abc123");
        send(all, "");
        assertEquals("请填写评论", ShadowToast.getTextOfLatestToast());
        send(all, "全部里的评论");
        waitFor("comment", () -> textOf(list).contains("全部里的评论"));

        // the reply "同意" under the last comment: a tap on the name it replies to
        tapName(((ListView) row(list, "同意").findViewById(R.id.listView)).getChildAt(0), 1);
        assertEquals("回复 小红", ((TextView) all.findViewById(R.id.edt_input)).getHint().toString());
        send(all, "也同意");
        waitFor("reply", () -> textOf(row(list, lastText)).contains("也同意"));
        assertTrue(textOf(row(list, lastText)).contains("莉莉 回复: 小红"));
    }

    /** Job 24 from a list: the third thumbnail of a four-picture post opens the pager there; swiping shows the rest. */
    @Test
    public void opensImagesFullSize() throws Exception {
        String title = "pic" + System.nanoTime();
        String[] keys = new String[4];
        for (int i = 0; i < 4; i++) {
            keys[i] = title + i + ".png";
            upload(keys[i], 41 + 2 * i, 21);
        }
        newPost(1, title, keys);
        AlbumDetailsActivity album = openAlbum("萌宠乐园");
        row((ListView) album.findViewById(R.id.listView), title).findViewById(R.id.iv_3).performClick();
        ImagePagerActivity pager = start(ImagePagerActivity.class);
        TextView indicator = (TextView) pager.findViewById(R.id.tv_indicator);
        assertEquals("3/4", indicator.getText().toString());
        ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        waitFor("picture 3", () -> loaded(pages, 45));
        pages.setCurrentItem(3);
        assertEquals("4/4", indicator.getText().toString());
        waitFor("picture 4", () -> loaded(pages, 47));
    }

    /** Whether one of the pager's pages shows a picture that wide. */
    static boolean loaded(ViewPager pages, int width) {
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
        newPost(me, keep);
        int goneId = newPost(me, gone);
        int otherId = newPost(1, other);
        comment(otherId, me, "路过");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        TestSupport.settle();
        main.findViewById(R.id.mine_menu_mypost).performClick();
        MyPostActivity mine = start(MyPostActivity.class);
        ListView list = list(mine);
        waitFor("my posts", () -> textOf(list).contains(gone) && textOf(list).contains(keep));
        assertFalse(textOf(list).contains(other));

        row(list, gone).findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        assertTrue(textOf(list).contains(gone));
        row(list, gone).findViewById(R.id.tv_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要删除吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> !textOf(list).contains(gone));
        assertTrue(textOf(list).contains(keep));
        assertEquals(110, postDetail(goneId).getInt("code"));

        // opened again, it shows the list kept from the last load, then the server's
        main.findViewById(R.id.mine_menu_mypost).performClick();
        org.robolectric.android.controller.ActivityController<MyPostActivity> reopened =
                Robolectric.buildActivity(MyPostActivity.class, nextStarted()).create();
        android.widget.ListAdapter cached = list(reopened.get()).getAdapter();
        boolean kept = false;
        for (int i = 0; i < cached.getCount(); i++) {
            kept |= cached.getItem(i) instanceof MyPostEntity && gone.equals(((MyPostEntity) cached.getItem(i)).getTitle());
        }
        assertTrue(kept);
        MyPostActivity again = reopened.start().resume().visible().get();
        waitFor("reloaded", () -> !textOf(list(again)).contains(gone) && textOf(list(again)).contains(keep));

        main.findViewById(R.id.mine_menu_myreplypost).performClick();
        MyReplyPostActivity replied = start(MyReplyPostActivity.class);
        ListView rows = list(replied);
        waitFor("posts I replied to", () -> textOf(rows).contains(other));
        assertFalse(textOf(rows).contains(keep));
        assertEquals(View.GONE, row(rows, other).findViewById(R.id.tv_delete).getVisibility());
        click(rows, row(rows, other));
        Intent open = nextStarted();
        assertEquals(PostDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(otherId, open.getIntExtra("id", 0));
    }
}
