/*
 * Stand-in for the app's server (the "appserver" API under ConstantUrl.BASE_URL) and for its image
 * storage (OOS_IMAGE uploads, OOS_SCYPE_IMAGE downloads with a size suffix). Every reply is
 * computed from in-memory data that starts from the seed file and changes with the calls.
 *
 * POST /appserver/api/v1/<name>  JSON body in, JSON object out; "code" 100 is success.
 * PUT  /oss/<key>                stores the bytes; GET /oss/<key> and GET /img/<key>@<size> read them.
 * Run settings: beltavel.server=http://127.0.0.1:PORT/appserver/api/v1/,
 * beltavel.oss=http://127.0.0.1:PORT/oss/, beltavel.img=http://127.0.0.1:PORT/img/
 */
package com.beltavel.stubserver;

import com.beltavel.stubserver.StubData.Album;
import com.beltavel.stubserver.StubData.Comment;
import com.beltavel.stubserver.StubData.Db;
import com.beltavel.stubserver.StubData.Image;
import com.beltavel.stubserver.StubData.Post;
import com.beltavel.stubserver.StubData.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Serves JSON endpoints and byte storage from one HttpServer bound to 127.0.0.1. start builds it
 * once and shares it through the static running field. Each API request body is parsed into a
 * JsonObject; bodies that are unparsable or not objects become empty. The request is dispatched by
 * path name through call while holding lock, so handlers read and change the Db lists and the
 * session field one request at a time. A Refused thrown by need or refuse becomes a reply holding
 * only its code, and any other runtime exception becomes code 101. Replies are ordered maps built
 * by map, and lists are paged by rows. Some handlers pass start as an item offset, others as a
 * page number multiplied by PAGE. Seeded and uploaded images live in a concurrent byte map that
 * files reads and writes without taking lock.
 */
public final class StubServer {
    public static final String API = "/appserver/api/v1/";
    private static final int PAGE = 20;
    private static final int OK = 100, EMPTY = 102, NO_USER = 103, BAD_PASSWORD = 105, TAKEN = 108,
            REPEATED = 109, NOT_FOUND = 110, NOT_OWNER = 111;
    private static StubServer running;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Object lock = new Object();
    private final Db db;
    /** 最后登录的用户；请求里不带用户的列表（首页、动态）按他计算点赞和关注 */
    private int session;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private StubServer(Db db) {
        this.db = db;
        db.images.forEach((key, data) -> files.put(key, Base64.getDecoder().decode(data)));
    }

