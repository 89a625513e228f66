/*
 * Settings screen that shows the app version and routes menu taps to account security, cache
 * clearing, a version check and logout. Cache clearing and logout each ask for confirmation in a
 * dialog first. The version check and logout are POST requests whose replies come back to
 * onSuccess, told apart by call codes 1 and 0. A successful logout clears the login state and
 * restarts at the login screen. A version check whose server version differs from the local one
 * opens an update dialog.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavel.App;
import com.beltavel.AppInfoUtils;
import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.utils.ClearUtils;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 设置
 * */
@ContentView(R.layout.activity_system_setting)
public class SystemSettingActivity extends BaseActivtiy {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_version)
	private TextView tv_version;
	
	/**
	 * Request body for the version check; logout builds its own local map instead.
	 */
	private Map<String, String> params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		AppManager.addActivity(this);
		initView();
	}
	
	private void initView(){
		tv_title.setText("设置");
		// Shows the version string reported by App, the same value later sent to the server and
		// compared with its reply.
		tv_version.setText("(当前版本" + App.getInstance().getAppVersion() + ")");
	}
	
	@OnClick({R.id.system_menu_1,R.id.system_menu_2,R.id.system_menu_3,
		      R.id.system_menu_4,R.id.system_menu_5,R.id.system_menu_6,
		      R.id.system_menu_7,R.id.back_top_bar})
	public void onViewClick(View view){
		// Only menus 1, 4, 6 and 7 and the back bar act here; menus 2, 3 and 5 are bound but fall
		// to default.
		switch (view.getId()) {
		case R.id.system_menu_1:
			startActivity(new Intent(this, AccountSecurityActivity.class));
			break;
		case R.id.system_menu_4:
			clearCache();
			break;
		case R.id.system_menu_6:
			checkVersion();
			break;
		case R.id.system_menu_7:
			exitLogin();
			break;
		case R.id.back_top_bar:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**检查版本*/
	private void checkVersion(){
		params = new HashMap<String, String>();
		params.put("appVersion", App.getInstance().getAppVersion());
		params.put("appChannel", "androidmarket");
		params.put("osType", "android");
		JSONObject jsonObject = new JSONObject(params);
		// Call code 1 routes the reply to the version branch of onSuccess.
		HttpPostUitls.getInstance().post(ConstantUrl.APPUPDATE, jsonObject.toString(), this, 1);
	}
	
	/**清理缓存*/
	private void clearCache(){
		new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("清理缓存")
		.setMessage("是否清理缓存")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Runs only after the user confirms; the cancel button just closes the dialog.
				ClearUtils.clear();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		}).create().show();
		
	}
	
	/**退出登录*/
	private void exitLogin(){
		new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("退出账号提示")
		.setMessage("您确定退出当前账号吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The logout request is sent only after confirmation.
				logout();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	private void logout(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("osType", "android");
		params.put("userid", String.valueOf(LoginUtils.getInstance().getUser_id()));
		params.put("deviceId", AppInfoUtils.getInstance().getDeviceId(getApplicationContext()));
		params.put("mac", AppInfoUtils.getInstance().getMAC(getApplicationContext()));
		params.put("osId",   AppInfoUtils.getInstance().getAndroid_ID(getApplicationContext()));
		params.put("imsi", AppInfoUtils.getInstance().getDeviceId(getApplicationContext()));
		JSONObject object = new JSONObject(params);
		// Call code 0 selects the logout branch of onSuccess; the body carries the user id plus
		// device identifiers.
		HttpPostUitls.getInstance().post(ConstantUrl.LOGOUT, object.toString(), this, 0);
	}
	
	@Override
	public void onSuccess(int respondCode, String json, int call) {
		super.onSuccess(respondCode, json, call);
		// A reply with an empty body, or with a code other than the success code, is ignored with
		// no message for either call.
		LogUtils.i(json);
		if (StringUtils.isNotEmpty(json)){
			switch (call) {
			case 0:
				if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE){
					// Local login state is cleared only after the server confirms. LoginActivity
					// is then started with action "guide", and every activity registered through
					// AppManager, this one included, is finished.
					LoginUtils.getInstance().clear();
					Intent intent = new Intent(this,LoginActivity.class);
					intent.setAction("guide");
					startActivity(intent);
					AppManager.finishAllActivity();
				}
				break;
			case 1:
				if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE){
					JSONObject jsonObject = GsonUtils.getJSONObject(json);
					String url = jsonObject.optString("url");
					String version = jsonObject.optString("version");
					// Versions are compared as exact strings, so any difference, not only a newer
					// one, prompts an update: "1.2" against "1.3" shows the dialog, while "1.2"
					// against "1.2" shows the toast.
					if (App.getInstance().getAppVersion().equals(version)){
						Toast.makeText(this, "当前为最新版本", Toast.LENGTH_SHORT).show();
					}else{
						updateVersion(url);
					}			
				}
				break;

			default:
				break;
			}
		}
	}
	
	private void updateVersion(final String url){
		new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT).setTitle("版本更新")
		.setMessage("检测到新版本是否更新?")
		.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Hands the server's URL to whichever app handles ACTION_VIEW for it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
}
