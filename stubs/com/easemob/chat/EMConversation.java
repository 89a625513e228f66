// Stand-in for the EaseMob chat SDK's EMConversation: the messages exchanged with one person, oldest first.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String username;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String username) {
        this.username = username;
    }

    /** 对方的用户名 */
    public String getUserName() {
        return username;
    }

    /** 所有消息的副本，旧的在前 */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    /** 最后一条消息，没有时为null */
    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** 加入一条消息并存入本地数据库 */
    public void addMessage(EMMessage message) {
        EMChatManager.getInstance().saveMessage(username, message);
        append(message);
    }

    synchronized void append(EMMessage message) {
        messages.add(message);
    }
}
