/*
 * Album detail data: the album's fields from AlbumEntity, whether the current user follows it, and
 * its posts, a list that starts empty rather than null.
 */
package com.beltavel.model;

import java.util.ArrayList;

/**
 * 专辑详情（albumDetail）：专辑资料、当前用户是否关注，以及专辑下的主题帖
 */
public class AlbumPostEntity extends FindEntity.AlbumEntity {

    /** "y" 表示已关注 */
    public String careStatus;
    public ArrayList<AlbumSubPostEntity> posts = new ArrayList<AlbumSubPostEntity>();

    public String getCareStatus() {
        return careStatus;
    }

    public void setCareStatus(String careStatus) {
        this.careStatus = careStatus;
    }

    public ArrayList<AlbumSubPostEntity> getPosts() {
        return posts;
    }

    /**
     * 专辑下的一个主题帖，字段与首页帖子相同
     */
    public static class AlbumSubPostEntity extends HomeEntity {
    }
}