    /** 在 127.0.0.1:port 启动，种子取工作目录下的 stubs/seed.json；已启动时返回同一个服务 */
    public static synchronized StubServer start(int port) {
        if (running != null) {
            return running;
        }
        try {
            StubServer server = new StubServer(StubData.load(Path.of("stubs/seed.json")));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext(API, server::api);
            http.createContext("/oss/", server::files);
            http.createContext("/img/", server::files);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            running = server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("http://127.0.0.1:" + port + API);
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP

    private void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(API.length());
        JsonObject body;
        try (InputStream in = ex.getRequestBody()) {
            JsonElement e = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        Map<String, Object> reply;
        synchronized (lock) {
            try {
                reply = call(name, body);
            } catch (Refused e) {
                reply = err(e.code);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = err(101);
            }
        }
        send(ex, 200, "application/json;charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** PUT /oss/key 存图片；GET /oss/key 与 GET /img/key@尺寸 取图片 */
    private void files(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String key = path.startsWith("/img/") && path.contains("@") ? path.substring(5, path.indexOf('@'))
                : path.substring(5);
        if ("PUT".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                files.put(key, in.readAllBytes());
            }
            send(ex, 200, "text/plain", new byte[0]);
            return;
        }
        byte[] data = files.get(key);
        if (data == null) {
            send(ex, 404, "text/plain", ("no file " + key).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/octet-stream", data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    // ---------------------------------------------------------------- routes

    private Map<String, Object> call(String name, JsonObject b) {
        switch (name) {
            case "login": return login(b);
            case "register": return register(b);
            case "authlogin": return authLogin(b);
            case "logout": return logout(b);
            case "appUpdate": return appUpdate();
            case "saveAccount": return saveAccount(b);
            case "userInfo": return userInfo(b);
            case "saveUserInfo": return saveUserInfo(b);
            case "saveUserSign": return saveUserSign(b);
            case "simpleUserInfo": return simpleUserInfo(b);
            case "indexPosts": return indexPosts(b);
            case "indexTangmu": return indexTangmu();
            case "albumActvie": return albumActive(b);
            case "friendActvie": return friendActive(b);
            case "likePost": return likePost(b);
            case "find": return find(b);
            case "hotPosts": return hotPosts(b);
            case "hotAlbums": return hotAlbums(b);
            case "hotUsers": return hotUsers(b);
            case "searchAlbum": return searchAlbum(b);
            case "searchPost": return searchPost(b);
            case "albumDetail": return albumDetail(b);
            case "careAlbum": return careAlbum(b);
            case "newPost": return newPost(b);
            case "postDetail": return postDetail(b);
            case "viewPost": return viewPost(b);
            case "postTangmu": return postTangmu(b);
            case "postComment": return postComment(b);
            case "replyComment": return replyComment(b);
            case "complainPost": return complainPost(b);
            case "myPosts": return myPosts(b);
            case "myCommentPosts": return myCommentPosts(b);
            case "delPost": return delPost(b);
            case "tanmuMsg": return tanmuMsg(b);
            case "mdfUnread": return mdfUnread(b);
            case "searchFriend": return searchFriend(b);
            case "myFriendList": return myFriendList(b);
            default: return err(404);
        }
    }

    // ---------------------------------------------------------------- accounts

    /** 账号 + md5 密码登录：103 用户不存在，105 密码不正确 */
    private Map<String, Object> login(JsonObject b) {
        User u = need(byAccount(s(b, "account"), ""), NO_USER);
        refuse(!u.password.equalsIgnoreCase(s(b, "password")), BAD_PASSWORD);
        return signIn(u);
    }

    private Map<String, Object> signIn(User u) {
        u.lastLoginTime = System.currentTimeMillis();
        session = u.userId;
        return map("code", OK, "userId", u.userId, "account", u.account, "lastLoginTime", u.lastLoginTime);
    }

    /** 注册：账号已存在时 108 */
    private Map<String, Object> register(JsonObject b) {
        String account = s(b, "account"), password = s(b, "password");
        refuse(account.isEmpty() || password.isEmpty(), EMPTY);
        refuse(byAccount(account, "") != null, TAKEN);
        User u = newUser(account, "");
        u.password = password.toLowerCase();
        u.email = s(b, "email");
        return map("code", OK, "userId", u.userId);
    }

    /** 第三方登录：按平台（souce）和平台账号找用户，没有就建一个 */
    private Map<String, Object> authLogin(JsonObject b) {
        String account = s(b, "account"), souce = s(b, "souce");
        refuse(account.isEmpty() || souce.isEmpty(), EMPTY);
        User u = byAccount(account, souce);
        if (u == null) {
            u = newUser(account, souce);
            u.nickName = s(b, "nickName").isEmpty() ? account : s(b, "nickName");
            u.headImg = s(b, "headImg");
        }
        return signIn(u);
    }

    private User newUser(String account, String souce) {
        User u = new User();
        u.userId = db.users.stream().mapToInt(x -> x.userId).max().orElse(0) + 1;
        u.account = account;
        u.souce = souce;
        u.nickName = account;
        u.emotion = 3;
        u.registerTime = StubData.format(System.currentTimeMillis());
        db.users.add(u);
        return u;
    }

    private User byAccount(String account, String souce) {
        return first(db.users, u -> account.equals(u.account) && souce.equals(nz(u.souce)));
    }

    private Map<String, Object> logout(JsonObject b) {
        if (n(b, "userid") == session) {
            session = 0;
        }
        return ok();
    }

    private Map<String, Object> appUpdate() {
        return map("code", OK, "version", db.version, "url", db.url);
    }

    /** 改密码（明文，存 md5）、绑定邮箱和手机；空字段保留原值 */
    private Map<String, Object> saveAccount(JsonObject b) {
        User u = need(user(n(b, "userid")), NO_USER);
        if (!s(b, "password").isEmpty()) {
            u.password = md5(s(b, "password"));
        }
        copy(b, u, "email", "phone");
        return ok();
    }

    private Map<String, Object> userInfo(JsonObject b) {
        User u = need(user(n(b, "userId")), NO_USER);
        return map("code", OK, "headImg", u.headImg, "name", u.account, "label", u.label, "nickName", u.nickName,
                "gender", u.gender, "age", u.age, "star", u.star, "province", u.province, "city", u.city,
                "professional", u.professional, "isLeaveGroup", u.isLeaveGroup, "hobby", u.hobby,
                "content", u.content, "registerTime", u.registerTime, "emotion", u.emotion);
    }

    /** 保存个人资料；没传或为空的字段保留原值 */
    private Map<String, Object> saveUserInfo(JsonObject b) {
        User u = need(user(n(b, "userid")), NO_USER);
        copy(b, u, "headImg", "nickName", "label", "gender", "age", "star", "province", "city", "professional",
                "isLeaveGroup", "hobby", "content");
        if (n(b, "emotion") > 0) {
            u.emotion = n(b, "emotion");
        }
        return ok();
    }

    private Map<String, Object> saveUserSign(JsonObject b) {
        User u = need(user(n(b, "userId")), NO_USER);
        u.userSign = s(b, "userSign");
        return ok();
    }

    private Map<String, Object> simpleUserInfo(JsonObject b) {
        User u = need(user(n(b, "userId")), NO_USER);
        return map("code", OK, "headImg", u.headImg, "nickName", u.nickName, "userSign", u.userSign);
    }

    // ---------------------------------------------------------------- feeds and lists

    /** 首页：postType 1 最新，2 最热（按点赞数）；start 是条目偏移 */
    private Map<String, Object> indexPosts(JsonObject b) {
        List<Post> list = n(b, "postType") == 2 ? sorted(db.posts, byLikes()) : sorted(db.posts, newest());
        return list("posts", postRows(list, n(b, "start"), asker(b)));
    }

    /** 首页弹幕：各帖子最近的评论和回复 */
    private Map<String, Object> indexTangmu() {
        return list("tangs", rows(sorted(db.comments, latest()), 0, 30, this::danmu));
    }

    /** 我关注的专辑，最近有新帖的在前 */
    private Map<String, Object> albumActive(JsonObject b) {
        int me = asker(b);
        List<Album> list = filter(db.albums, a -> has(db.albumFollows, me, a.albumId));
        list.sort(Comparator.comparingLong((Album a) -> -lastPost(p -> p.albumId == a.albumId)));
        return list("actives", rows(list, n(b, "start"), PAGE, this::albumRow));
    }

    /** 我关注的人，最近发帖的在前 */
    private Map<String, Object> friendActive(JsonObject b) {
        int me = asker(b);
        List<User> list = filter(db.users, u -> has(db.follows, me, u.userId));
        list.sort(Comparator.comparingLong((User u) -> -lastPost(p -> p.userId == u.userId)));
        return list("actives", rows(list, n(b, "start"), PAGE, this::userRow));
    }

    /** 发现页：精彩帖子（点赞多）、热门专辑（关注多）、活跃用户（发帖和评论多） */
    private Map<String, Object> find(JsonObject b) {
        int me = n(b, "userid");
        return map("code", OK, "posts", rows(sorted(db.posts, byLikes()), 0, 10, p -> postRow(p, me)),
                "album", rows(sorted(db.albums, Comparator.comparingInt((Album a) -> -count(db.albumFollows,
                        a.albumId))), 0, 10, this::albumRow),
                "hotUsers", rows(sorted(db.users, Comparator.comparingLong((User u) -> -activity(u))), 0, 10,
                        this::userRow));
    }

    private Map<String, Object> hotPosts(JsonObject b) {
        return list("posts", postRows(sorted(db.posts, byLikes()), n(b, "start") * PAGE, asker(b)));
    }

    private Map<String, Object> hotAlbums(JsonObject b) {
        List<Album> list = sorted(db.albums, Comparator.comparingInt((Album a) -> -postNum(a.albumId)));
        return list("album", rows(list, n(b, "start") * PAGE, PAGE, this::albumRow));
    }

    private Map<String, Object> hotUsers(JsonObject b) {
        List<User> list = sorted(db.users, Comparator.comparingInt((User u) -> -count(db.follows, u.userId)));
        return list("hotUsers", rows(list, n(b, "start") * PAGE, PAGE, this::userRow));
    }

    /** 专辑名里含关键字的专辑，关键字为空时全部 */
    private Map<String, Object> searchAlbum(JsonObject b) {
        String key = s(b, "keyWord").toLowerCase();
        List<Album> list = filter(db.albums, a -> nz(a.albumName).toLowerCase().contains(key));
        return list("album", rows(list, n(b, "start") * PAGE, PAGE, this::albumRow));
    }

    /** 标题或正文里含关键字的帖子，最新的在前 */
    private Map<String, Object> searchPost(JsonObject b) {
        String key = s(b, "keyWord").toLowerCase();
        List<Post> list = filter(db.posts, p -> (p.title + "\n" + p.content).toLowerCase().contains(key));
        list.sort(newest());
        return list("posts", postRows(list, n(b, "start") * PAGE, asker(b)));
    }

    private Map<String, Object> myPosts(JsonObject b) {
        int me = n(b, "userid");
        List<Post> list = sorted(filter(db.posts, p -> p.userId == me), newest());
        return list("posts", postRows(list, n(b, "start") * PAGE, me));
    }

    /** 我评论或回复过的帖子，按我最近一次评论排序 */
    private Map<String, Object> myCommentPosts(JsonObject b) {
        int me = n(b, "userid");
        LinkedHashSet<Post> set = new LinkedHashSet<>();
        for (Comment c : sorted(db.comments, latest())) {
            Post p = post(c.postId);
            if (c.userId == me && p != null) {
                set.add(p);
            }
        }
        return list("posts", postRows(new ArrayList<>(set), n(b, "start") * PAGE, me));
    }

    // ---------------------------------------------------------------- albums and posts

    private Map<String, Object> albumDetail(JsonObject b) {
        Album a = need(album(n(b, "albumId")), NOT_FOUND);
        int me = n(b, "userid");
        Map<String, Object> r = ok();
        r.putAll(albumRow(a));
        r.put("careStatus", has(db.albumFollows, me, a.albumId) ? "y" : "n");
        r.put("posts", rows(sorted(filter(db.posts, p -> p.albumId == a.albumId), newest()), 0, Integer.MAX_VALUE,
                p -> postRow(p, me)));
        return r;
    }

    /** oper 1 关注，2 取消关注；重复操作 109 */
    private Map<String, Object> careAlbum(JsonObject b) {
        int me = n(b, "userid"), id = n(b, "albumId"), oper = n(b, "oper");
        refuse(user(me) == null, NO_USER);
        refuse(album(id) == null, NOT_FOUND);
        refuse(has(db.albumFollows, me, id) == (oper == 1), REPEATED);
        if (oper == 1) {
            db.albumFollows.add(new int[]{me, id});
        } else {
            db.albumFollows.removeIf(f -> f[0] == me && f[1] == id);
        }
        return ok();
    }

    /** 发帖；postImages 是 {smallImgUrl, bigImgUrl} 的数组 */
    private Map<String, Object> newPost(JsonObject b) {
        int me = n(b, "userid"), id = n(b, "albumId");
        refuse(user(me) == null, NO_USER);
        refuse(album(id) == null, NOT_FOUND);
        Post p = new Post();
        p.postId = db.posts.stream().mapToInt(x -> x.postId).max().orElse(0) + 1;
        p.albumId = id;
        p.userId = me;
        p.title = s(b, "title");
        p.content = s(b, "content");
        p.at = System.currentTimeMillis();
        p.time = StubData.format(p.at);
        if (b.has("postImages")) {
            p.postImages = gson.fromJson(b.get("postImages"), new TypeToken<List<Image>>() {
            }.getType());
        }
        db.posts.add(p);
        return map("code", OK, "postId", p.postId);
    }

    /** 帖子详情；评论按 start 偏移分页，每页 20 条，新的在前 */
    private Map<String, Object> postDetail(JsonObject b) {
        Post p = need(post(n(b, "postId")), NOT_FOUND);
        Map<String, Object> r = ok();
        r.putAll(postRow(p, n(b, "userid")));
        r.put("create", p.at);
        r.put("viewNum", p.viewNum);
        List<Comment> top = sorted(filter(db.comments, c -> c.postId == p.postId && c.parentId == 0), latest());
        r.put("comments", rows(top, n(b, "start"), PAGE, this::commentRow));
        return r;
    }

    private Map<String, Object> viewPost(JsonObject b) {
        Post p = need(post(n(b, "postId")), NOT_FOUND);
        p.viewNum++;
        return ok();
    }

    /** 点赞，每人每帖一次，再赞 109 */
    private Map<String, Object> likePost(JsonObject b) {
        int me = n(b, "userId"), id = n(b, "postId");
        refuse(user(me) == null, NO_USER);
        refuse(post(id) == null, NOT_FOUND);
        refuse(has(db.likes, me, id), REPEATED);
        db.likes.add(new int[]{me, id});
        return ok();
    }

    private Map<String, Object> complainPost(JsonObject b) {
        refuse(post(n(b, "postid")) == null, NOT_FOUND);
        db.complaints.add(map("userid", n(b, "userid"), "postid", n(b, "postid"), "complain", n(b, "complain")));
        return ok();
    }

    /** 删帖：userid 是用户，userId 是帖子；只能删自己的 */
    private Map<String, Object> delPost(JsonObject b) {
        int me = n(b, "userid");
        Post p = need(post(n(b, "userId")), NOT_FOUND);
        refuse(p.userId != me, NOT_OWNER);
        db.posts.remove(p);
        db.comments.removeIf(c -> c.postId == p.postId);
        db.likes.removeIf(l -> l[1] == p.postId);
        return ok();
    }

    // ---------------------------------------------------------------- comments and messages

    private Map<String, Object> postComment(JsonObject b) {
        return addComment(b, n(b, "commentUserId"), s(b, "commentContent"), null);
    }

    /** 回复评论：挂在 commentId 那条评论下（回复的回复也挂在同一条评论下） */
    private Map<String, Object> replyComment(JsonObject b) {
        Comment parent = comment(n(b, "commentId"));
        if (parent != null && parent.parentId != 0) {
            parent = comment(parent.parentId);
        }
        refuse(parent == null, NOT_FOUND);
        return addComment(b, n(b, "replyUserId"), s(b, "replyContent"), parent);
    }

    private Map<String, Object> addComment(JsonObject b, int me, String content, Comment parent) {
        Post p = post(parent == null ? n(b, "postId") : parent.postId);
        refuse(user(me) == null, NO_USER);
        refuse(p == null, NOT_FOUND);
        Comment c = new Comment();
        c.commentId = db.comments.stream().mapToInt(x -> x.commentId).max().orElse(0) + 1;
        c.postId = p.postId;
        c.userId = me;
        c.content = content;
        c.parentId = parent == null ? 0 : parent.commentId;
        c.altUserId = user(n(b, "altUserId")) != null ? n(b, "altUserId") : parent == null ? 0 : parent.userId;
        c.at = System.currentTimeMillis();
        c.time = StubData.format(c.at);
        c.readBy.add(me);
        db.comments.add(c);
        return map("code", OK, "commentId", c.commentId);
    }

    /** 帖子的弹幕：它的评论和回复，按时间先后 */
    private Map<String, Object> postTangmu(JsonObject b) {
        Post p = need(post(n(b, "postId")), NOT_FOUND);
        List<Comment> list = sorted(filter(db.comments, c -> c.postId == p.postId), Comparator.comparingLong(c -> c.at));
        return list("tangs", rows(list, 0, Integer.MAX_VALUE, this::danmu));
    }

    /** 消息：别人对我的帖子的评论和回复，新的在前，带已读状态 */
    private Map<String, Object> tanmuMsg(JsonObject b) {
        int me = n(b, "userId");
        List<Comment> list = sorted(filter(db.comments, c -> {
            Post p = post(c.postId);
            return p != null && p.userId == me && c.userId != me;
        }), latest());
        return list("msgs", rows(list, n(b, "start"), PAGE, c -> {
            Post p = post(c.postId);
            User u = user(c.userId);
            Album a = album(p.albumId);
            return map("commentId", c.commentId, "postId", c.postId, "headImg", u == null ? "" : u.headImg,
                    "nickName", u == null ? "" : u.nickName, "day", c.time,
                    "albumName", a == null ? "" : a.albumName, "postTitle", p.title, "commentContent", c.content,
                    "isRead", c.readBy.contains(me) ? "y" : "n");
        }));
    }

    private Map<String, Object> mdfUnread(JsonObject b) {
        Comment c = need(comment(n(b, "commentId")), NOT_FOUND);
        c.readBy.add(n(b, "userId"));
        return ok();
    }

    // ---------------------------------------------------------------- people

    /**
     * 找人：gender 1 全部，2 男，3 女；city 1 与我同城；leaveGroup 1 只要愿意离群的；nick 昵称片段；不含我自己。
     * 最近登录的在前。
     */
    private Map<String, Object> searchFriend(JsonObject b) {
        int me = n(b, "userId"), gender = n(b, "gender");
        User asker = user(me);
        String nick = s(b, "nick");
        List<User> list = filter(db.users, u -> u.userId != me
                && (gender == 2 ? "M".equals(u.gender) : gender != 3 || "F".equals(u.gender))
                && (n(b, "city") != 1 || asker != null && !nz(asker.city).isEmpty() && asker.city.equals(u.city))
                && (n(b, "leaveGroup") != 1 || "y".equals(u.isLeaveGroup))
                && (nick.isEmpty() || nz(u.nickName).contains(nick)));
        list.sort(Comparator.comparingLong((User u) -> -u.lastLoginTime));
        return list("users", rows(list, n(b, "start"), PAGE, this::userRow));
    }

    /** type 1 我关注的人，2 关注我的人 */
    private Map<String, Object> myFriendList(JsonObject b) {
        int me = n(b, "userId"), type = n(b, "type");
        List<User> list = filter(db.users, u -> type == 2 ? has(db.follows, u.userId, me)
                : has(db.follows, me, u.userId));
        return list("friends", rows(list, n(b, "start"), PAGE, u -> map("friendUserId", u.userId,
                "nickName", u.nickName, "headImg", u.headImg, "fans", count(db.follows, u.userId),
                "postTotal", postNum(u), "isBlack", "n")));
    }

    // ---------------------------------------------------------------- rows

    /** 帖子列表的一行（HomeEntity、HotPostEntity、AlbumSubPostEntity、FindPost、MyPostEntity 共用） */
    private Map<String, Object> postRow(Post p, int me) {
        User u = user(p.userId);
        return map("postId", p.postId, "headImg", u == null ? "" : u.headImg, "nickName", u == null ? "" : u.nickName,
                "title", p.title, "content", p.content, "postTime", p.time, "createTime", p.at,
                "likeNum", count(db.likes, p.postId), "likeStatus", has(db.likes, me, p.postId) ? "y" : "n",
                "commentNum", db.comments.stream().filter(c -> c.postId == p.postId).count(),
                "postImages", p.postImages);
    }

    private List<Object> postRows(List<Post> list, int start, int me) {
        return rows(list, start, PAGE, p -> postRow(p, me));
    }

    /** 用户列表的一行（FindEntity.HotUser） */
    private Map<String, Object> userRow(User u) {
        return map("hotUserId", u.userId, "friendUserId", u.userId, "nickName", u.nickName, "headImg", u.headImg,
                "careNum", count(db.follows, u.userId), "postNum", postNum(u));
    }

    private Map<String, Object> albumRow(Album a) {
        return map("albumId", a.albumId, "albumName", a.albumName, "albumPicUrl", a.albumPicUrl,
                "careNum", count(db.albumFollows, a.albumId), "postNum", postNum(a.albumId));
    }

    /** 评论（PostCommentEntity），顶层评论带 sonComments */
    private Map<String, Object> commentRow(Comment c) {
        User u = user(c.userId), alt = user(c.altUserId);
        List<Comment> sons = c.parentId != 0 ? List.of()
                : sorted(filter(db.comments, x -> x.parentId == c.commentId), Comparator.comparingLong(x -> x.at));
        return map("commentId", c.commentId, "commentUserId", c.userId, "nickName", u == null ? "" : u.nickName,
                "headImg", u == null ? "" : u.headImg, "altUserId", c.altUserId,
                "altUserNickName", alt == null ? "" : alt.nickName, "commentContent", c.content,
                "commentTime", c.time, "sonComments", rows(sons, 0, Integer.MAX_VALUE, this::commentRow));
    }

    /** 弹幕（TanmuBean）：评论内容、评论人头像、帖子 */
    private Map<String, Object> danmu(Comment c) {
        User u = user(c.userId);
        return map("content", c.content, "headImg", u == null ? "" : u.headImg, "postId", c.postId,
                "minTextSize", 14, "range", 1);
    }

    // ---------------------------------------------------------------- queries

    private User user(int id) {
        return first(db.users, u -> u.userId == id);
    }

    private Album album(int id) {
        return first(db.albums, a -> a.albumId == id);
    }

    private Post post(int id) {
        return first(db.posts, p -> p.postId == id);
    }

    private Comment comment(int id) {
        return first(db.comments, c -> c.commentId == id);
    }

    /** 请求里的 userid / userId，没有时是最后登录的用户 */
    private int asker(JsonObject b) {
        int id = n(b, "userid") > 0 ? n(b, "userid") : n(b, "userId");
        return id > 0 ? id : session;
    }

    /** 关系表（follows、albumFollows、likes）里有没有 [a, b] 这一对 */
    private static boolean has(List<int[]> pairs, int a, int b) {
        return pairs.stream().anyMatch(p -> p[0] == a && p[1] == b);
    }

    /** 关系表里第二项是 b 的对数：粉丝数、专辑的关注数、帖子的点赞数 */
    private static int count(List<int[]> pairs, int b) {
        return (int) pairs.stream().filter(p -> p[1] == b).count();
    }

    private int postNum(int albumId) {
        return (int) db.posts.stream().filter(p -> p.albumId == albumId).count();
    }

    private int postNum(User u) {
        return (int) db.posts.stream().filter(p -> p.userId == u.userId).count();
    }

    /** 活跃度：发帖数加评论数 */
    private long activity(User u) {
        return postNum(u) + db.comments.stream().filter(c -> c.userId == u.userId).count();
    }

    private long lastPost(Predicate<Post> which) {
        return db.posts.stream().filter(which).mapToLong(p -> p.at).max().orElse(0);
    }

    private static Comparator<Post> newest() {
        return Comparator.comparingLong((Post p) -> -p.at);
    }

    private static Comparator<Comment> latest() {
        return Comparator.comparingLong((Comment c) -> -c.at);
    }

    private Comparator<Post> byLikes() {
        return Comparator.comparingInt((Post p) -> -count(db.likes, p.postId)).thenComparing(newest());
    }

    // ---------------------------------------------------------------- helpers

    private static <T> T first(List<T> list, Predicate<T> which) {
        return list.stream().filter(which).findFirst().orElse(null);
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> which) {
        return list.stream().filter(which).collect(Collectors.toCollection(ArrayList::new));
    }

    private static <T> List<T> sorted(List<T> list, Comparator<T> order) {
        List<T> copy = new ArrayList<>(list);
        copy.sort(order);
        return copy;
    }

    /** 从第 start 条起取至多 size 条，逐条变成回答里的一行 */
    private static <T> List<Object> rows(List<T> list, int start, int size, Function<T, Object> row) {
        return list.stream().skip(Math.max(start, 0)).limit(size).map(row).collect(Collectors.toList());
    }

    /** 拒绝请求：api() 把它变成只带 code 的回答 */
    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    /** 值为 null 时以 code 拒绝 */
    private static <T> T need(T value, int code) {
        refuse(value == null, code);
        return value;
    }

    private static void refuse(boolean when, int code) {
        if (when) {
            throw new Refused(code);
        }
    }

    /** 按 键, 值, 键, 值 … 的顺序组成一个 JSON 对象 */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            r.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return r;
    }

    private static Map<String, Object> ok() {
        return map("code", OK);
    }

    private static Map<String, Object> err(int code) {
        return map("code", code);
    }

    private static Map<String, Object> list(String key, List<?> rows) {
        return map("code", OK, key, rows);
    }

    /** 请求值：字符串或数字都按字符串读，没有时为空串 */
    private static String s(JsonObject b, String key) {
        JsonElement e = b.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    /** 请求里的数字，"12"、12、12.0 都行，读不出为 0 */
    private static int n(JsonObject b, String key) {
        try {
            return (int) Double.parseDouble(s(b, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** 把请求里不为空的字段抄到对象的同名字段上；没传或为空的保留原值 */
    private static void copy(JsonObject b, Object to, String... keys) {
        for (String key : keys) {
            if (!s(b, key).isEmpty()) {
                try {
                    to.getClass().getDeclaredField(key).set(to, s(b, key));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    static String md5(String plain) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
