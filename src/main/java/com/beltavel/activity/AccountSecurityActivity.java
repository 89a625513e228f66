/*
 * Lists three account actions and opens AccountBindActivity for the one tapped, passing a title
 * and a request code. titles and requestCodes are paired by index, and 100, 101 and 102 are the
 * codes AccountBindActivity switches on for password, email and mobile.
 */
package com.beltavel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 账户与安全
 */
@ContentView(R.layout.activity_account_security)
public class AccountSecurityActivity extends Activity{

	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	
	private String[] titles={"密码修改","绑定邮箱","绑定手机"};
	/**
	 * These must stay equal to PASS_CODE, MAIL_CODE and MOBILE_CODE in AccountBindActivity.
	 * Otherwise that screen falls to its default case and changes no layout.
	 */
	private int[] requestCodes={100,101,102};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		AppManager.addActivity(this);
		tv_title.setText("账户与安全");
		tv_back.setText("");
	}
	
	@OnClick({R.id.tv_item_1,R.id.tv_item_2,R.id.tv_item_3})
	public void onViewClick(View v){
		
		Intent intent=new Intent(this, AccountBindActivity.class);
		
		switch (v.getId()) {
		case R.id.tv_item_1:
			intent.putExtra("title", titles[0]);
			intent.putExtra("request_code", requestCodes[0]);
			break;
			
		case R.id.tv_item_2:
			intent.putExtra("title", titles[1]);
			intent.putExtra("request_code", requestCodes[1]);
			break;
			
		case R.id.tv_item_3:
			intent.putExtra("title", titles[2]);
			intent.putExtra("request_code", requestCodes[2]);
			break;

		default:
			break;
		}
		
		startActivity(intent);
	}
	
	//返回
	@OnClick(R.id.back_top_bar)
	public void onBackView(View v){
		onBackPressed();
	}
	
}
