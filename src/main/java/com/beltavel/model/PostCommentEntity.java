/*
 * Holds one comment on a post with its author, the user it answers and its text and time.
 * sonComments uses this same type, so replies form a tree that is walked recursively.
 */
package com.beltavel.model;

import java.util.ArrayList;

/**
 * 帖子的一条评论，sonComments是它下面的回复
 */
public class PostCommentEntity {

    public int commentId;
    public int commentUserId;
    public String nickName;
    public String headImg;
    /** 被回复的用户 */
    public int altUserId;
    public String altUserNickName;
    public String commentContent;
    public String commentTime;
    /**
     * Starts empty, so a comment without replies gives an empty list rather than null, and each
     * reply can hold its own sonComments.
     */
    public ArrayList<PostCommentEntity> sonComments = new ArrayList<PostCommentEntity>();

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public ArrayList<PostCommentEntity> getSonComments() {
        return sonComments;
    }
}
