package com.beltavel.model;

/**
 * 关注的人的动态（friendActvie的actives行）。FoucsUserAdapter把每行当作FindEntity.HotUser显示，
 * 所以字段与推荐用户相同
 */
public class FoucsUserEntity extends FindEntity.HotUser {
}
