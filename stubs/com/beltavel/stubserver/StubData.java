/*
 * Stand-in for the app server's database: the in-memory rows StubServer works on. They are read
 * from the seed file (stubs/seed.json) at start and changed only by the server's calls.
 */
package com.beltavel.stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StubData {
    /** 日期格式，帖子、评论和消息的时间都按它显示 */
    static final String DATE = "yyyy-MM-dd HH:mm";

    static final class User {
        int userId;
        String account, password = "", email = "", phone = "", souce = "";
        String headImg = "", nickName = "", label = "", gender = "", age = "", star = "";
        String province = "", city = "", professional = "", isLeaveGroup = "n", hobby = "";
        String content = "", userSign = "", registerTime = "";
        int emotion;
        long lastLoginTime;
    }

    static final class Album {
        int albumId;
        String albumName, albumPicUrl = "";
    }

    static final class Image {
        String smallImgUrl, bigImgUrl;
    }

    static final class Post {
        int postId, albumId, userId, viewNum;
        String title = "", content = "", time;
        List<Image> postImages = new ArrayList<>();
        transient long at;
    }

    /** 评论；parentId 不为 0 时是该评论下的回复，altUserId 是被回复的人 */
    static final class Comment {
        int commentId, postId, userId, parentId, altUserId;
        String content = "", time;
        Set<Integer> readBy = new HashSet<>();
        transient long at;
    }

    /** 种子文件的结构，也是运行中的全部数据 */
    static final class Db {
        String version, url;
        List<User> users = new ArrayList<>();
        List<Album> albums = new ArrayList<>();
        List<Post> posts = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        /** [关注者, 被关注者] */
        List<int[]> follows = new ArrayList<>();
        /** [用户, 专辑] */
        List<int[]> albumFollows = new ArrayList<>();
        /** [用户, 帖子] */
        List<int[]> likes = new ArrayList<>();
        /** 举报：userid, postid, complain */
        List<Map<String, Object>> complaints = new ArrayList<>();
        /** 图片存储的初始内容：key -> base64 */
        Map<String, String> images = new LinkedHashMap<>();
    }

    private StubData() {
    }

    /** 读取种子文件，把时间字符串换算成毫秒 */
    static Db load(Path seed) throws IOException {
        Db db = new Gson().fromJson(Files.readString(seed, StandardCharsets.UTF_8), Db.class);
        for (Post p : db.posts) {
            p.at = parse(p.time);
        }
        for (Comment c : db.comments) {
            c.at = parse(c.time);
        }
        return db;
    }

    static long parse(String time) {
        try {
            return new SimpleDateFormat(DATE).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }

    static String format(long ms) {
        return new SimpleDateFormat(DATE).format(ms);
    }
}
