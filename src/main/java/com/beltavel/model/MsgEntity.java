/*
 * Holds one reply notification: who replied, when, in which album and post, and what they wrote.
 * isRead is the only field with a setter, so an item can be marked read in place, and commentId
 * has no getter.
 */
package com.beltavel.model;

/**
 * 回复通知（tanmuMsg的msgs行）
 */
public class MsgEntity {

    public int commentId;
    public int postId;
    public String headImg;
    public String nickName;
    public String day;
    public String albumName;
    public String postTitle;
    public String commentContent;
    /** "y" 表示已读 */
    public String isRead;

    public int getPostId() {
        return postId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public String getDay() {
        return day;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getCommentContent() {
        return commentContent;
    }

    /**
     * This stores exactly the text it is given, and only "y" counts as read, so a caller marking
     * an item read must pass "y".
     */
    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
