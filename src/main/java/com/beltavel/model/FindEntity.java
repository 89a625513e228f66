/*
 * Holds the discovery page data as three lists, each starting empty. FindPost adds a creation time
 * to the home post fields. HotUser and AlbumEntity are row types that other user and album lists
 * reuse, and AlbumEntity is also the base of AlbumPostEntity. Among the album fields, only careNum
 * has a setter.
 */
package com.beltavel.model;

import java.util.ArrayList;

/**
 * 发现页（find）：精华帖、推荐用户和热门专辑三组列表
 */
public class FindEntity {

    public ArrayList<FindPost> posts = new ArrayList<FindPost>();
    public ArrayList<HotUser> hotUsers = new ArrayList<HotUser>();
    public ArrayList<AlbumEntity> album = new ArrayList<AlbumEntity>();

    public ArrayList<FindPost> getPosts() {
        return posts;
    }

    public ArrayList<HotUser> getHotUsers() {
        return hotUsers;
    }

    public ArrayList<AlbumEntity> getAlbum() {
        return album;
    }

    /**
     * 精华帖：首页帖子的字段，时间用createTime(ms)
     */
    public static class FindPost extends HomeEntity {

        public long createTime;

        public long getCreateTime() {
            return createTime;
        }
    }

    /**
     * 推荐用户，也是找朋友、热门用户列表的行
     */
    public static class HotUser {

        public int hotUserId;
        public int friendUserId;
        public String nickName;
        public String headImg;
        /** 关注数 */
        public int careNum;
        public int postNum;

        public int getHotUserId() {
            return hotUserId;
        }

        public int getFriendUserId() {
            return friendUserId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public int getCareNum() {
            return careNum;
        }

        public int getPostNum() {
            return postNum;
        }
    }

    /**
     * 专辑：热门、搜索和关注的专辑列表的行
     */
    public static class AlbumEntity {

        public int albumId;
        public String albumName;
        public String albumPicUrl;
        /** 关注数 */
        public int careNum;
        public int postNum;

        public int getAlbumId() {
            return albumId;
        }

        public String getAlbumName() {
            return albumName;
        }

        public String getAlbumPicUrl() {
            return albumPicUrl;
        }

        public int getCareNum() {
            return careNum;
        }

        /**
         * The only setter in these row types, so a loaded album's follow count can be changed in
         * place, for example from 10 to 11.
         */
        public void setCareNum(int careNum) {
            this.careNum = careNum;
        }

        public int getPostNum() {
            return postNum;
        }
    }
}
