package com.beltavel.model;

/**
 * 我的帖子、我回复过的帖子（myPosts、myCommentPosts的posts行）
 */
public class MyPostEntity {

    public int postId;
    public String title;
    public int likeNum;
    public int commentNum;

    /**
     * The id is the only link back to the full post, so opening the details must start from this
     * value.
     */
    public int getPostId() {
        return postId;
    }

    public String getTitle() {
        return title;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }
}
