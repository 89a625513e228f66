package com.beltavel.model;

/**
 * 热门帖子（hotPosts的posts行），字段与首页帖子相同
 */
public class HotPostEntity extends HomeEntity {
}
