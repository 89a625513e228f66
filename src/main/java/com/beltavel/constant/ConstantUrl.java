/*
 * Builds the server endpoint URLs the app calls by appending an endpoint name to one base address.
 * The base and the two image host prefixes come from JVM system properties, falling back to fixed
 * defaults when a property is absent. Every endpoint string is computed once, when the class is
 * first initialized.
 */
package com.beltavel.constant;

/**
 * Holds only static fields; nothing in it depends on instance state.
 */
public class ConstantUrl {
    /**
     * BASE_URL ends with a slash, so each endpoint below is the base followed directly by its
     * name; with the default base, LOGIN becomes .../appserver/api/v1/login. Because getProperty
     * is not a compile-time constant, none of these fields are inlined into callers. They are
     * evaluated during class initialization, so setting beltavel.server after this class has
     * loaded changes none of them.
     */
    private static final String BASE_URL = System.getProperty("beltavel.server", "http://203.0.113.10:8080/appserver/api/v1/");

    /**
     * 获取图片路径
     */
    public static final String OOS_IMAGE = System.getProperty("beltavel.oss", "http://oss.media-host.example/");
    /**
     * The image prefixes are read from their own properties, independent of the API base, and are
     * not joined to any endpoint here. Their defaults end with a slash, so a relative image path
     * can be appended directly. Like the base, they are fixed once the class has loaded.
     */
    public static final String OOS_SCYPE_IMAGE = System.getProperty("beltavel.img", "http://img.media-host.example/");
    /**
     * APP版本更新
     */
    public static final String APPUPDATE = BASE_URL + "appUpdate";
    /**
     * 第三方登录
     */

    public static final String AUTHLOGIN = BASE_URL + "authlogin";
    /**
     * 获取所有专辑
     */
    public static final String FIND = BASE_URL + "find";


    /**
     * 获取发现页弹幕
     */
    public static final String INDEXTANMU = BASE_URL + "indexTangmu";
    /**
     * 获取专辑详情
     */
    public static final String ALBUMDETAIL = BASE_URL + "albumDetail";
    /**
     * 注册
     */
    public static final String REGISTER = BASE_URL + "register";

    /**
     * 登录
     */
    public static final String LOGIN = BASE_URL + "login";
    /**
     * 举报帖子
     */
    public static final String COMLAINPOST = BASE_URL + "complainPost";

    /**
     * 搜索专辑
     */
    public static final String SEARHALBUM = BASE_URL + "searchAlbum";
    /**
     * 首页帖子
     */
    public static final String INDEXPOSTS = BASE_URL + "indexPosts";
    /**
     * 获取关注专辑
     */
    public static final String CAREALBUM = BASE_URL + "careAlbum";
    /**
     * 获取所有人对该吧动态
     */
    public static final String AIBUMACTIVE = BASE_URL + "albumActvie";

    /**
     * 弹幕消息
     */
    public static final String TANMUMSG = BASE_URL + "tanmuMsg";
    /**
     * 评论帖子
     */
    public static final String POSTCOMMENT = BASE_URL + "postComment";
    /**
     * 回复评论
     */
    public static final String REPLYCOMMENT = BASE_URL + "replyComment";
    /**
     * 点赞帖子
     */
    public static final String LIKEPOSTS = BASE_URL + "likePost";
    /**
     * 获取热门贴吧
     */
    public static final String HOTALBUMS = BASE_URL + "hotAlbums";
    /**
     * 发表帖子
     */
    public static final String NEWPOST = BASE_URL + "newPost";

    /**
     * 获取用户信息
     */
    public static final String USERINFO = BASE_URL + "userInfo";
    /**
     * 获取用户发表的帖子
     */
    public static final String MYPOSTS = BASE_URL + "myPosts";
    /**
     * 回复过的帖子
     */
    public static final String MYCOMMEWNTPOSTS = BASE_URL + "myCommentPosts";
    /**
     * 关注的，粉丝信息
     */
    public static final String SIMPLEUSERINFO = BASE_URL + "simpleUserInfo";
    /**
     * 浏览帖子
     */
    public static final String VIEWPOST = BASE_URL + "viewPost";
    /**
     * 帖子详情
     */
    public static final String POSTDETAIL = BASE_URL + "postDetail";

    /**
     * 帖子弹幕
     */
    public static final String POSTTANGMU = BASE_URL + "postTangmu";
    /**
     * 获取热门帖子
     */
    public static final String HOTPOSTS = BASE_URL + "hotPosts";
    /**
     * 获取热门用户
     */
    public static final String HOTUSERS = BASE_URL + "hotUsers";
    /**
     * 删除帖子
     */
    public static final String DELPOST = BASE_URL + "delPost";
    /**
     * 未读提醒信息
     */
    public static final String UNREAD = BASE_URL + "unread";

    /**
     * 退出登录
     */
    public static final String LOGOUT = BASE_URL + "logout";

    /**
     * 修改用户信息
     */
    public static final String SAVEUSERINFO = BASE_URL + "saveUserInfo";
    /**
     * 搜索好友
     */
    public static final String SEARCHFRIEND = BASE_URL + "searchFriend";
    /**
     * 修改登录帐号
     */
    public static final String SAVEACCOUNT = BASE_URL + "saveAccount";
    /**
     * 修改未读状态
     */
    public static final String MDFUNREAD = BASE_URL + "mdfUnread";
    /**
     * 修改用户签名
     */
    public static final String SAVEUSERSIGN = BASE_URL + "saveUserSign";
    /**
     * 搜索帖子
     */
    public static final String SEARCHPOST = BASE_URL + "searchPost";
    /**
     * 好友动态
     */
    public static final String FRIENDACTIVE = BASE_URL + "friendActvie";
    /**
     * 更新在线状态
     */
    public static final String UPDATEONLINE = BASE_URL + "updateOnline";
    /**
     * 关注和粉丝列表
     */
    public static final String MYFRIENDLIST = BASE_URL + "myFriendList";

}
