/*
 * Adds to the home-post fields a creation time in milliseconds, a view count and one page of
 * comments for the detail view. Like the base image list, the comment list starts empty rather
 * than null.
 */
package com.beltavel.model;

import java.util.ArrayList;

/**
 * 帖子详情（postDetail）：帖子本身加浏览数、发帖时间(ms)和一页评论
 */
public class HomePostEntity extends HomeEntity {

    /** 发帖时间，毫秒 */
    public long create;
    public int viewNum;
    public ArrayList<PostCommentEntity> comments = new ArrayList<PostCommentEntity>();

    public long getCreate() {
        return create;
    }

    public int getViewNum() {
        return viewNum;
    }

    public ArrayList<PostCommentEntity> getComments() {
        return comments;
    }
}
