/*
 * Shows another user's profile read-only. It takes the user id from the "userId" intent extra and
 * posts it to the USERINFO endpoint. It maps the whole reply body to UserInfo and copies its
 * fields into the text views. Unlike the other screens, it does not check the reply's status code:
 * any non-empty reply that parses to a non-null object is shown.
 */
package com.beltavel.activity;

import com.beltavel.constant.ConstantUrl;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.model.UserInfo;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.utils.GsonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@ContentView(R.layout.activity_person_info)
public class PersonInfoActivity extends BaseActivtiy {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.avatar)
	private ImageView avatar;

	@ViewInject(R.id.tv_user_name)
	private TextView tv_username;

	@ViewInject(R.id.tv_sign)
	private TextView tv_sign;

	@ViewInject(R.id.tv_nick)
	private TextView tv_nick;

	@ViewInject(R.id.tv_gender)
	private TextView tv_gender;

	@ViewInject(R.id.tv_age)
	private TextView tv_age;

	@ViewInject(R.id.tv_horoscope)
	private TextView tv_horoscope;

	@ViewInject(R.id.tv_address)
	private TextView tv_address;

	@ViewInject(R.id.tv_occupation)
	private TextView tv_occupation;

	@ViewInject(R.id.tv_off_group)
	private TextView tv_off_group;

	@ViewInject(R.id.tv_hobby)
	private TextView tv_hobby;

	@ViewInject(R.id.tv_note)
	private TextView tv_note;

	@ViewInject(R.id.tv_datetime)
	private TextView tv_datetime;
	
	@ViewInject(R.id.tv_emotion)
	private TextView tv_emotion;

	private int user_id;
	private Map<String, String> params;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		AppManager.addActivity(this);
		initView();
	}

	private void initView() {
		// Defaults to 0 when the extra is missing; that 0 is then sent as the id.
		user_id = getIntent().getIntExtra("userId", 0);
		tv_title.setText("个人资料");
		requestData();
	}

	private void requestData() {
		params = new HashMap<String, String>();
		params.put("userId", String.valueOf(user_id));
		JSONObject object = new JSONObject(params);
		// Call code 0 is ignored in onSuccess, since this screen makes only one kind of request.
		HttpPostUitls.getInstance().post(ConstantUrl.USERINFO, object.toString(), this, 0);
	}

	@Override
	public void onSuccess(int respondCode, String json, int call) {
		super.onSuccess(respondCode, json, call);
		LogUtils.i(json);
		if (StringUtils.isNotEmpty(json)) {
			// The top-level reply object itself is parsed as UserInfo; there is no wrapper field
			// to unpack.
			userInfo = GsonUtils.getInstance().fromJson(json, UserInfo.class);
			if (userInfo != null) {
				updateUI();
			}
		}
	}

	private void updateUI() {
		// Without a head image URL the avatar view keeps its layout image.
		if (StringUtils.isNotEmpty(userInfo.getHeadImg())) {
			// Passes the URL, the target view and a fixed suffix string to the image loader
			// helper.
			ImageLoaderHelper.loadScaleTypeImage(userInfo.getHeadImg(), avatar, "@80w_80h.jpg");
		}
		tv_username.setText(userInfo.getName());
		tv_sign.setText(userInfo.getLabel());
		tv_nick.setText(userInfo.getNickName());
		// Only "M" shows 男; any other value, including null, shows 女.
		tv_gender.setText("M".equals(userInfo.getGender()) ? "男" : "女");
		tv_age.setText(userInfo.getAge());
		tv_horoscope.setText(userInfo.getStar());
		// Province and city are joined with no separator.
		tv_address.setText(userInfo.getProvince() + userInfo.getCity());
		tv_occupation.setText(userInfo.getProfessional());
		// Only "y" shows 是; anything else shows 否.
		tv_off_group.setText("y".equals(userInfo.getIsLeaveGroup()) ? "是" : "否");
		tv_hobby.setText(userInfo.getHobby());
		tv_note.setText(userInfo.getContent());
		tv_datetime.setText(userInfo.getRegisterTime());
		
		// Only codes 1 to 3 are mapped; any other value leaves tv_emotion with its layout text.
		switch (userInfo.getEmotion()) {
		case 1:
			tv_emotion.setText("单身");
			break;
		case 2:
			tv_emotion.setText("恋爱中");
			break;
		case 3:
			tv_emotion.setText("保密");
			break;
		}
	}

	@OnClick({ R.id.back_top_bar })
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.back_top_bar:
			onBackPressed();
			break;
		}
	}
}
