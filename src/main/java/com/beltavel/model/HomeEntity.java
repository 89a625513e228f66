/*
 * Holds one post row as parsed from a reply: author, title, text, time, like and comment counts,
 * and the list of small images. The fields are public and named like the reply's keys, so a JSON
 * mapper can fill them directly. The getters only read. Only likeNum and likeStatus have setters,
 * so a like can be recorded on the row in place.
 */
package com.beltavel.model;

import java.util.ArrayList;

/**
 * 首页主题帖（indexPosts、searchPost的posts行），也是热帖、专辑帖、发现好文的共同字段
 */
public class HomeEntity {

    public int postId;
    public String headImg;
    public String nickName;
    public String title;
    public String content;
    public String postTime;
    public int likeNum;
    /** "y" 表示已赞 */
    public String likeStatus;
    public int commentNum;
    /**
     * Starts as an empty list, so a reply that has no images leaves it empty rather than null.
     */
    public ArrayList<PostImage> postImages = new ArrayList<PostImage>();

    public int getPostId() {
        return postId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPostTime() {
        return postTime;
    }

    public int getLikeNum() {
        return likeNum;
    }

    /**
     * A caller that flips a like must update this count and likeStatus together, or the row shows
     * a count that does not match its state.
     */
    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public String getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(String likeStatus) {
        this.likeStatus = likeStatus;
    }

    public int getCommentNum() {
        return commentNum;
    }

    /**
     * Never null when the reply leaves the key out.
     */
    public ArrayList<PostImage> getPostImages() {
        return postImages;
    }

    /**
     * 帖子图片：小图的文件名或地址
     */
    public static class PostImage {

        /**
         * This may be a bare file name or a full address, so callers must check which one it is
         * before loading it.
         */
        public String smallImgUrl;

        public String getSmallImgUrl() {
            return smallImgUrl;
        }
    }
}
