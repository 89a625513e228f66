/*
 * Holds one floating comment with its text, avatar and post. A renderer picks the text size from
 * the lower bound and the fractional range.
 */
package com.beltavel.model;

/**
 * 一条弹幕：文字、头像、所属帖子，以及字号下限和浮动比例（字号在minTextSize到minTextSize*(1+range)之间）
 */
public class TanmuBean {

    public String content;
    public String headImg;
    public int postId;
    public float minTextSize;
    /**
     * This is a fraction of minTextSize: with minTextSize 14 and range 0.5, sizes fall between 14
     * and 21.
     */
    public float range;

    public String getContent() {
        return content;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getPostId() {
        return postId;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public float getRange() {
        return range;
    }
}
