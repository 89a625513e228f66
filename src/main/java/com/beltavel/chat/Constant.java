/*
 * String keys shared by the chat screens: ids for special conversation list entries (new friends,
 * groups, chat rooms, robots), the account-removed signal, and message extension attribute names
 * for robot and call messages.
 */
package com.beltavel.chat;

public class Constant {
    // 账号在其他设备登陆
    public static final String ACCOUNT_REMOVED = "account_removed";
    // 新好友请求
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    // 群聊
    public static final String GROUP_USERNAME = "item_groups";
    // 聊天室
    public static final String CHAT_ROOM = "item_chatroom";
    // 机器人
    public static final String CHAT_ROBOT = "item_robots";

    // 消息扩展
    /**机器人消息类型**/
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    /**视频（语音）电话**/
    public final static String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public final static String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
