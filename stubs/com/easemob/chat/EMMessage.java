// Stand-in for the EaseMob chat SDK's EMMessage, text messages only: sender, receiver, text and time (ms).
package com.easemob.chat;

public class EMMessage {

    String from;
    String to;
    String text;
    long msgTime;

    EMMessage(String from, String to, String text, long msgTime) {
        this.from = from;
        this.to = to;
        this.text = text;
        this.msgTime = msgTime;
    }

    /**
     * 创建一条发给username的文字消息；发送人和时间由EMChatManager.sendMessage填写
     */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(null, username, content, 0);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
