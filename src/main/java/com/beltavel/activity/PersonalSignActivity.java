/*
 * Lets the logged-in user set a personal signature. onCreate styles the top bar, shows a save
 * button and builds a hint line with the number 50 in red. Saving trims the input, rejects an
 * empty value with a toast, and otherwise posts userId and userSign to SAVEUSERSIGN. A reply
 * carrying the success code sends an "action_user_update" broadcast and closes the screen; any
 * other reply leaves the user on the screen with their text.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.net.HttpPostUitls;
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

@ContentView(R.layout.activity_personality_signature)
public class PersonalSignActivity extends BaseActivtiy {
	@ViewInject(R.id.top_bar)
	private RelativeLayout top_bar;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.tv_back)
	private TextView tv_back;

	@ViewInject(R.id.tv_right)
	private TextView tv_right;

	@ViewInject(R.id.input)
	private EditText edt;

	@ViewInject(R.id.tv_sign)
	private TextView tv_sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		AppManager.addActivity(this);

		top_bar.setBackgroundColor(getResources().getColor(R.color.home_top_color));
		tv_right.setBackgroundResource(R.drawable.shape_home_right_btn_bg);
		tv_right.setText("保存");
		// setPadding takes pixels, not dp, so the button's inner spacing changes with screen
		// density.
		tv_right.setPadding(10, 6, 10, 6);
		tv_right.setVisibility(View.VISIBLE);
		tv_title.setTextColor(getResources().getColor(R.color.white));
		tv_title.setText(getResources().getString(R.string.persional_sign));

		// The hint is built in three parts so that only the middle number can carry its own
		// colour.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("小提示：个性签名最多可以输入");
		SpannableString ss = new SpannableString("50");
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(android.R.color.holo_red_light));
		// The span covers exactly the two characters of "50"; EXCLUSIVE_EXCLUSIVE keeps text
		// appended on either side uncoloured.
		ss.setSpan(colorSpan, 0, "50".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(ss);
		ssb.append("个字哦！");
		tv_sign.setText(ssb);
	}

	@OnClick({ R.id.back_top_bar, R.id.right })
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.back_top_bar:
			onBackPressed();
			break;
		// Triggers the save request for the signature.
		case R.id.right:
			save();
			break;
		}
	}

	private void save() {
		// Trimming means input made only of spaces counts as empty and is rejected.
		String content = edt.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(this, "请填写个性签名", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
			params.put("userSign", content);
			JSONObject object = new JSONObject(params);
			// Call code 0; onSuccess handles just this one request, so it does not look at call.
			HttpPostUitls.getInstance().post(ConstantUrl.SAVEUSERSIGN, object.toString(), this, 0);
		}
	}

	@Override
	public void onSuccess(int respondCode, String json, int call) {
		super.onSuccess(respondCode, json, call);
		LogUtils.i(json);
		if (StringUtils.isNotEmpty(json)) {
			if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
				Intent intent = new Intent("action_user_update");
				// Tells any receiver registered for "action_user_update" that the user's data has
				// changed.
				sendBroadcast(intent);
				// Closes the screen only after a confirmed save; failed replies keep the input on
				// screen.
				finish();
			}
		}
	}
}
