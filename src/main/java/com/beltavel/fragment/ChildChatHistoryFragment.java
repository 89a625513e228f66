/*
 * Lists the local chat conversations that have at least one message, newest first, and opens
 * ChatActivity for the one tapped. The list is rebuilt from the chat SDK on resume and whenever
 * the fragment is shown again, but only while it is visible. The adapter shares the conversations
 * list by reference, so refresh edits that list and then only notifies the adapter. Each row shows
 * the peer's avatar and nickname from the local DbUser cache, plus the last message text and its
 * time.
 */
package com.beltavel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.R;
import com.beltavel.adapter.CommonAdapter;
import com.beltavel.base.db.DbUser;
import com.beltavel.chat.activity.ChatActivity;
import com.beltavel.date.utils.DateUtil;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 聊天记录：本地的会话列表，最近的在前；点击进入聊天
 */
public class ChildChatHistoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.lv_chat_history)
    private ListView mListView;
    @ViewInject(R.id.tv_chat_history_empty)
    private TextView tv_empty;

    private List<EMConversation> conversations = new ArrayList<EMConversation>();
    private HistoryAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_history, null);
        ViewUtils.inject(this, view);
        adapter = new HistoryAdapter(getActivity(), conversations);
        mListView.setAdapter(adapter);
        // The empty view takes the list's place whenever refresh leaves no conversations.
        mListView.setEmptyView(tv_empty);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment hidden as a tab still gets onResume along with its activity, so it skips the
        // reload until it is shown.
        if (!isHidden())
            refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching tabs hides and shows fragments without resuming them, so this path reloads
        // when the tab comes back.
        if (!hidden)
            refresh();
    }

    /**
     * 重新读取会话；界面还没创建时不做事
     */
    public void refresh() {
        // adapter is created in onCreateView, so any call before the view exists returns here
        // without touching the list.
        if (adapter == null) {
            return;
        }
        conversations.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // Skipping conversations that have no messages also guarantees getLastMessage is
            // non-null for the sort and for each row.
            if (conversation.getLastMessage() != null) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {
                // Putting rhs first sorts newest first: last messages at times 200 and 100 put the
                // 200 conversation on top.
                return Long.compare(rhs.getLastMessage().getMsgTime(), lhs.getLastMessage().getMsgTime());
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // position indexes the same list the adapter shows, which stays in step because refresh
        // notifies after every rebuild.
        intent.putExtra("userId", conversations.get(position).getUserName());
        // Sets the single-chat type that ChatActivity requires.
        intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
        startActivity(intent);
    }

    /**
     * 会话行：对方头像、昵称，最后一条消息和时间
     */
    private static class HistoryAdapter extends CommonAdapter {

        public HistoryAdapter(Context context, List<?> mData) {
            super(context, mData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_chat_history, null);
                viewHolder = new ViewHolder();
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            EMConversation conversation = (EMConversation) getItem(position);
            DbUser user = ChatActivity.findDbUser(conversation.getUserName());
            // When the peer is not in the local cache, the avatar passed to the helper is null.
            ImageLoaderHelper.loadAvatarImage(user == null ? null : user.getAvatar(), viewHolder.avatar,
                    "@80w_80h.jpg");
            viewHolder.tv_name.setText(ChatActivity.getNick(conversation.getUserName()));
            EMMessage last = conversation.getLastMessage();
            // Non-null because refresh keeps only conversations that have a last message.
            viewHolder.tv_message.setText(last.getText());
            viewHolder.tv_time.setText(DateUtil.getTime1(last.getMsgTime()));
            return convertView;
        }
    }

    /**
     * ViewUtils.inject fills these fields from the row layout once per inflated row; reused rows
     * get their holder back from the tag.
     */
    static class ViewHolder {
        @ViewInject(R.id.iv_chat_history_avatar)
        private ImageView avatar;
        @ViewInject(R.id.tv_chat_history_name)
        private TextView tv_name;
        @ViewInject(R.id.tv_chat_history_message)
        private TextView tv_message;
        @ViewInject(R.id.tv_chat_history_time)
        private TextView tv_time;
    }
}
