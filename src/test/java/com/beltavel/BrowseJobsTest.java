/*
 * Drives MainActivity and the browse screens under Robolectric, and checks that what each list
 * shows matches the JSON that TestSupport.call returns for the same request. Each test starts from
 * TestSupport.setUp. Most tests then create or log in a user, tap views, and wait with waitFor for
 * asynchronous loads to land. A screen opened by a tap is built from the Intent that opened
 * returns, or is taken from open. In the feed, hot, search and trend lists, position 0 is not a
 * post, so expected counts add one and rows are read from position 1. The helpers at the end read
 * the server's copy of a post, detect pressed praise icons and loaded pictures, and run the
 * two-tap like check that every list shares.
 */
package com.beltavel;

import static com.beltavel.TestSupport.added;
import static com.beltavel.TestSupport.assertNoneAdded;
import static com.beltavel.TestSupport.call;
import static com.beltavel.TestSupport.field;
import static com.beltavel.TestSupport.list;
import static com.beltavel.TestSupport.loginAs;
import static com.beltavel.TestSupport.newPost;
import static com.beltavel.TestSupport.newUser;
import static com.beltavel.TestSupport.open;
import static com.beltavel.TestSupport.opened;
import static com.beltavel.TestSupport.positionOf;
import static com.beltavel.TestSupport.rowText;
import static com.beltavel.TestSupport.send;
import static com.beltavel.TestSupport.settle;
import static com.beltavel.TestSupport.tab;
import static com.beltavel.TestSupport.tap;
import static com.beltavel.TestSupport.text;
import static com.beltavel.TestSupport.textOf;
import static com.beltavel.TestSupport.toast;
import static com.beltavel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.activity.AlbumDetailsActivity;
import com.beltavel.activity.HotAlbumsActivity;
import com.beltavel.activity.HotPostsActivity;
import com.beltavel.activity.HotUsersActivity;
import com.beltavel.activity.LoginActivity;
import com.beltavel.activity.PersonInfoActivity;
import com.beltavel.activity.PostDetailsActivity;
import com.beltavel.activity.SearchActivity;
import com.beltavel.fragment.DanmuFragment;
import com.beltavel.fragment.HomeFragment;
import com.beltavel.model.TanmuBean;
import com.ws.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 11-18: home feed, home danmu, trend view, likes, find tab, hot lists, search, album details. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    // ------------------------------------------------------------------ jobs

    /** Job 11: latest and hottest tabs, thumbnails, pull up, pull down, the cache, a tap on a row. */
    @Test
    public void homeFeedListsLoadsMoreRefreshesAndIsCached() {
        // The new user's id is the author of every filler post added below.
        long me = newUser();
        // Posts are added until the page at offset 20 is non-empty, so the feed has a second page
        // for the pull up below to load.
        while (posts("indexPosts", "{\"start\":20}").length() == 0) {
            newPost(me, 4, "翻页" + System.nanoTime());
        }
        MainActivity main = startMain();
        PullToRefreshListView pull = main.findViewById(R.id.listView);
        ListView list = pull.getRefreshableView();
        // 21 is one full page of 20 posts plus the non-post row at position 0.
        assertEquals(21, list.getAdapter().getCount());
        // Makes the same request with postType 1, which is compared with the tab shown first; its
        // post 0 is the expected row 1.
        JSONArray latest = posts("indexPosts", "{\"start\":0,\"postType\":1}");
        JSONObject p = latest.optJSONObject(0);
        String first = rowText(list, 1);
        // The row must contain the author's nickname, title, content and posting time exactly as
        // the server sends them.
        for (String key : new String[]{"nickName", "title", "content", "postTime"}) {
            assertTrue(first + " shows " + key, first.contains(p.optString(key)));
        }
        // The like count, the comment label and the comment count sit on consecutive lines of the
        // row, in that order.
        assertTrue(first.contains(p.optInt("likeNum") + "\n评论\n" + p.optInt("commentNum")));
        pull.pullUpToRefresh();
        JSONArray next = posts("indexPosts", "{\"start\":20,\"postType\":1}");
        // Pull up appends rather than replaces: the count grows from 21 by the size of the page at
        // offset 20 (for example 21 + 20 = 41 for a full page), and the first appended post lands
        // at position 21.
        waitFor("the next page", () -> list.getAdapter().getCount() == 21 + next.length());
        assertTrue(rowText(list, 21).contains(next.optJSONObject(0).optString("title")));

        main.findViewById(R.id.tv_home_tab_2).performClick();
        String hottest = posts("indexPosts", "{\"start\":0,\"postType\":2}").optJSONObject(0).optString("title");
        // The hottest tab replaces the list with a fresh first page of 21 rows, whose first post
        // matches postType 2.
        waitFor("the hottest posts", () -> list.getAdapter().getCount() == 21 && rowText(list, 1).contains(hottest));
        // getView with a null convertView builds a new row for the post with this title; the post
        // has two pictures, so the third thumbnail is hidden while the first two and the avatar
        // must finish loading.
        View row = list.getAdapter().getView(positionOf(list, "周末去大鹏半岛"), null, list);
        assertEquals(View.GONE, row.findViewById(R.id.iv_3).getVisibility());
        waitFor("two thumbnails and the avatar", () -> loaded(row, R.id.iv_1) && loaded(row, R.id.iv_2)
                && loaded(row, R.id.iv_row_home_cell));

        main.findViewById(R.id.tv_home_tab_1).performClick();
        waitFor("the latest again", () -> !pull.isRefreshing()
                && rowText(list, 1).contains(latest.optJSONObject(0).optString("title")));
        // The refresh flag is raised by hand and the fragment is handed an empty body directly, so
        // only that failed answer can clear the flag.
        pull.setRefreshing();
        HomeFragment home = tab(main, HomeFragment.class); // the failed answer to the list on screen:
        // The request id is built from the fragment's REFRESH and type fields in this way, so the
        // empty answer belongs to the list now on screen and not to the other tab.
        home.onSuccess(200, "", (int) field(home, "REFRESH") + 1000 * (int) field(home, "type"));
        assertFalse("a failed refresh ends", pull.isRefreshing());
        // Pending work runs off first, so the refresh awaited below is the one started after the
        // new post exists.
        settle();
        String title = "下拉" + System.nanoTime();
        int id = newPost(me, 4, title);
        pull.setRefreshing();
        // A pull-down refresh puts the newest post first and keeps a single page: still 21 rows,
        // not 42.
        waitFor("the refreshed page", () -> rowText(list, 1).contains(title) && list.getAdapter().getCount() == 21);
        // Row 1 is the post just created, so the Intent must carry its id.
        tap(list, 1);
        Intent open = opened(PostDetailsActivity.class);
        assertEquals(id, open.getIntExtra("id", 0));
        TimeZone zone = TimeZone.getDefault();
        // With a zone west of UTC as the default, a post created a moment ago must still read as
        // seconds or minutes old.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            PostDetailsActivity details = Robolectric.buildActivity(PostDetailsActivity.class, open).setup().get();
            waitFor("the post", () -> text(details, R.id.tv_title).equals(title));
            assertTrue("a new post's age west of UTC", text(details, R.id.tv_date).matches("\\d+(秒|分钟)前"));
        } finally {
            // The zone is restored in finally, so a failed assertion does not leave the changed
            // zone for later tests.
            TimeZone.setDefault(zone);
        }

        String newer = "更新" + System.nanoTime();
        newPost(me, 4, newer);
        // With create and start only, and no resume, the list here must come from the cache of the
        // earlier load: 21 rows with the pull-down title first, before any request runs.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create().start();
        ListView cached = list(again.get());
        assertEquals(21, cached.getAdapter().getCount());
        assertTrue(rowText(cached, 1).contains(title));
        // Resuming starts the refresh, which must bring in the post added after the cache was
        // written.
        again.postCreate(null).resume().visible();
        waitFor("the new start's refresh", () -> rowText(cached, 1).contains(newer));
    }

    /** Job 12: danmu over the feed, a tap opens the post, toggle, paused while hidden, a new comment comes in. */
    @Test
    public void homeDanmuScrollsTogglesPausesAndTakesNewComments() {
        // A user is created because the comment sent from post details below needs one.
        newUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup box = main.findViewById(R.id.danmu_view_container);
        // The returned list is checked again by each wait, so it keeps filling as danmu are added
        // to the container.
        List<View> shown = added(box);
        waitFor("a danmu", () -> !shown.isEmpty());
        View first = shown.get(0);
        String text = textOf(first).trim();
        // Several danmu can carry the same text, so every post id whose danmu content equals the
        // shown text is accepted.
        HashSet<Integer> postsOfText = new HashSet<>();
        JSONArray tangs = call("indexTangmu", "").optJSONArray("tangs");
        for (int i = 0; i < tangs.length(); i++) {
            if (tangs.optJSONObject(i).optString("content").equals(text)) {
                postsOfText.add(tangs.optJSONObject(i).optInt("postId"));
            }
        }
        first.performClick();
        Intent open = opened(PostDetailsActivity.class);
        assertTrue(text + " opens its post", postsOfText.contains(open.getIntExtra("id", 0)));

        // Hiding makes the container invisible, and no new danmu may be added until it is shown
        // again.
        main.findViewById(R.id.toggle).performClick();
        assertEquals(View.INVISIBLE, box.getVisibility());
        assertNoneAdded(shown);
        main.findViewById(R.id.toggle).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        waitFor("danmu after the toggle", () -> !shown.isEmpty());
        // Leaving the Home tab also stops new danmu; coming back resumes them.
        main.findViewById(R.id.tab_find).performClick();
        assertNoneAdded(shown);
        main.findViewById(R.id.tab_home).performClick();
        waitFor("danmu back on the Home tab", () -> !shown.isEmpty());

        // The post that the danmu tap opened is built from its Intent, and a comment is sent
        // there.
        PostDetailsActivity post = Robolectric.buildActivity(PostDetailsActivity.class, open).setup().get();
        settle();
        String comment = "弹幕" + System.nanoTime();
        send(post, comment);
        // The danmu fragment is reached as the first child of MainActivity's first fragment, so
        // this depends on the order in which the fragments were added.
        DanmuFragment danmu = (DanmuFragment) main.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0);
        // The check reads the fragment's queued beans, not the views on screen.
        waitFor("the new comment among the home danmu", () -> danmuTexts(danmu).contains(comment));
    }

    /** Job 13: the right button opens followed albums and followed people; back returns to the square. */
    @Test
    public void trendViewShowsFollowedAlbumsAndPeople() {
        // The assertions below expect this user to follow at least one album and exactly two
        // people.
        long me = loginAs("testuser1", "123456");
        MainActivity main = startMain();
        ListView list = list(main);
        TextView tab1 = main.findViewById(R.id.tv_home_tab_1), tab2 = main.findViewById(R.id.tv_home_tab_2);
        ((PullToRefreshListView) main.findViewById(R.id.listView)).setRefreshing(); // on its way as the view changes
        // The right button switches the same ListView to the trend view while the feed refresh
        // raised above is still pending; the rows awaited next must be followed albums, not feed
        // posts.
        main.findViewById(R.id.right).performClick();
        // The actives array gives the expected followed albums in order.
        JSONArray albums = call("albumActvie", "{\"userId\":" + me + "}").optJSONArray("actives");
        String album = albums.optJSONObject(0).optString("albumName");
        // A followed album's row begins with the album name, and the follow label is on the next
        // line.
        waitFor("followed albums", () -> rowText(list, 1).startsWith(album + "\n关注"));
        // One row per followed album, plus row 0.
        assertEquals(albums.length() + 1, list.getAdapter().getCount());
        assertTrue(tab1.isShown() && tab2.isShown());
        assertEquals("关注的人", tab1.getText().toString());
        assertEquals("关注的专辑", tab2.getText().toString());
        // The second tab is drawn in the pressed color, so followed albums is the selected view.
        assertEquals(main.getResources().getColor(R.color.message_tab_press_color),
                ((ColorDrawable) tab2.getBackground()).getColor());

        tab1.performClick();
        // 3 rows: the two followed people plus row 0.
        waitFor("followed people", () -> list.getAdapter().getCount() == 3);
        String people = rowText(list, 1) + rowText(list, 2);
        assertTrue(people, people.contains("小红") && people.contains("阿杰"));
        tab2.performClick();
        waitFor("followed albums again", () -> rowText(list, 1).startsWith(album));
        // Row 1 is the first followed album, so the Intent's id must be that album's albumId.
        tap(list, 1);
        Intent open = opened(AlbumDetailsActivity.class);
        assertEquals(albums.optJSONObject(0).optInt("albumId"), open.getIntExtra("id", 0));

        // Back leaves the trend view: the list returns to the newest posts and both tab labels
        // revert.
        main.findViewById(R.id.back).performClick();
        String newest = posts("indexPosts", "{\"start\":0}").optJSONObject(0).optString("title");
        waitFor("the square again", () -> rowText(list, 1).contains(newest));
        assertEquals("最新", tab1.getText().toString());
        assertEquals("最热", tab2.getText().toString());
    }

    /** Job 14: a like from each list shows at once, counts once on the server, and a second tap changes nothing. */
    @Test
    public void likesFromEveryList() {
        // A new user has liked nothing, so row 1 of the home feed can be liked without searching
        // for an unliked row.
        long me = newUser();
        MainActivity main = startMain();
        ListView home = list(main);
        like(home, 1, me);

        findTab(main);
        // This list has no extra row, so the search for an unliked post starts at 0.
        ListView great = main.findViewById(R.id.listView_jx);
        waitFor("great posts", () -> great.getAdapter().getCount() > 0);
        like(great, unliked(great, 0), me);

        main.findViewById(R.id.rl_find_menu_1).performClick();
        // The hot posts list starts its search at 1, because its row 0 is not a post.
        ListView hot = list(open(HotPostsActivity.class));
        waitFor("hot posts", () -> hot.getAdapter().getCount() > 1);
        like(hot, unliked(hot, 1), me);

        main.findViewById(R.id.search).performClick();
        SearchActivity search = open(SearchActivity.class);
        settle();
        // The second search tab lists posts; the first lists albums.
        search.findViewById(R.id.tv_tab_search_2).performClick();
        ListView found = list(search);
        waitFor("posts found", () -> found.getAdapter().getCount() > 1);
        like(found, unliked(found, 1), me);

        newPost(me, 4, "专辑赞" + System.nanoTime());
        // The Find tab's views stay in MainActivity, so the hot album list can still be reached
        // after other activities have opened on top.
        ListView albums = main.findViewById(R.id.listView_hot);
        // The trailing newline makes the album name match as a whole first line, not as part of a
        // longer name.
        tap(albums, positionOf(albums, "读书会\n"));
        ListView albumPosts = open(AlbumDetailsActivity.class).findViewById(R.id.listView);
        waitFor("the album's posts", () -> albumPosts.getAdapter().getCount() > 0);
        like(albumPosts, unliked(albumPosts, 0), me);
    }

    /** Job 15: find lists, the taps, the search box and the three menus, swipe refresh. */
    @Test
    public void findTabListsOpensAndRefreshes() {
        long me = newUser();
        MainActivity main = startMain();
        findTab(main);
        ListView great = main.findViewById(R.id.listView_jx), albums = main.findViewById(R.id.listView_hot),
                users = main.findViewById(R.id.listView_reco);
        waitFor("find", () -> great.getAdapter().getCount() > 0);
        // The find call with this user's id gives the expected great posts, albums and hot users.
        JSONObject find = call("find", "{\"userid\":" + me + "}");
        JSONObject post = find.optJSONArray("posts").optJSONObject(0);
        JSONObject album = find.optJSONArray("album").optJSONObject(0);
        // Stops at the first hot user with a head image, so the avatar wait below has a picture to
        // load.
        int u = 0;
        while (find.optJSONArray("hotUsers").optJSONObject(u).optString("headImg").isEmpty()) {
            u++;
        }
        JSONObject user = find.optJSONArray("hotUsers").optJSONObject(u);
        // Great posts have no extra row, so counts and positions match the server array directly.
        assertEquals(find.optJSONArray("posts").length(), great.getAdapter().getCount());
        assertTrue(rowText(great, 0).contains(post.optString("title")));
        // An album row reads the name, a line with the follow label and careNum, then a line with
        // the post label and postNum, each line ending in a newline.
        assertEquals(album.optString("albumName") + "\n关注 " + album.optInt("careNum") + "\n帖子 "
                + album.optInt("postNum") + "\n", rowText(albums, 0));
        assertTrue(rowText(users, u).startsWith(user.optString("nickName") + "\n"));
        // Fresh row views are built for the chosen user and the first album; their image views
        // must end up holding loaded bitmaps.
        View userRow = users.getAdapter().getView(u, null, users);
        View albumRow = albums.getAdapter().getView(0, null, albums);
        waitFor("the user's avatar and the album's picture", () -> loaded(userRow, R.id.avatar)
                && loaded(albumRow, R.id.avatar));

        tap(great, 0);
        // Each tap must open the matching screen with the id from the find data; a person's id is
        // passed as userId.
        assertEquals(post.optInt("postId"), opened(PostDetailsActivity.class).getIntExtra("id", 0));
        tap(albums, 0);
        assertEquals(album.optInt("albumId"), opened(AlbumDetailsActivity.class).getIntExtra("id", 0));
        tap(users, u);
        assertEquals(user.optInt("hotUserId"), opened(PersonInfoActivity.class).getIntExtra("userId", 0));
        // The search box and the three menu entries each open their own activity.
        main.findViewById(R.id.search).performClick();
        opened(SearchActivity.class);
        main.findViewById(R.id.rl_find_menu_1).performClick();
        opened(HotPostsActivity.class);
        main.findViewById(R.id.rl_find_menu_2).performClick();
        opened(HotAlbumsActivity.class);
        main.findViewById(R.id.rl_find_menu_3).performClick();
        opened(HotUsersActivity.class);

        // The like goes straight to the server, so only a reload can make the list show it; the
        // expected count is the earlier likeNum plus one.
        call("likePost", "{\"userId\":" + me + ",\"postId\":" + post.optInt("postId") + "}");
        int likes = post.optInt("likeNum") + 1;
        SwipeRefreshLayout swipe = main.findViewById(R.id.refreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        // The row is looked up by title again, since the reload may reorder the list.
        waitFor("the reloaded like count", () -> rowText(great, positionOf(great, post.optString("title")))
                .contains("\n" + likes + "\n评论"));
        // The refresh indicator must be off once the reload is done.
        assertFalse(swipe.isRefreshing());
    }

    /** Job 16: hot posts, hot albums and hot users, load more, rows open their post or album. */
    @Test
    public void hotListsLoadMoreAndOpenRows() {
        long me = newUser();
        // hotPosts pages by page number, unlike indexPosts with its offset of 20: start 1 is the
        // second page, so posts are added until that page is non-empty.
        while (posts("hotPosts", "{\"start\":1}").length() == 0) {
            newPost(me, 4, "热帖" + System.nanoTime());
        }
        MainActivity main = startMain();
        findTab(main);

        main.findViewById(R.id.rl_find_menu_1).performClick();
        HotPostsActivity hotPosts = open(HotPostsActivity.class);
        ListView list = list(hotPosts);
        // 21 rows: a full first page plus row 0.
        waitFor("hot posts", () -> list.getAdapter().getCount() == 21);
        JSONArray first = posts("hotPosts", "{\"start\":0}");
        assertTrue(rowText(list, 1).contains(first.optJSONObject(0).optString("title")));
        ((PullToRefreshListView) hotPosts.findViewById(R.id.listView)).pullUpToRefresh();
        JSONArray second = posts("hotPosts", "{\"start\":1}");
        // Pull up appends the second page, starting at position 21.
        waitFor("more hot posts", () -> list.getAdapter().getCount() == 21 + second.length());
        assertTrue(rowText(list, 21).contains(second.optJSONObject(0).optString("title")));
        tap(list, 1);
        assertEquals(first.optJSONObject(0).optInt("postId"), opened(PostDetailsActivity.class).getIntExtra("id", 0));

        main.findViewById(R.id.rl_find_menu_2).performClick();
        HotAlbumsActivity hotAlbums = open(HotAlbumsActivity.class);
        ListView albums = list(hotAlbums);
        JSONArray all = call("hotAlbums", "{\"start\":0}").optJSONArray("album");
        // Hot albums arrive in one response; the list shows them all plus row 0.
        waitFor("hot albums", () -> albums.getAdapter().getCount() == all.length() + 1);
        assertTrue(rowText(albums, 1).startsWith(all.optJSONObject(0).optString("albumName")));
        PullToRefreshListView pullAlbums = hotAlbums.findViewById(R.id.listView);
        // Pulling up on hot albums must not add rows: after pending work runs, the count is still
        // all.length() + 1.
        pullAlbums.pullUpToRefresh();
        settle();
        assertEquals(all.length() + 1, albums.getAdapter().getCount());
        pullAlbums.setRefreshing();
        // An empty body handed straight to onSuccess with the REFRESH request id must end the
        // refresh raised by hand.
        hotAlbums.onSuccess(200, "", (int) field(hotAlbums, "REFRESH"));
        assertFalse("a failed refresh ends", pullAlbums.isRefreshing());
        settle();
        tap(albums, 1);
        assertEquals(all.optJSONObject(0).optInt("albumId"), opened(AlbumDetailsActivity.class).getIntExtra("id", 0));

        main.findViewById(R.id.rl_find_menu_3).performClick();
        ListView users = list(open(HotUsersActivity.class));
        JSONArray hotUsers = call("hotUsers", "{\"start\":0}").optJSONArray("hotUsers");
        // Hot users also fill the list from one response plus row 0; row 1 shows the nickname, the
        // follow count line and the post count line.
        waitFor("hot users", () -> users.getAdapter().getCount() == hotUsers.length() + 1);
        JSONObject top = hotUsers.optJSONObject(0);
        assertEquals(top.optString("nickName") + "\n关注 " + top.optInt("careNum") + "\n帖子 " + top.optInt("postNum")
                + "\n", rowText(users, 1));
    }

    /** Job 17: album and post tabs search the typed keyword (button or keyboard), taps open, cancel closes. */
    @Test
    public void searchAlbumsAndPosts() {
        newUser();
        MainActivity main = startMain();
        findTab(main);
        main.findViewById(R.id.search).performClick();
        SearchActivity search = open(SearchActivity.class);
        ListView list = list(search);
        EditText box = search.findViewById(R.id.edt_search);
        // With an empty keyword the album search returns every album, and the search screen lists
        // them all on opening.
        int allAlbums = call("searchAlbum", "{\"keyWord\":\"\",\"start\":0}").optJSONArray("album").length();
        waitFor("all albums", () -> list.getAdapter().getCount() == allAlbums + 1);

        box.setText("旅行");
        search.findViewById(R.id.tv_search).performClick();
        // Exactly one album matches the keyword: 2 rows, row 0 and that album.
        waitFor("albums with 旅行", () -> list.getAdapter().getCount() == 2);
        assertTrue(rowText(list, 1).startsWith("旅行日记\n"));
        tap(list, 1);
        // The matching album's id is expected to be 1.
        assertEquals(1, opened(AlbumDetailsActivity.class).getIntExtra("id", 0));

        ((PullToRefreshListView) search.findViewById(R.id.listView)).setRefreshing(); // on its way as the tab changes
        // The post tab searches the same typed keyword, checked against the searchPost call.
        search.findViewById(R.id.tv_tab_search_2).performClick();
        JSONArray travel = posts("searchPost", "{\"keyWord\":\"旅行\",\"start\":0}");
        waitFor("posts with 旅行", () -> list.getAdapter().getCount() == travel.length() + 1
                && rowText(list, 1).contains(travel.optJSONObject(0).optString("title")));
        box.setText("开门");
        // The keyboard's search action must run the same search as the button.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor("posts with 开门", () -> list.getAdapter().getCount() == 2 && rowText(list, 1).contains("我家的猫"));
        tap(list, 1);
        // The one post matching this keyword is expected to have id 5.
        assertEquals(5, opened(PostDetailsActivity.class).getIntExtra("id", 0));
        search.findViewById(R.id.tv_cancel).performClick();
        assertTrue(search.isFinishing());
    }

    /** Job 18: the header, follow and unfollow with the count, the state at the next visit, Home and Find reload. */
    @Test
    public void albumDetailsFollowAndUnfollow() {
        long me = newUser();
        MainActivity main = startMain();
        ListView trend = list(main);
        main.findViewById(R.id.right).performClick();
        // A new user follows no album, so the trend view holds only row 0.
        waitFor("no followed album yet", () -> trend.getAdapter().getCount() == 1);
        findTab(main);
        ListView albums = main.findViewById(R.id.listView_hot);
        waitFor("hot albums", () -> albums.getAdapter().getCount() > 0);
        // The last hot album is tapped; its id is then read from the Intent, not assumed.
        int pos = albums.getAdapter().getCount() - 1;
        tap(albums, pos);
        Intent open = opened(AlbumDetailsActivity.class);
        // while its details are still out (or failed): release does nothing, an accepted follow shows
        AlbumDetailsActivity early = Robolectric.buildActivity(AlbumDetailsActivity.class, open).create().get();
        // Release is tapped before any details have arrived, and it must start nothing, so
        // nextStarted returns null.
        early.findViewById(R.id.btn_release).performClick();
        assertEquals(null, TestSupport.nextStarted());
        // A follow answer for request id 1 is fed straight to the callback; the button must switch
        // to the unfollow label without the details loaded.
        early.onSuccess(200, "{\"code\":100}", 1);
        assertEquals("取消关注", text(early, R.id.tv_right));
        // The server's copy of the album, for this user, gives the name, the follower count and
        // the post count.
        JSONObject album = call("albumDetail", "{\"albumId\":" + open.getIntExtra("id", 0) + ",\"userid\":" + me + "}");
        String name = album.optString("albumName");
        int fans = album.optInt("careNum");
        // A separate, fully started screen for the same album is the one checked from here on.
        AlbumDetailsActivity details = Robolectric.buildActivity(AlbumDetailsActivity.class, open).setup().get();
        TextView button = details.findViewById(R.id.tv_right);
        waitFor("the header", () -> textOf(details).contains(name));
        // The header shows the name, then the follower and post counts, each on its own line.
        assertTrue(textOf(details).contains(name + "\n关注：" + fans + "\n帖子：" + album.optInt("postNum") + "\n"));
        assertEquals(album.optJSONArray("posts").length(), ((ListView) details.findViewById(R.id.listView))
                .getAdapter().getCount());
        waitFor("the album's picture", () -> loaded(details.getWindow().getDecorView(), R.id.image_album));
        // The new user does not follow this album yet, so the button offers to follow.
        assertEquals("+关注", button.getText().toString());

        // Following raises both the shown count and the server's careNum by one; for example, 7
        // followers become 8.
        details.findViewById(R.id.right).performClick();
        waitFor("followed", () -> "取消关注".equals(button.getText().toString()));
        assertEquals("关注成功", toast());
        assertTrue(textOf(details).contains("关注：" + (fans + 1) + "\n"));
        assertEquals(fans + 1, call("albumDetail", "{\"albumId\":" + album.optInt("albumId") + "}").optInt("careNum"));
        // MainActivity's trend list, still in trend view, gains the album as row 1.
        waitFor("Home's followed albums", () -> trend.getAdapter().getCount() == 2 && rowText(trend, 1).startsWith(name));
        // Find's hot album row for this name must show the new count.
        waitFor("Find's hot albums", () -> rowText(albums, positionOf(albums, name + "\n"))
                .contains("关注 " + (fans + 1)));

        // A new visit must read the followed state from the server.
        AlbumDetailsActivity next = Robolectric.buildActivity(AlbumDetailsActivity.class, open).setup().get();
        TextView nextButton = next.findViewById(R.id.tv_right);
        waitFor("the state at the next visit", () -> "取消关注".equals(nextButton.getText().toString()));
        next.findViewById(R.id.right).performClick();
        waitFor("unfollowed", () -> "+关注".equals(nextButton.getText().toString()));
        assertEquals("取消关注成功", toast());
        // Unfollowing brings both counts back to the original fans.
        assertTrue(textOf(next).contains("关注：" + fans + "\n"));
        assertEquals(fans, call("albumDetail", "{\"albumId\":" + album.optInt("albumId") + "}").optInt("careNum"));
        waitFor("Home's followed albums emptied", () -> trend.getAdapter().getCount() == 1);
    }

    // ------------------------------------------------------------------ rules and error paths

    /** Logged out: the trend button, a like and the follow button open LoginActivity and change nothing. */
    @Test
    public void loggedOutOpensLogin() {
        // No loginAs call comes first, so the actions below run without a user.
        MainActivity main = startMain();
        ListView list = list(main);
        main.findViewById(R.id.right).performClick();
        // The trend button only opens login; the unchanged tab label shows that the view did not
        // switch.
        opened(LoginActivity.class);
        assertEquals("最新", text(main, R.id.tv_home_tab_1));
        String row = rowText(list, 1);
        // The praise tap on row 1 opens login; once work settles, the row text, like count
        // included, is unchanged.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_row_praise).performClick();
        opened(LoginActivity.class);
        settle();
        assertEquals(row, rowText(list, 1));

        findTab(main);
        ListView albums = main.findViewById(R.id.listView_hot);
        waitFor("hot albums", () -> albums.getAdapter().getCount() > 0);
        tap(albums, positionOf(albums, "美食天地\n"));
        AlbumDetailsActivity details = open(AlbumDetailsActivity.class);
        // Album 2's follower count is read before the tap, to compare with after it.
        int fans = call("albumDetail", "{\"albumId\":2}").optInt("careNum");
        waitFor("the header", () -> textOf(details).contains("美食天地"));
        details.findViewById(R.id.right).performClick();
        opened(LoginActivity.class);
        settle();
        // The refused follow leaves both the button and the server's count as they were.
        assertEquals("+关注", text(details, R.id.tv_right));
        assertEquals(fans, call("albumDetail", "{\"albumId\":2}").optInt("careNum"));
    }

    // ------------------------------------------------------------------ helpers

    private static JSONArray posts(String name, String body) {
        // optJSONArray gives null when the answer has no posts array.
        return call(name, body).optJSONArray("posts");
    }

    /** The server's row of the post with this title, as the user sees it. */
    private static JSONObject post(String title, long userId) {
        // The title is the search keyword; only an exact title match is returned, since the search
        // can also return posts whose titles merely contain it.
        JSONArray found = posts("searchPost", "{\"keyWord\":\"" + title + "\",\"userId\":" + userId + "}");
        for (int i = 0; i < found.length(); i++) {
            if (found.optJSONObject(i).optString("title").equals(title)) {
                return found.optJSONObject(i);
            }
        }
        throw new AssertionError("no post " + title);
    }

    private static void findTab(MainActivity main) {
        // Switches to the Find tab and runs pending work so that its lists are built.
        main.findViewById(R.id.tab_find).performClick();
        settle();
    }

    /** MainActivity on the Home tab, once its first feed refreshes are done. */
    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView pull = main.findViewById(R.id.listView);
        // A row count above 1 can be met by rows shown while a refresh is still running, so the
        // helper then also waits for the refresh flag to clear.
        waitFor("the feed", () -> pull.getRefreshableView().getAdapter().getCount() > 1);
        settle();
        waitFor("the feed's refresh", () -> !pull.isRefreshing());
        return main;
    }

    private static TextView praise(ListView list, int position) {
        // getView with a null convertView inflates a new row, so each call reflects the item's
        // data at that moment.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.tv_row_praise);
    }

    private static boolean pressed(ListView list, int position) {
        // Index 0 of getCompoundDrawables is the left drawable; a pressed icon is recognised by
        // the resource it was created from.
        Drawable icon = praise(list, position).getCompoundDrawables()[0];
        return shadowOf(icon).getCreatedFromResId() == R.drawable.icon_row_praise_press;
    }

    /** The first row from `from` on whose praise icon is not pressed. */
    private static int unliked(ListView list, int from) {
        // Returns the first position from from onward whose praise icon is not pressed, and fails
        // the test if every row is liked.
        for (int i = from; i < list.getAdapter().getCount(); i++) {
            if (!pressed(list, i)) {
                return i;
            }
        }
        throw new AssertionError("every post is liked");
    }

    /** Taps a row's praise twice: the first counts once (row and server), the second is refused. */
    private static void like(ListView list, int position, long userId) {
        String title = list.getAdapter().getView(position, null, list).<TextView>findViewById(R.id.tv_row_title)
                .getText().toString();
        // The server's like count before any tap must match what the row shows.
        int before = post(title, userId).optInt("likeNum");
        assertEquals(String.valueOf(before), praise(list, position).getText().toString());
        praise(list, position).performClick();
        // The first tap adds exactly one (for example, 3 becomes 4) and the icon turns pressed.
        waitFor("the like on " + title, () -> praise(list, position).getText().toString().equals("" + (before + 1)));
        assertTrue(pressed(list, position));
        // The server records the like for this user.
        assertEquals("y", post(title, userId).optString("likeStatus"));
        // A second tap must change neither the row's count nor the server's.
        praise(list, position).performClick();
        settle();
        assertEquals(String.valueOf(before + 1), praise(list, position).getText().toString());
        assertEquals(before + 1, post(title, userId).optInt("likeNum"));
    }

    /** True when the image view shows a picture from the stand-in's image storage. */
    private static boolean loaded(View parent, int id) {
        Drawable d = ((ImageView) parent.findViewById(id)).getDrawable();
        // A BitmapDrawable whose created-from resource id is -1 did not come from app resources,
        // so a placeholder image does not count as loaded.
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1;
    }

    /** The texts the danmu view runs through. */
    private static List<String> danmuTexts(DanmuFragment danmu) {
        List<String> texts = new ArrayList<>();
        // Reads DanmuFragment's beans field through TestSupport.field; each element is cast to
        // TanmuBean.
        for (Object b : (List<?>) field(danmu, "beans")) {
            texts.add(((TanmuBean) b).getContent());
        }
        return texts;
    }
}
