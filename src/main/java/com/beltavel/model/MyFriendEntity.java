/*
 * Plain data holder for one friend row. Its fields are public and MyFriendAdapter reads them
 * directly, while the getters and setters give bean-style access to the same values.
 */
package com.beltavel.model;

public class MyFriendEntity {

    /**
     * Counts default to 0 when unset, and MyFriendAdapter then displays them as "0".
     */
    public int fans;
    public int postTotal;
    public int friendUserId;
    public String headImg;
    /**
     * Kept as a String rather than a boolean; nothing here interprets its value.
     */
    public String isBlack;
    public String nickName;

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getPostTotal() {
        return postTotal;
    }

    public void setPostTotal(int postTotal) {
        this.postTotal = postTotal;
    }

    public int getFriendUserId() {
        return friendUserId;
    }

    public void setFriendUserId(int friendUserId) {
        this.friendUserId = friendUserId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getIsBlack() {
        return isBlack;
    }

    public void setIsBlack(String isBlack) {
        this.isBlack = isBlack;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
