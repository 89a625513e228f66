/*
 * Lets a signed-in user change the password, bind an email or bind a mobile number on one screen,
 * chosen by the "request_code" extra. onCreate reads the title and code, and initView shows only
 * the matching input block. The bottom button and the top-bar right button both call save, which
 * checks only the active field and then posts userid, password, email and phone as one JSON object
 * to ConstantUrl.SAVEACCOUNT. onSuccess closes the screen once the server answers with
 * Constant.SUCCESS_CODE.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.utils.CommonTools;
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
 * 账户绑定
 */
@ContentView(R.layout.activity_account_bind)
public class AccountBindActivity extends BaseActivtiy{


	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;
	@ViewInject(R.id.edt_mail)
	private EditText edt_mail;
	@ViewInject(R.id.edt_mobile)
	private EditText edt_mobile;
	@ViewInject(R.id.edt_newpass)
	private EditText edt_newpass;
	@ViewInject(R.id.edt_againpass)
	private EditText edt_againpass;
	@ViewInject(R.id.llt_pass)
	private LinearLayout passLayout;
	@ViewInject(R.id.llt_mobile)
	private LinearLayout mobileLayout;
	@ViewInject(R.id.llt_mail)
	private LinearLayout mailLayout;
	

	private String title;
	/**
	 * Mode from the launching intent; it is 0 when the extra is absent, and 0 matches no case in
	 * initView or save.
	 */
	private int requestcode;
	private Map<String, String> params;
	
	//密码修改，邮箱绑定，手机绑定传递过来的参数，根据这些参数显示不同的界面。
	private final static int PASS_CODE = 100;//密码修改
	private final static int MAIL_CODE = 101;//邮箱绑定
	private final static int MOBILE_CODE = 102;//手机绑定

	/**
	 * Values sent by save. onCreate sets all four to "", so the fields of the inactive modes go to
	 * the server as empty strings.
	 */
	private String pass;
	private String pass1;
	private String mail;
	private String mobile;
	
	
	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		ViewUtils.inject(this);
		AppManager.addActivity(this);
		
		title=getIntent().getStringExtra("title");
		requestcode=getIntent().getIntExtra("request_code", 0);
		
		tv_back.setText("");
		
		pass="";
		pass1="";
		mail="";
		mobile="";
		
		initView();
	}
	
	
	private void initView(){
		tv_title.setText(title);
		// Only one of the three input blocks is made visible. For any other code, the layouts keep
		// the visibility the XML gives them.
		switch (requestcode) {
		case PASS_CODE:
			passLayout.setVisibility(View.VISIBLE);
			mobileLayout.setVisibility(View.GONE);
			mailLayout.setVisibility(View.GONE);
			break;
			
			
		case MAIL_CODE:
			passLayout.setVisibility(View.GONE);
			mobileLayout.setVisibility(View.GONE);
			mailLayout.setVisibility(View.VISIBLE);
			
			// The right bar button becomes a second way into save for the mail and mobile modes.
			// The password mode leaves that button as the layout defines it.
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setTextColor(getResources().getColor(R.color.white));
			tv_right.setText("保存");
			
			break;
			
		case MOBILE_CODE:
			passLayout.setVisibility(View.GONE);
			mobileLayout.setVisibility(View.VISIBLE);
			mailLayout.setVisibility(View.GONE);
			
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setTextColor(getResources().getColor(R.color.white));
			tv_right.setText("保存");
			
			break;

		default:
			break;
		}
	}
	
	@OnClick({R.id.back_top_bar,R.id.right,R.id.btn_ok})
	public void onViewClick(View v){
		
		switch (v.getId()) {
		case R.id.back_top_bar:
			onBackPressed();
			break;
			
		case R.id.right:
			save();
			break;
			
		case R.id.btn_ok:
			save();
			break;

		default:
			break;
		}
		
	}
	
	
	private void save(){
		
		// Each case returns early with a toast on bad input, so the request below is sent only
		// after the active field passes. A code outside the three cases reads no field and goes
		// straight to the request.
		switch (requestcode) {
		case PASS_CODE:
			pass=edt_newpass.getText().toString().trim();
			pass1=edt_againpass.getText().toString().trim();
			
			// Both boxes must be non-empty after trimming, then equal. For example, "abc" and "abc
			// " pass, because trim removes the trailing space.
			if(StringUtils.isEmpty(pass) || StringUtils.isEmpty(pass1)){
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(!pass.equals(pass1)){
				Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
			
			
		case MAIL_CODE:
			mail=edt_mail.getText().toString().trim();
			if(!CommonTools.isEmail(mail)){
				Toast.makeText(this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
				return;
			}
			
			break;
			
		case MOBILE_CODE:
			mobile=edt_mobile.getText().toString().trim();
			if(!CommonTools.isMobileNO(mobile)){
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			break;

		default:
			break;
		}
		
		params=new HashMap<String, String>();
		// Only the field for the current mode holds user input. In mobile mode the body carries
		// the user id, the trimmed number, and "" for password and email.
		params.put("userid", String.valueOf(LoginUtils.getInstance().getUser_id()));
		params.put("password", pass);
		params.put("email", mail);
		params.put("phone", mobile);
		
		JSONObject object=new JSONObject(params);
		
		// Call code 0 is not checked in onSuccess, which treats every response on this screen the
		// same way.
		HttpPostUitls.getInstance().post(ConstantUrl.SAVEACCOUNT, object.toString(), this, 0);
	}

	@Override
	public void onSuccess(int respondCode, String json, int call) {
		super.onSuccess(respondCode, json, call);
		LogUtils.i(json);
		// An empty body or a non-success code leaves the screen open and shows no message.
		if(StringUtils.isNotEmpty(json)){
			if(GsonUtils.getCode(json)==Constant.SUCCESS_CODE){
				onBackPressed();
			}
		}
	}
	
	
	
}
