/*
 * Drives the Friend tab, friend search, the follow and fan lists, the profile screen and chat
 * under Robolectric, against the HTTP server that TestSupport calls. Each test creates its own
 * users through the register and saveUserInfo endpoints, with a tag() value in every account and
 * nickname so that its rows can be told apart from other tests' rows, and sets the app's user with
 * loginAs. Server answers arrive on other threads, so list checks go through waitFor or waitRows,
 * which keep running the main looper until the rows match. Activities that the app starts are read
 * back with opened or open.
 */
package com.beltavel;

import static com.beltavel.TestSupport.call;
import static com.beltavel.TestSupport.click;
import static com.beltavel.TestSupport.field;
import static com.beltavel.TestSupport.list;
import static com.beltavel.TestSupport.loginAs;
import static com.beltavel.TestSupport.open;
import static com.beltavel.TestSupport.opened;
import static com.beltavel.TestSupport.positionOf;
import static com.beltavel.TestSupport.register;
import static com.beltavel.TestSupport.rowText;
import static com.beltavel.TestSupport.settle;
import static com.beltavel.TestSupport.tab;
import static com.beltavel.TestSupport.tap;
import static com.beltavel.TestSupport.text;
import static com.beltavel.TestSupport.toast;
import static com.beltavel.TestSupport.type;
import static com.beltavel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.beltavel.activity.FriendSearchActivity;
import com.beltavel.activity.LoginActivity;
import com.beltavel.activity.MyFriendListActivity;
import com.beltavel.activity.PersonInfoActivity;
import com.beltavel.base.db.DbUser;
import com.beltavel.base.db.DbUserDao;
import com.beltavel.base.db.DbUserHelper;
import com.beltavel.chat.activity.ChatActivity;
import com.beltavel.constant.ConstantUrl;
import com.beltavel.fragment.FriendFragment;
import com.beltavel.fragment.MessageFragment;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.ws.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 26-30: find and search people, follows and fans, a person's profile, chat and the chat history. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /**
     * Runs before each test, so every test starts with the server up and with no database helper
     * left over from the previous test's Application.
     */
    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    /** A name part no other test uses. */
    static String tag() {
        // Base 36 keeps the tag short; for example, 1000000 becomes "lfls". Tags stay distinct
        // only as long as nanoTime moves on between calls.
        return Long.toString(System.nanoTime(), 36);
    }

    /** Registers a user with the given profile fields (JSON members) and returns its id; not logged in. */
    static long newUser(String account, String fields) {
        // The password is always pw123, which the tests later pass to loginAs.
        long id = register(account, "pw123");
        // fields is spliced into the JSON as it stands, so it must be comma-separated members with
        // quoted strings; for example, id 7 with "city":"X" sends {"userid":7,"city":"X"}. Code
        // 100 is the answer that register also requires.
        assertEquals(100, call("saveUserInfo", "{\"userid\":" + id + "," + fields + "}").optInt("code"));
        return id;
    }

    /** MainActivity on the Friend tab. */
    static MainActivity friendTab() {
        // setup() runs create, start and resume before the tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_friend).performClick();
        // tab() returns null until the click has added FriendFragment, and the fragment's view
        // comes later, so both are checked before the fragment is used.
        waitFor("Friend tab", () -> friend(main) != null && friend(main).getView() != null);
        return main;
    }

    static FriendFragment friend(MainActivity main) {
        return tab(main, FriendFragment.class);
    }

    /** The text of each row as its adapter shows it, header rows left out. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Starts at the header count because the adapter's positions include header views; with
        // one header, the rows are positions 1 through count-1.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            rows.add(rowText(list, i));
        }
        return rows;
    }

    /** Waits until the rows hold every text of has and none of hasNot. */
    static void waitRows(ListView list, String[] has, String... hasNot) {
        waitFor(String.join(",", has) + " without " + String.join(",", hasNot), () -> {
            // Matching runs on the joined toString of all rows, so a text counts as present if any
            // row holds it. With an empty hasNot, only the has check applies.
            String shown = rows(list).toString();
            for (String s : has) {
                if (!shown.contains(s)) {
                    return false;
                }
            }
            for (String s : hasNot) {
                if (shown.contains(s)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The row that shows the text. */
    static String rowWith(ListView list, String text) {
        // positionOf throws if no row contains the text; its position includes headers, which
        // matches what rowText expects.
        return rowText(list, positionOf(list, text));
    }

    /** Picks an item of the gender menu that the Friend tab's left button opened. */
    static void pickGender(MainActivity main, int item) {
        ((PopupMenu) field(friend(main), "menu")).getMenu().performIdentifierAction(item, 0);
    }

    static void chatLogin(long userId) {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals and still needs to set the flag.
        boolean[] done = {false};
        EMChatManager.getInstance().login(String.valueOf(userId), "pw", new EMCallBack() {
            public void onSuccess() {
                done[0] = true;
            }

            public void onProgress(int progress, String status) {
            }

            // Errors are ignored, so a failed chat login shows up only as the waitFor timeout
            // after 400 rounds.
            public void onError(int code, String message) {
            }
        });
        waitFor("chat login", () -> done[0]);
    }

    @Test
    public void findPeopleByTabsAndGender() {
        String t = tag(), city = "同城" + t, man = "找友男" + t, woman = "找友女" + t;
        // b is male, lives in the viewer's city, has isLeaveGroup "n" and has an avatar; c is
        // female, lives in another city and has isLeaveGroup "y".
        long b = newUser("fb" + t, "\"nickName\":\"" + man + "\",\"gender\":\"M\",\"city\":\"" + city
                + "\",\"isLeaveGroup\":\"n\",\"headImg\":\"avatar/2.png\"");
        long c = newUser("fc" + t, "\"nickName\":\"" + woman + "\",\"gender\":\"F\",\"city\":\"别处" + t
                + "\",\"isLeaveGroup\":\"y\"");
        newUser("fa" + t, "\"city\":\"" + city + "\"");
        loginAs("fb" + t, "pw123");
        loginAs("fc" + t, "pw123");
        // The last loginAs decides the app's user: fa, who shares b's city.
        loginAs("fa" + t, "pw123");
        MainActivity main = friendTab();
        ListView list = list(friend(main).getView());
        waitRows(list, new String[]{man, woman});
        // Once loaded, each listed user is kept both in the DbUserDao database and in App's
        // dbUsers map, keyed by the id as a string.
        DbUser kept = new DbUserDao(App.application).getDbUserList().get(String.valueOf(b));
        assertEquals(man, kept.getNickName());
        assertEquals("avatar/2.png", kept.getAvatar());
        assertEquals(woman, App.getInstance().getDbUsers().get(String.valueOf(c)).getNickName());

        // Tab 2 must show b and not c, and tab 3 must show c and not b; b and c differ only in the
        // fields set above.
        friend(main).getView().findViewById(R.id.tv_frined_tab_2).performClick();
        waitRows(list, new String[]{man}, woman);
        friend(main).getView().findViewById(R.id.tv_frined_tab_3).performClick();
        waitRows(list, new String[]{woman}, man);
        friend(main).getView().findViewById(R.id.tv_frined_tab_1).performClick();
        waitRows(list, new String[]{man, woman});
        // The left button opens the popup menu held in FriendFragment's menu field; pickGender
        // then fires its items directly, without a menu view.
        friend(main).getView().findViewById(R.id.left_friend).performClick();
        pickGender(main, R.id.menu_friend_women);
        waitRows(list, new String[]{woman}, man);
        pickGender(main, R.id.menu_friend_man);
        waitRows(list, new String[]{man}, woman);
        pickGender(main, R.id.menu_friend_all);
        waitRows(list, new String[]{man, woman});

        int row = positionOf(list, man);
        // A row tap starts ChatActivity with the id as a String extra and chatType 1.
        tap(list, row);
        Intent chat = opened(ChatActivity.class);
        assertEquals(String.valueOf(b), chat.getStringExtra("userId"));
        assertEquals(1, chat.getIntExtra("chatType", 0));
        // The avatar listener sits on a freshly built row view, and the profile screen gets the id
        // as an int extra.
        list.getAdapter().getView(row, null, list).findViewById(R.id.avatar).performClick();
        assertEquals(b, opened(PersonInfoActivity.class).getIntExtra("userId", 0));
    }

    @Test
    public void searchPeopleByNickname() {
        String t = tag(), nick = "搜人" + t;
        long p = newUser("sp" + t, "\"nickName\":\"" + nick + "\"");
        // testuser1 is a seed user, so the search runs as someone who did not create p.
        loginAs("testuser1", "123456");
        MainActivity main = friendTab();
        friend(main).getView().findViewById(R.id.search_friend).performClick();
        FriendSearchActivity search = open(FriendSearchActivity.class);
        ListView list = list(search);
        EditText edt = search.findViewById(R.id.edt_search);
        // The query has a space on each side of the tag, yet exactly one row is expected, so the
        // spaces must not stop the match.
        edt.setText(" " + t + " ");
        search.findViewById(R.id.tv_search).performClick();
        waitFor("one match", () -> rows(list).size() == 1 && rows(list).get(0).contains(nick));
        tap(list, positionOf(list, nick));
        assertEquals(p, opened(PersonInfoActivity.class).getIntExtra("userId", 0));
        edt.setText("无此人" + t);
        // The keyboard's search action must run a search just as the button does, and a query that
        // matches nobody must leave the list empty.
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("no match", () -> rows(list).isEmpty());
        search.findViewById(R.id.tv_cancel).performClick();
        assertTrue(search.isFinishing());
    }

    /** The nickname the server keeps now (other tests may change seed users). */
    static String nickOf(long id) {
        // optString returns "" when the answer has no nickName.
        return call("userInfo", "{\"userId\":" + id + "}").optString("nickName");
    }

    @Test
    public void myFollowsAndFans() {
        loginAs("testuser1", "123456");
        MainActivity main = friendTab();
        friend(main).getView().findViewById(R.id.right_friend).performClick();
        MyFriendListActivity friends = open(MyFriendListActivity.class);
        ListView list = list(friends);
        // seed follows: 1 follows 2 and 3; 2, 3 and 4 follow 1; 2 follows 3
        String two = nickOf(2), three = nickOf(3), four = nickOf(4);
        // By the seed data, user 1 follows exactly two users: 2 and 3.
        waitFor("follows", () -> rows(list).size() == 2);
        // The expected post count is taken from the server's myPosts answer; with 5 posts, for
        // example, the row must contain "粉丝 1\n帖子 5". textOf puts a newline between a row's texts,
        // and only user 1 follows user 2.
        String posts = "帖子 " + call("myPosts", "{\"userid\":2}").optJSONArray("posts").length();
        assertTrue(rowWith(list, two).contains("粉丝 1\n" + posts));
        // Users 1 and 2 follow user 3, which gives a fan count of 2.
        assertTrue(rowWith(list, three).contains("粉丝 2"));
        friends.findViewById(R.id.tv_fens).performClick();
        // Users 2, 3 and 4 follow user 1, so the fans list holds exactly those three rows.
        waitRows(list, new String[]{two, three, four});
        assertEquals(3, rows(list).size());
        tap(list, positionOf(list, four));
        assertEquals(4, opened(PersonInfoActivity.class).getIntExtra("userId", 0));
        friends.findViewById(R.id.tv_attention).performClick();
        // Switching back to follows must drop user 4, who appears only among the fans.
        waitRows(list, new String[]{two, three}, four);
        // a refresh that fails still ends
        PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
        pull.setRefreshing();
        // Calls the activity's own callback with an empty body and the private REFRESH request
        // code, so the failed answer is driven without the network.
        friends.onSuccess(200, "", (int) field(friends, "REFRESH"));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void personProfile() {
        String t = tag(), nick = "资料" + t;
        // emotion is sent as a number, while every other field is a string.
        long p = newUser("pp" + t, "\"nickName\":\"" + nick + "\",\"label\":\"签名" + t + "\",\"gender\":\"F\","
                + "\"age\":\"31\",\"star\":\"天秤座\",\"province\":\"浙江省\",\"city\":\"杭州市\",\"professional\":\"医生\","
                + "\"isLeaveGroup\":\"y\",\"hobby\":\"游泳\",\"content\":\"说明" + t + "\",\"emotion\":2");
        loginAs("pp" + t, "pw123");
        // The profile owner logs in once, then testuser2 becomes the app's user, so the profile is
        // viewed by someone else.
        loginAs("testuser2", "123456");
        MainActivity main = friendTab();
        ListView list = list(friend(main).getView());
        waitRows(list, new String[]{nick});
        list.getAdapter().getView(positionOf(list, nick), null, list).findViewById(R.id.avatar).performClick();
        PersonInfoActivity info = open(PersonInfoActivity.class);
        // ids and shown are parallel arrays, each id matching the text at the same index. The
        // address is the province and the city joined with no separator, and gender, isLeaveGroup
        // and emotion are expected as display text rather than raw values.
        int[] ids = {R.id.tv_user_name, R.id.tv_sign, R.id.tv_nick, R.id.tv_gender, R.id.tv_age, R.id.tv_horoscope,
                R.id.tv_address, R.id.tv_occupation, R.id.tv_off_group, R.id.tv_hobby, R.id.tv_note, R.id.tv_emotion};
        String[] shown = {"pp" + t, "签名" + t, nick, "女", "31", "天秤座", "浙江省杭州市", "医生", "是", "游泳",
                "说明" + t, "恋爱中"};
        // The profile loads asynchronously; once the nickname is in place, the other fields are
        // checked.
        waitFor("profile", () -> nick.equals(text(info, R.id.tv_nick)));
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(info, ids[i]));
        }
        // The registration time is compared as the raw string the server returns.
        String registered = call("userInfo", "{\"userId\":" + p + "}").optString("registerTime");
        assertEquals(registered, text(info, R.id.tv_datetime));
    }

    @Test
    public void friendListLoadsMoreByOffset() {
        String t = tag(), city = "翻页城" + t;
        // 21 users in a fresh city is one more than the 20-row first page, so the load-more must
        // bring exactly one row.
        for (int i = 0; i < 21; i++) {
            newUser("pg" + i + "x" + t, "\"nickName\":\"翻页" + i + "号" + t + "\",\"city\":\"" + city + "\"");
        }
        newUser("pa" + t, "\"city\":\"" + city + "\"");
        loginAs("pa" + t, "pw123");
        MainActivity main = friendTab();
        ListView list = list(friend(main).getView());
        // Tab 1's first load finishes before the switch to tab 2.
        waitFor("people", () -> !rows(list).isEmpty());
        friend(main).getView().findViewById(R.id.tv_frined_tab_2).performClick();
        // All 20 rows containing the tag shows that the first page holds only this test's users.
        waitFor("first page", () -> rows(list).size() == 20 && rows(list).stream().allMatch(r -> r.contains(t)));
        ((PullToRefreshListView) friend(main).getView().findViewById(R.id.listView)).pullUpToRefresh();
        waitFor("second page", () -> rows(list).size() > 20);
        List<String> all = rows(list);
        // Each nickname must appear exactly once, so a second page that repeated or skipped rows
        // would fail. The 号 after each number keeps, for example, nickname 1 from matching inside
        // nickname 11.
        assertEquals(21, all.size());
        for (int i = 0; i < 21; i++) {
            final String nick = "翻页" + i + "号" + t;
            assertEquals(nick, 1, all.stream().filter(r -> r.contains(nick)).count());
        }
    }

    @Test
    public void knowsAPersonUnderTheirId() {
        String t = tag(), p = String.valueOf(newUser("kp" + t, "\"nickName\":\"已知" + t + "\""));
        loginAs("testuser1", "123456");
        // getUser answers asynchronously; afterwards, ChatActivity's lookup, its nickname and the
        // DbUserDao store must all know the user under the id string.
        new DbUserHelper(App.application).getUser(p);
        waitFor("person known", () -> ChatActivity.findDbUser(p) != null);
        assertEquals("已知" + t, ChatActivity.getNick(p));
        assertEquals("已知" + t, new DbUserDao(App.application).getDbUserList().get(p).getNickName());
    }

    /** ChatActivity as the app started it, sends the text with the send button. */
    static void send(ChatActivity chat, String text) {
        // Sets the text directly, without key events.
        type(chat, R.id.edt_chat_input, text);
        click(chat, R.id.btn_chat_send);
    }

    /** Whether the view shows the image that the loader got from the image storage under this name. */
    static boolean avatarShows(View view, String name) {
        // The avatar counts as shown only if the ImageView holds a BitmapDrawable whose bitmap is
        // one of the loader's memory-cached bitmaps for the full URI, so a placeholder or a bitmap
        // from another URI fails.
        Drawable shown = ((ImageView) view).getDrawable();
        return shown instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(
                ConstantUrl.OOS_SCYPE_IMAGE + name, ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) shown).getBitmap());
    }

    @Test
    public void chatAndChatHistory() {
        String t = tag(), first = "聊友甲" + t, second = "聊友乙" + t;
        // Only p has an avatar, which is checked later in the history list.
        long p = newUser("cp" + t, "\"nickName\":\"" + first + "\",\"headImg\":\"avatar/3.png\"");
        newUser("cq" + t, "\"nickName\":\"" + second + "\"");
        newUser("ca" + t, "\"nickName\":\"聊天人" + t + "\"");
        loginAs("cp" + t, "pw123");
        loginAs("cq" + t, "pw123");
        // ca becomes the app's user and is also logged into the chat library under its user id.
        chatLogin(loginAs("ca" + t, "pw123"));
        MainActivity main = friendTab();
        ListView people = list(friend(main).getView());
        waitRows(people, new String[]{first, second});
        tap(people, positionOf(people, first));
        ChatActivity chat = open(ChatActivity.class);
        assertEquals(first, text(chat, R.id.tv_chat_title));
        ListView messages = chat.findViewById(R.id.lv_chat);
        // A whitespace-only text is refused with a toast and adds no message.
        send(chat, "  ");
        assertEquals("不能发送空消息", toast());
        assertEquals(0, messages.getCount());
        send(chat, "你好" + t);
        // A sent message clears the input and adds one row. That row begins with the text, a
        // newline, the sender label and two spaces; the rest of the row is not checked.
        assertEquals("", text(chat, R.id.edt_chat_input));
        assertEquals(1, rows(messages).size());
        assertTrue(rows(messages).get(0).startsWith("你好" + t + "\n我  "));
        // Lets late answers run before the second chat is opened from the same Friend list.
        settle();
        tap(people, positionOf(people, second));
        send(open(ChatActivity.class), "在吗");

        main.findViewById(R.id.tab_message).performClick();
        settle();
        MessageFragment message = tab(main, MessageFragment.class);
        message.getView().findViewById(R.id.tv_message_tab_2).performClick();
        settle();
        ListView history = message.getView().findViewById(R.id.lv_chat_history);
        // The history is ordered with the latest chat first: second was messaged last, so it takes
        // row 0.
        assertEquals(2, rows(history).size());
        assertTrue(rows(history).get(0).startsWith(second + "\n在吗\n"));
        assertTrue(rows(history).get(1).startsWith(first + "\n你好" + t + "\n"));
        // Waits until both rows are laid out as child views; then row 1, the first chat, must show
        // p's avatar from the image URL with its size suffix.
        waitFor("avatar", () -> history.getChildCount() == 2 && avatarShows(history.getChildAt(1)
                .findViewById(R.id.iv_chat_history_avatar), "avatar/3.png@80w_80h.jpg"));
        tap(history, 1);
        Intent again = opened(ChatActivity.class);
        assertEquals(String.valueOf(p), again.getStringExtra("userId"));
        // Rebuilding ChatActivity from the history tap's Intent must show the one message sent
        // earlier.
        ChatActivity reopened = Robolectric.buildActivity(ChatActivity.class, again).setup().get();
        assertEquals(1, ((ListView) reopened.findViewById(R.id.lv_chat)).getCount());
    }

    @Test
    public void chatRefusesWithoutChatLoginOrForGroups() {
        // This test never calls chatLogin.
        loginAs("testuser1", "123456");
        // a former test's late answer may have put this person among the known users
        App.getInstance().getDbUsers().remove("3");
        Intent intent = new Intent(App.application, ChatActivity.class).putExtra("userId", "3").putExtra("chatType", 1);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The user is not among the known users, so the title falls back to the id.
        assertEquals("3", text(chat, R.id.tv_chat_title));
        // Sending without a chat login starts LoginActivity, adds no message and keeps the typed
        // text.
        send(chat, "你好");
        opened(LoginActivity.class);
        assertEquals(0, ((ListView) chat.findViewById(R.id.lv_chat)).getCount());
        assertEquals("你好", text(chat, R.id.edt_chat_input));
        // The same Intent is reused with chatType changed to 2; that chat type gets a toast and
        // the activity finishes during setup.
        ChatActivity group = Robolectric.buildActivity(ChatActivity.class, intent.putExtra("chatType", 2)).setup().get();
        assertEquals("暂不支持群聊", toast());
        assertTrue(group.isFinishing());
    }
}
