/*
 * Signs a user in, either with account and password or through a third-party platform, and then
 * logs into the chat server before closing. Both paths post device details plus account data with
 * call code 0, so each server reply lands in onSuccess, which stores the returned user id in App
 * and LoginUtils and calls loginChat. Third-party callbacks are turned into handler messages, and
 * handleMessage then starts thirdLogin. On chat success the activity loads groups, conversations
 * and seed contacts, then finishes, first opening MainActivity when it was started with the
 * "guide" action.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.beltavel.App;
import com.beltavel.AppInfoUtils;
import com.beltavel.AppManager;
import com.beltavel.MainActivity;
import com.beltavel.R;
import com.beltavel.chat.db.UserDao;
import com.beltavel.chat.domain.User;
import com.beltavel.model.LoginInfo;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.net.MutilRequestCallBack;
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

@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity implements MutilRequestCallBack, PlatformActionListener, Handler.Callback {

	@ViewInject(R.id.edt_username)
	private EditText edt_username;
	@ViewInject(R.id.edt_pass)
	private EditText edt_password;

	private ProgressDialog pd;

	/**
	 * Maps server error codes 101 to 107 to the text shown when login fails; it is filled once in
	 * onCreate.
	 */
	private Map<Integer, String> map;

	/**
	 * Set only by a successful reply in onSuccess and read again inside the chat callback, so
	 * loginChat must not run before it is assigned.
	 */
	private LoginInfo loginInfo;

	/**
	 * Built with this activity as its Callback, so messages from the platform listener reach
	 * handleMessage on the thread that created it, the UI thread running onCreate.
	 */
	private Handler handler;

	/**
	 * Intent action of the launching Intent; only the value "guide" changes what happens after
	 * chat login.
	 */
	private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		AppManager.addActivity(this);
		handler = new Handler(this);
		action = getIntent().getAction();
		LogUtils.i("action  " + action);
		pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		pd.setMessage(getResources().getString(R.string.Is_landing));
		// The dialog cannot be dismissed by the user, so it stays up until a server reply or chat
		// callback closes it.
		pd.setCancelable(false);

		map = new HashMap<Integer, String>();
		map.put(101, "系统异常");
		map.put(102, "参数为空");
		map.put(103, "用户不存在");
		map.put(104, "用户已注销");
		map.put(105, "密码不正确");
		map.put(106, "密码错误次数超过5次账号暂时不能登录，2小时后重试！");
		map.put(107, "黑名单用户");
	}

	@OnClick({ R.id.btn_login, R.id.btn_register, R.id.iv_auth_weixin, R.id.iv_auth_qq })
	public void onViewClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_register:
			intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, 101);
			break;
		case R.id.btn_login:
			login();
			break;

		case R.id.iv_auth_weixin:
			loginWechat();
			break;
		case R.id.iv_auth_qq:
			loginQQ();
			break;
		default:
			break;
		}
	}

	private void login() {
		String username = edt_username.getText().toString().trim();
		String password = edt_password.getText().toString().trim();
		// Fields are trimmed first, so input made only of spaces counts as empty and no request is
		// sent.
		if (StringUtils.isEmpty(username)) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		pd.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("osType", "android");
		params.put("deviceId", AppInfoUtils.getInstance().getDeviceId(getApplicationContext()));
		params.put("mac", AppInfoUtils.getInstance().getMAC(getApplicationContext()));
		params.put("osId", AppInfoUtils.getInstance().getAndroid_ID(getApplicationContext()));
		params.put("imsi", AppInfoUtils.getInstance().getDeviceId(getApplicationContext()));
		params.put("device", AppInfoUtils.getInstance().getDeviceName());
		params.put("appChannel", "androidmarket");
		params.put("appVersion", AppInfoUtils.getInstance().getAppVersionName(getApplicationContext()));
		params.put("account", username);
		// Only the MD5 hash of the password is sent, never the plain text.
		params.put("password", AppInfoUtils.md5(password));

		JSONObject object = new JSONObject(params);
		// Call code 0 is shared with thirdLogin, so onSuccess handles both replies the same way.
		HttpPostUitls.getInstance().post(ConstantUrl.LOGIN, object.toString(), this, 0);
	}

	@Override
	public void onSuccess(int respondCode, String json, int call) {
		LogUtils.i(json);
		if (pd != null) {
			pd.dismiss();
		}
		pd.dismiss();
		// An empty reply only closes the dialog and shows nothing.
		if (StringUtils.isNotEmpty(json)) {
			if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
				loginInfo = GsonUtils.getInstance().fromJson(json, LoginInfo.class);
				App.getInstance().setUserName(String.valueOf(loginInfo.getUserId()));
				// The password is cleared here and only set again once chat login succeeds.
				App.getInstance().setPassword(null);
				LoginUtils.getInstance().setUser_id(loginInfo.getUserId());
				LoginUtils.getInstance().setAccount(loginInfo.getAccount());
				LoginUtils.getInstance().setLastTime(loginInfo.getLastLoginTime());
				// The chat account name is the numeric server user id, not what the user typed;
				// for example userId 42 logs into chat as "42".
				loginChat(String.valueOf(loginInfo.getUserId()), "CHAT_PASSWORD_PLACEHOLDER");
			} else {
				Toast.makeText(this, map.get(GsonUtils.getCode(json)), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Set to true before each chat login; both chat callbacks return at once while it is false.
	 */
	private boolean progressShow;

	/**
	 * 
	 * 登录聊天服务器
	 * 
	 * @param currentUsername
	 * @param currentPassword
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
				LoginUtils.getInstance().setUser_id(loginInfo.getUserId());
				LoginUtils.getInstance().setAccount(loginInfo.getAccount());
				LoginUtils.getInstance().setLastTime(loginInfo.getLastLoginTime());

				// 登陆成功，保存用户名密码
				App.getInstance().setUserName(currentUsername);
				App.getInstance().setPassword(currentPassword);

				// If local groups, conversations or contacts cannot be loaded, the session is
				// logged out and LoginUtils cleared, and the activity stays open instead of
				// finishing.
				try {
					// ** 加载所有本地群和回话
					// ** manually load all local groups and
					// conversations
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// 初始化联系人列表
					initializeContacts();
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友或者群聊失败，不让进入主页面
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							App.getInstance().logout(null);
							LoginUtils.getInstance().clear();
							Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(App.currentUserNick.trim());
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
				// The dialog is dismissed only while the activity is still alive and the dialog is
				// showing.
				if (!LoginActivity.this.isFinishing() && pd.isShowing())
					pd.dismiss();
				// With any action other than "guide", finish just returns to whichever screen
				// opened the login.
				if (StringUtils.isNotEmpty(action)) {
					if ("guide".equals(action)) {
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
					}
				}
				finish();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(final int code, final String message) {
				if (!progressShow) {
					return;
				}
				// A chat login error clears the stored login state and appends the SDK message to
				// the failure text.
				runOnUiThread(new Runnable() {
					@Override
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
		// Request code 101 is the register screen; when it returns RESULT_OK the user is taken to
		// be signed in and this screen closes too.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * 初始化联系人
	 */
	private void initializeContacts() {
		// Seeds two fixed entries, keyed "item_new_friends" and "item_groups", with localized
		// nicknames, and writes them both to memory and to the local database.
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
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 存入内存
		App.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only cancellations of the user-info request are reported; other actions are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// Packs the platform name and the result map; handleMessage reads only index 0, the
			// name.
			msg.obj = new Object[] { platform.getName(), res };
			handler.sendMessage(msg);
		}
	}

	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	/**
	 * Errors for any action print their stack trace, but only user-info failures show a message.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL: {
			// 取消授权
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			// 授权失败
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			// 授权成功
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			Object[] objs = (Object[]) msg.obj;
			String platform = (String) objs[0];
			LogUtils.i("platform:" + platform);
			Platform plat;
			// The platform name chooses the source tag sent to the server: "weixin" for
			// Wechat.NAME, "qq" for QQ.NAME.
			if (Wechat.NAME.equals(platform)) {
				plat = ShareSDK.getPlatform(platform);
				thirdLogin(plat, "weixin");
			}

			if (QQ.NAME.equals(platform)) {
				plat = ShareSDK.getPlatform(platform);
				thirdLogin(plat, "qq");
			}

		}
			break;
		}
		// Returns false, so the Handler still passes the message to its own handleMessage after
		// this callback.
		return false;
	}

	void loginWechat() {
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		authorize(wechat);

	}

	void loginQQ() {
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		authorize(qq);
	}

	/**
	 * Registers this activity as the listener and asks for the user's profile; the result comes
	 * back through onComplete, onError or onCancel with ACTION_USER_INFOR.
	 */
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	/**
	 * 第三方登陆
	 */
	private void thirdLogin(Platform plat, String source) {

		if (plat == null) {
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
			return;
		}

		// Profile values are read from the platform's stored data after authorization; the
		// platform user id becomes the account.
		String username = plat.getDb().getUserId();
		String nickname = plat.getDb().getUserName();
		String headimg = plat.getDb().getUserIcon();
		LogUtils.i("username : " + username + "\n" + "nickname : " + nickname + "\n" + "headimg : " + headimg);

		Map<String, String> params = new HashMap<String, String>();
		params.put("osType", "android");
		params.put("deviceId", AppInfoUtils.getInstance().getDeviceId(getApplicationContext()));
		params.put("mac", AppInfoUtils.getInstance().getMAC(getApplicationContext()));
		params.put("osId", AppInfoUtils.getInstance().getAndroid_ID(getApplicationContext()));
		params.put("imsi", AppInfoUtils.getInstance().getDeviceId(getApplicationContext()));
		params.put("device", AppInfoUtils.getInstance().getDeviceName());
		params.put("appChannel", "androidmarket");
		params.put("appVersion", AppInfoUtils.getInstance().getAppVersionName(getApplicationContext()));

		params.put("account", username);
		params.put("headImg", headimg);
		params.put("nickName", nickname);
		// The source tag is sent under the key "souce" as written here.
		params.put("souce", source);
		

		JSONObject object = new JSONObject(params);

		// Sent with call code 0, so the reply follows the same onSuccess path as password login,
		// including chat login.
		HttpPostUitls.getInstance().post(ConstantUrl.AUTHLOGIN, object.toString(),
				this, 0);
	}

}
