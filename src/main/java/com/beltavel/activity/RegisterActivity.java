/*
 * Registers an account and then signs the new user straight in. A button click validates the form
 * and posts a register request tagged 0. A success reply to it triggers a login post tagged 1,
 * which reuses the account and password kept in fields. A success reply to that stores the user in
 * LoginUtils and logs in to the chat server, and onSuccess tells the two replies apart by that
 * call tag. Chat login loads groups and conversations and seeds two fixed contact entries; on
 * success it opens MainActivity and finishes with RESULT_OK.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beltavel.App;
import com.beltavel.AppInfoUtils;
import com.beltavel.AppManager;
import com.beltavel.MainActivity;
import com.beltavel.R;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.chat.db.UserDao;
import com.beltavel.chat.domain.User;
import com.beltavel.model.LoginInfo;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.utils.CommonTools;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 注册
 * 
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivtiy {

    /**
     * Form inputs bound by ViewUtils.inject in onCreate; they are null until that call has run.
     */
    @ViewInject(R.id.edt_account)
    private EditText edt_account;

    @ViewInject(R.id.edt_pass_1)
    private EditText edt_pass_1;

    @ViewInject(R.id.edt_pass_2)
    private EditText edt_pass_2;

    @ViewInject(R.id.edt_mail)
    private EditText edt_mail;

    /**
     * Trimmed form values captured by register(). They are kept as fields because login() reads
     * account and pass_1 later, when the register reply arrives.
     */
    private String account;
    private String pass_1;
    private String pass_2;
    private String mail;

    /**
     * Guards both chat callbacks, which return at once unless it is true; loginChat sets it to
     * true just before showing pd.
     */
    private boolean progressShow;
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        AppManager.addActivity(this);

        // Built once here but shown only in loginChat, so the register and HTTP login steps run
        // with no progress dialog. Because it is not cancelable, the back key cannot dismiss it
        // during chat login.
        pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        pd.setMessage(getResources().getString(R.string.Is_landing));
        pd.setCancelable(false);
    }

    @Override
    public void onSuccess(final int respondCode, String json, int call) {
        super.onSuccess(respondCode, json, call);
        LogUtils.i(json);

        // A reply with an empty body or a code other than Constant.SUCCESS_CODE is dropped with no
        // message, so a failed register or login leaves the form as it was.
        if (StringUtils.isNotEmpty(json)) {
            if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
                switch (call) {
                    // Tag 0 is the register reply; the new account is logged in at once with the
                    // credentials still held in the fields.
                    case 0:
                        login();

                        break;

                    case 1:
                        // Tag 1 is the login reply. The user id, account and last login time go
                        // into LoginUtils before chat login, and both chat failure paths clear
                        // them again.
                        LoginInfo info = GsonUtils.getInstance().fromJson(json,
                                LoginInfo.class);

                        LoginUtils.getInstance()
                                .setUser_id(info.getUserId());
                        LoginUtils.getInstance()
                                .setAccount(info.getAccount());
                        LoginUtils.getInstance().setLastTime(
                                info.getLastLoginTime());

                        // The chat user name is the numeric user id as text (id 42 gives "42").
                        // The password is a fixed literal, not the one the user typed.
                        loginChat(String.valueOf(info.getUserId()),
                                "123456");
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sends the same device fields as register() without email, and the password goes through
     * AppInfoUtils.md5 rather than as typed. The reply is handled in onSuccess under tag 1.
     */
    private void login() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("osType", "android");
        params.put("deviceId", AppInfoUtils.getInstance().getDeviceId(getApplicationContext()));
        params.put("mac", AppInfoUtils.getInstance().getMAC(getApplicationContext()));
        params.put("osId", AppInfoUtils.getInstance().getAndroid_ID(getApplicationContext()));
        params.put("imsi", AppInfoUtils.getInstance().getDeviceId(getApplicationContext()));
        params.put("device", AppInfoUtils.getInstance().getDeviceName());
        params.put("appChannel", "androidmarket");
        params.put("appVersion", AppInfoUtils.getInstance().getAppVersionName(getApplicationContext()));
        params.put("account", account);
        params.put("password", AppInfoUtils.md5(pass_1));
        JSONObject jsonObject = new JSONObject(params);
        HttpPostUitls.getInstance().post(ConstantUrl.LOGIN, jsonObject.toString(), this, 1);
    }

    /**
     * 注册
     * 
     * @param view
     */
    @OnClick({ R.id.btn_1, R.id.btn_2 })
    public void onViewClick(View view) {
        // btn_1 runs validation and registration; btn_2 only closes the screen.
        switch (view.getId()) {
            case R.id.btn_1:
                register();

                break;
            case R.id.btn_2:
                finish();

                break;

            default:
                break;
        }
    }

    private void register() {
        // Because of the trimming, leading or trailing spaces never count toward the length check
        // or form part of the password.
        account = edt_account.getText().toString().trim();
        pass_1 = edt_pass_1.getText().toString().trim();
        pass_2 = edt_pass_2.getText().toString().trim();
        mail = edt_mail.getText().toString().trim();

        // Checks run in order and stop at the first failure with a toast. The account must be
        // present and at least 6 characters long ("abcde" fails, "abcdef" passes). Both passwords
        // must be present and equal, and the email must be accepted by CommonTools.isEmail. Only
        // when all pass is the request sent.
        if (StringUtils.isEmpty(account)) {
            Toast.makeText(this, "请求输入用户名", Toast.LENGTH_SHORT).show();
        } else if (account.length() < 6) {
            Toast.makeText(this, "输入的用户名过短", Toast.LENGTH_SHORT).show();

        } else {
            if (StringUtils.isEmpty(pass_1) || StringUtils.isEmpty(pass_2)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                if (!pass_1.equals(pass_2)) {
                    Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    if (!CommonTools.isEmail(mail)) {
                        Toast.makeText(this, "请输入正确的Email", Toast.LENGTH_SHORT).show();

                    } else {
                        // Same payload as login() plus email, posted with tag 0 so that onSuccess
                        // chains into login().
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("osType", "android");
                        params.put("deviceId", AppInfoUtils.getInstance().getDeviceId(getApplicationContext()));
                        params.put("mac", AppInfoUtils.getInstance().getMAC(getApplicationContext()));
                        params.put("osId", AppInfoUtils.getInstance().getAndroid_ID(getApplicationContext()));
                        params.put("imsi", AppInfoUtils.getInstance().getDeviceId(getApplicationContext()));
                        params.put("device", AppInfoUtils.getInstance().getDeviceName());
                        params.put("appChannel", "androidmarket");
                        params.put("appVersion", AppInfoUtils.getInstance().getAppVersionName(getApplicationContext()));
                        params.put("account", account);
                        params.put("password", AppInfoUtils.md5(pass_1));
                        params.put("email", mail);

                        JSONObject object = new JSONObject(params);
                        HttpPostUitls.getInstance().post(ConstantUrl.REGISTER, object.toString(),
                                this, 0);
                    }
                }
            }
        }
    }

    /**
     * Shows pd, then hands the credentials to the chat SDK. The callback below either opens
     * MainActivity or undoes the login.
     */
    private void loginChat(final String currentUsername, final String currentPassword) {
        progressShow = true;
        pd.show();
        // 调用sdk登陆方法登陆聊天服务器
        EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
                if (!progressShow) {
                    return;
                }
                // 登陆成功，保存用户名密码
                App.getInstance().setUserName(currentUsername);
                App.getInstance().setPassword(currentPassword);

                // Any exception while loading groups or conversations, or while seeding contacts,
                // aborts entry. The UI-thread block dismisses pd, logs out of chat with no
                // callback, clears LoginUtils and shows a failure toast, and the return keeps
                // MainActivity from opening.
                try {
                    // ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    // 处理好友和群组
                    initializeContacts();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 取好友或者群聊失败，不让进入主页面
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            App.getInstance().logout(null);
                            LoginUtils.getInstance().clear();

                            Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                    return;
                }
                // 更新当前用户的nickname
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(App.currentUserNick.trim());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                // Dismisses only while the activity is not finishing and the dialog is showing.
                if (!RegisterActivity.this.isFinishing() && pd.isShowing()) {
                    pd.dismiss();
                }
                // 进入主页面
                startActivity(new Intent(RegisterActivity.this, MainActivity.class));

                // RESULT_OK tells the caller that registration ended signed in, and then this
                // screen closes behind MainActivity.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(final int code, final String message) {
                // On chat failure LoginUtils is cleared, so the data stored from the tag 1 reply
                // does not remain. The SDK's message is appended to the toast text.
                if (!progressShow) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        LoginUtils.getInstance().clear();
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK for request code 101 closes this screen as well; any other result is
        // ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 初始化联系人列表
     */
    private void initializeContacts() {
        // Builds two fixed entries keyed item_new_friends and item_groups, with nicknames taken
        // from string resources, and saves them to App memory and to the database through UserDao.
        // It runs inside the chat login try block, so a failure here blocks entry to MainActivity.
        Map<String, User> userlist = new HashMap<String, User>();
        // 添加user"申请与通知"
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        String strChat = getResources().getString(R.string.Application_and_notify);
        newFriends.setNick(strChat);

        userlist.put("item_new_friends", newFriends);
        // 添加"群聊"
        User groupUser = new User();
        String strGroup = getResources().getString(R.string.group_chat);
        groupUser.setUsername("item_groups");
        groupUser.setNick(strGroup);
        // Only the group entry gets an explicit empty header; the other entry keeps User's
        // default.
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);

        // 存入内存
        App.getInstance().setContactList(userlist);
        // 存入db
        UserDao dao = new UserDao(RegisterActivity.this);
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);
    }
}
