/*
 * Runs a one-to-one text chat with the user named in the userId extra and refuses any other chat
 * type. Messages come from the chat SDK's local conversation: refresh copies all of them into the
 * adapter's list, redraws, and jumps to the last one. It runs on resume and after each send. send
 * rejects blank input, opens the login screen when no chat user is signed in, and otherwise sends
 * a text message to the peer. Nicknames come from the app's local DbUser cache through static
 * helpers, which the chat history list also uses.
 */
package com.beltavel.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavel.App;
import com.beltavel.R;
import com.beltavel.activity.LoginActivity;
import com.beltavel.adapter.CommonAdapter;
import com.beltavel.base.db.DbUser;
import com.beltavel.date.utils.DateUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 单聊界面：标题为对方昵称，列表为与对方的文字消息，底部输入框和发送按钮。
 * extras: "userId" 对方的用户名，"chatType" 1 为单聊
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends Activity {
    /**
     * The only chatType value accepted; a missing extra defaults to it, so callers may leave it
     * out.
     */
    public static final int CHATTYPE_SINGLE = 1;

    @ViewInject(R.id.tv_chat_title)
    private TextView tv_title;
    @ViewInject(R.id.lv_chat)
    private ListView listView;
    @ViewInject(R.id.edt_chat_input)
    private EditText edt_input;

    private String toChatUsername;
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Any other chat type closes the screen before the title and list are set up.
        if (getIntent().getIntExtra("chatType", CHATTYPE_SINGLE) != CHATTYPE_SINGLE) {
            Toast.makeText(this, "暂不支持群聊", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        toChatUsername = getIntent().getStringExtra("userId");
        tv_title.setText(getNick(toChatUsername));
        adapter = new MessageAdapter(this, messages);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading each time the screen returns shows messages that arrived while it was away.
        if (adapter != null)
            refresh();
    }

    /**
     * 本地用户资料中的DbUser，没有时为null
     */
    public static DbUser findDbUser(String userId) {
        // App.getDbUsers never returns null, so this returns null only when the id is missing from
        // the cache.
        return App.getInstance().getDbUsers().get(userId);
    }

    /**
     * 昵称，没有时为用户id
     */
    public static String getNick(String userId) {
        DbUser user = findDbUser(userId);
        // Example: a cached user with an empty nickname, or an unknown id, both show the id
        // itself.
        return user != null && StringUtils.isNotEmpty(user.getNickName()) ? user.getNickName() : userId;
    }

    @OnClick({ R.id.btn_chat_back, R.id.btn_chat_send })
    public void onViewClick(View v) {
        switch (v.getId()) {
        case R.id.btn_chat_back:
            finish();
            break;
        case R.id.btn_chat_send:
            send();
            break;
        default:
            break;
        }
    }

    private void send() {
        String text = edt_input.getText().toString();
        // isBlank also rejects text made only of whitespace, such as three spaces.
        if (StringUtils.isBlank(text)) {
            Toast.makeText(this, "不能发送空消息", Toast.LENGTH_SHORT).show();
            return;
        }
        // 聊天未登录时先登录
        if (EMChatManager.getInstance().getCurrentUser() == null) {
            // The typed text stays in the input box, so the user can send it after logging in.
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, toChatUsername));
        edt_input.setText("");
        refresh();
    }

    private void refresh() {
        messages.clear();
        // The list is rebuilt as a whole, not appended to, so it always mirrors the messages
        // stored for the conversation.
        messages.addAll(EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages());
        adapter.notifyDataSetChanged();
        // Scrolls to the newest message, which is last in the list.
        listView.setSelection(messages.size() - 1);
    }

    /**
     * 消息行：文字，下面是发送人和时间
     */
    private static class MessageAdapter extends CommonAdapter {

        public MessageAdapter(Context context, List<?> mData) {
            super(context, mData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Uses the platform two-line row: text1 holds the message body and text2 the
                // sender and time.
                convertView = mInflater.inflate(android.R.layout.simple_list_item_2, null);
            }
            EMMessage message = (EMMessage) getItem(position);
            // The signed-in user's own messages are labelled "我" (me); other messages show the
            // peer's nickname.
            String from = message.getFrom().equals(EMChatManager.getInstance().getCurrentUser()) ? "我"
                    : getNick(message.getFrom());
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(message.getText());
            ((TextView) convertView.findViewById(android.R.id.text2))
                    .setText(from + "  " + DateUtil.getTime1(message.getMsgTime()));
            return convertView;
        }
    }
}
