// Stand-in for the EaseMob chat SDK's EMChatManager. There is no chat server: login accepts any non-empty user
// name, and a sent text message is stored in the conversation with the person it was sent to. Messages live in a
// SQLite table on the device, one set per logged-in user, and the logged-in user is remembered, so both survive a
// restart. App must call init(Context) first.
package com.easemob.chat;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Everything here stays on the device, where the EaseMob SDK would talk to its chat server: the
 * conversation map is cached lazily, dropped by init, login and logout, and rebuilt from the
 * logged-in user's rows on next access.
 */
public class EMChatManager {

    /** login: empty user name */
    public static final int ERROR_INVALID_USER_NAME = 101;
    /** downloadFile: the connection or the local file failed */
    public static final int ERROR_FILE_DOWNLOAD = 602;

    private static final String TABLE = "message";
    private static final String KEY_USER = "current_user";
    private static final EMChatManager instance = new EMChatManager();

    private SQLiteDatabase db;
    private SharedPreferences prefs;
    private String currentUser;
    /** null until loaded for the current user */
    private Map<String, EMConversation> conversations;

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * 初始化：打开本地消息库，恢复上次登录的用户
     */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        db = app.openOrCreateDatabase("easemob_chat.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, "
                + "peer TEXT, msg_from TEXT, msg_to TEXT, body TEXT, msg_time INTEGER)");
        prefs = app.getSharedPreferences("easemob_chat", Context.MODE_PRIVATE);
        currentUser = prefs.getString(KEY_USER, null);
        conversations = null;
    }

    /**
     * 登录：在后台线程完成，用户名为空时onError
     */
    public void login(final String username, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The password argument is never read, so any password succeeds, unlike the SDK's
                // server login, which rejects a wrong one.
                if (TextUtils.isEmpty(username)) {
                    callback.onError(ERROR_INVALID_USER_NAME, "用户名不能为空");
                    return;
                }
                synchronized (EMChatManager.this) {
                    currentUser = username;
                    conversations = null;
                    prefs.edit().putString(KEY_USER, username).commit();
                }
                callback.onSuccess();
            }
        }).start();
    }

    public synchronized void logout() {
        currentUser = null;
        conversations = null;
        prefs.edit().remove(KEY_USER).commit();
    }

    /** 当前登录的用户名，未登录时为null */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** 保存当前用户的昵称，未登录时返回false */
    public synchronized boolean updateCurrentUserNick(String nick) {
        if (currentUser == null) {
            return false;
        }
        // The nickname is only kept in local preferences under the user's name, whereas the SDK's
        // updateCurrentUserNick sends it to the chat server.
        prefs.edit().putString("nick_" + currentUser, nick).commit();
        return true;
    }

    /**
     * 从本地数据库读出当前用户的全部会话
     */
    public synchronized void loadAllConversations() {
        conversations = new HashMap<String, EMConversation>();
        if (currentUser == null) {
            return;
        }
        Cursor cursor = db.query(TABLE,
                new String[] { "peer", "msg_from", "msg_to", "body", "msg_time" }, "owner = ?",
                new String[] { currentUser }, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                getConversation(cursor.getString(0)).append(new EMMessage(cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getLong(4)));
            }
        } finally {
            cursor.close();
        }
    }

    /** 所有会话（含没有消息的），key为对方用户名 */
    public synchronized Map<String, EMConversation> getAllConversations() {
        if (conversations == null) {
            loadAllConversations();
        }
        return new HashMap<String, EMConversation>(conversations);
    }

    /** 与username的会话，没有时新建一个 */
    public synchronized EMConversation getConversation(String username) {
        if (conversations == null) {
            loadAllConversations();
        }
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /**
     * 以当前用户的身份发送文字消息：存入与接收人的会话
     * @throws IllegalStateException 未登录时
     */
    public void sendMessage(EMMessage message) {
        getConversation(message.getTo()).addMessage(message);
    }

    /** 存入一条消息，未填的发送人和时间取当前用户和当前时间 */
    synchronized void saveMessage(String peer, EMMessage message) {
        if (currentUser == null) {
            throw new IllegalStateException("not logged in");
        }
        if (message.from == null) {
            message.from = currentUser;
        }
        if (message.msgTime == 0) {
            message.msgTime = System.currentTimeMillis();
        }
        ContentValues values = new ContentValues();
        values.put("owner", currentUser);
        values.put("peer", peer);
        values.put("msg_from", message.from);
        values.put("msg_to", message.to);
        values.put("body", message.text);
        values.put("msg_time", message.msgTime);
        db.insert(TABLE, null, values);
    }

    /**
     * 下载文件：后台线程，带上headers，写到localPath，回调进度（百分比）；
     * 非2xx的回复以状态码、其他失败以ERROR_FILE_DOWNLOAD回调onError
     */
    public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
            final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    code = download(remoteUrl, localPath, headers, callback);
                } catch (Exception e) {
                    callback.onError(ERROR_FILE_DOWNLOAD, String.valueOf(e));
                    return;
                }
                if (code / 100 == 2) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, "HTTP " + code);
                }
            }
        }).start();
    }

    /** returns the HTTP status; the body is written only on a 2xx reply */
    private static int download(String remoteUrl, String localPath, Map<String, String> headers,
            EMCallBack callback) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
        try {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                return code;
            }
            long total = conn.getContentLengthLong();
            File file = new File(localPath);
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // 长度未知时先报0，完成时报100
                    callback.onProgress(total > 0 ? (int) (done * 100 / total) : 0, "");
                }
            }
            callback.onProgress(100, "");
            return code;
        } finally {
            conn.disconnect();
        }
    }
}
