/*
 * Lets the logged-in user view and edit their profile. onCreate posts a profile request, and
 * onSuccess parses the reply into a UserInfo. updateUI then fills the views and works out the
 * spinner indexes that initSpinner applies; the spinner listeners keep star, province, city and
 * emotion current. A new avatar comes from the camera or the album, is cropped into one shared
 * temp file and uploaded to OSS in the background, and the returned object key is kept in headImg.
 * save checks the text fields and posts every field; a successful reply is broadcast as
 * "action_user_update" and the screen closes.
 */
package com.beltavel.activity;

import com.beltavel.constant.ConstantUrl;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavel.App;
import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.adapter.UserSelectAdapter;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.constant.Constant;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.listener.OnTakePhotoListener;
import com.beltavel.model.UserInfo;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.ui.TakePhotoDialog;
import com.beltavel.utils.AreaUtils;
import com.beltavel.utils.CommonTools;
import com.beltavel.utils.FileUtils;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivtiy implements OnTakePhotoListener{

	@ViewInject(R.id.loading)
	private FrameLayout progressLayout;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.edt_sign)
	private EditText edt_sign;
	@ViewInject(R.id.edt_nick)
	private EditText edt_nick;
	@ViewInject(R.id.edt_age)
	private EditText edt_age;
	@ViewInject(R.id.edt_occupation)
	private EditText edt_occupation;
	@ViewInject(R.id.edt_hobby)
	private EditText edt_hobby;
	@ViewInject(R.id.edt_note)
	private EditText edt_note;
	@ViewInject(R.id.rb_man)
	private RadioButton rb_man;
	@ViewInject(R.id.rb_women)
	private RadioButton rb_women;
	@ViewInject(R.id.rb_group_yes)
	private RadioButton rb_group_yes;
	@ViewInject(R.id.rb_group_no)
	private RadioButton rb_group_no;
	@ViewInject(R.id.edt_datetime)
	private TextView edt_time;
	@ViewInject(R.id.edt_province)
	private Spinner edt_province;
	@ViewInject(R.id.edt_city)
	private Spinner edt_city;
	@ViewInject(R.id.avatar)
	private ImageView avatar;
	@ViewInject(R.id.edt_horoscope)
	private Spinner edt_horoscope;
	@ViewInject(R.id.edt_emotion)
	private Spinner edt_emotion;
	
	/**
	 * Request body used only by requestData; save builds its own local map.
	 */
	private Map<String, String> params;
	private UserInfo userInfo;
	private static final String[] horoscopes = {"白羊座","金牛座","双子座","巨蟹座","狮子座","处女座",
		"天秤座","天蝎座","射手座","摩羯座","水瓶座","双鱼座"};
	private static final String[] emotions = {"单身","恋爱中","保密"};
	/**
	 * Star name sent by save; num_star is the matching index in horoscopes for the spinner.
	 */
	private String star;
	private int num_star = 0;
	
	/**
	 * Spinner indexes into mProvinces and mCities, found by updateUI and applied by initSpinner;
	 * they stay 0 when no match is found.
	 */
	private int num_p = 0;
	private int num_c = 0;
	private AreaUtils utils;
	private String[] mProvinces;
	private String[] mCities;
	private String province;
	private String city;
	/**
	 * Emotion code sent to the server, 1-based, so it is always one more than the emotions spinner
	 * index in num_emotion (3 and 2 before any profile loads).
	 */
	private int emotion = 3;
	// "M" 代表男 "F" 代表女
	private String gender;
	private int num_emotion = 3;
	
	private String isLeaveGroup;
	
	private String nickName;
	private String label;
	private String age;
	private String professional;
	private String hobby;
	private String content;
	/**
	 * Only a successful avatar upload changes this; save sends whatever it holds at that moment.
	 */
	private String headImg = "";
	
	/**
	 * Progress shown while an avatar uploads; progressDialog is the separate one shown while
	 * saving.
	 */
	ProgressDialog dialog;
	
	private ProgressDialog progressDialog;
	private String path = Constant.FILEPATH + App.getInstance().getPackageName() + "/cache/";
	private File dirPath = new File(path);
	/**
	 * Single temp image shared by the camera, album crop and camera crop steps, and uploaded by
	 * applyData.
	 */
	private File sdcardTempFile;  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		AppManager.addActivity(this);
		utils = new AreaUtils(this);
		// The file object is created only once per activity, so every photo taken on this screen
		// overwrites the same file.
		sdcardTempFile = new File(path, "tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");
		// The cache directory must exist before the camera, the crop activity or sentPicToNext
		// writes sdcardTempFile.
		if (!dirPath.isDirectory()) {
			dirPath.mkdirs();
		}
		// initView must run first, because updateUI later searches mProvinces when the profile
		// reply arrives.
		initView();
		requestData();
	}

	/**
	 * 请求用户资料
	 */
	private void requestData() {
		progressLayout.setVisibility(View.VISIBLE);
		params = new HashMap<String, String>();
		// The last argument of post, 1 here, is the call tag that onSuccess switches on to pick
		// the profile-loading branch.
		params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
		JSONObject object = new JSONObject(params);
		HttpPostUitls.getInstance().post(ConstantUrl.USERINFO, object.toString(), this, 1);
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		tv_title.setText("我的资料");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setTextSize(16f);
		tv_right.setText("保存");
        tv_right.setTextColor(getResources().getColor(R.color.white));
		
        // Province names come from AreaUtils, and each province's cities are looked up in the map
        // from getCityData.
        mProvinces = utils.getProvinceData();
        mCities = utils.getCityData().get(province);
        
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("数据加载中...");
		progressDialog.setCancelable(false);
	}

	@OnRadioGroupCheckedChange(R.id.rb_sex)
	public void onRadioGroupChange(RadioGroup rg, int checkedId) {
		// Other ids leave gender unchanged; updateUI also sets gender directly, defaulting to "M".
		switch (checkedId) {
		case R.id.rb_man:
			gender = "M";
			break;
		case R.id.rb_women:
			gender = "F";
			break;
		}
	}

	@OnRadioGroupCheckedChange(R.id.rg_group)
	public void onGroupChange(RadioGroup rg, int checkedId) {
		// "y" 代表是 "n" 代表否
		switch (checkedId) {
		case R.id.rb_group_yes:
			isLeaveGroup = "y";
			break;
		case R.id.rb_group_no:
			isLeaveGroup = "n";
			break;
		}
	}
	
	@OnClick({ R.id.back_top_bar, R.id.right, R.id.avatar })
	public void onBack(View view) {
		switch (view.getId()) {
		case R.id.right:
			save();
			break;
		case R.id.avatar:
			takePhoto();
			break;
		case R.id.back_top_bar:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 开始选取图片
	 */
	protected void takePhoto() {
	    Dialog dialog = TakePhotoDialog.createTakePhotoDialog(this, this);
	    dialog.show();
	}
	
	/**
	 * 保存
	 */
	private void save() { 
		nickName = edt_nick.getText().toString().trim();
		label = edt_sign.getText().toString().trim();
		age = edt_age.getText().toString().trim();
		professional = edt_occupation.getText().toString().trim();
		hobby = edt_hobby.getText().toString().trim();
		content = edt_note.getText().toString().trim();
		if (StringUtils.isEmpty(nickName)) {
			Toast.makeText(this, "请填写昵称", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(label)) {
			Toast.makeText(this, "请填写标签", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(age)) {
			Toast.makeText(this, "请填写年龄", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(professional)) {
			Toast.makeText(this, "请填写职业", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(hobby)) {
			Toast.makeText(this, "请填写兴趣爱好", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(content)) {
			Toast.makeText(this, "请填写个人说明", Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			// Values not typed in (gender, star, province, city, emotion, isLeaveGroup) come from
			// updateUI defaults or the spinner and radio listeners.
			params.put("userid", String.valueOf(LoginUtils.getInstance().getUser_id()));
			params.put("headImg", headImg);
			params.put("nickName", nickName);
			params.put("label", label);
			params.put("gender", gender);
			params.put("age", age);
			params.put("star", star);
			params.put("province", province);
			params.put("city", city);
			params.put("emotion", String.valueOf(emotion));
			params.put("professional", professional);
			params.put("isLeaveGroup", isLeaveGroup);
			params.put("hobby", hobby);
			params.put("content", content);
			JSONObject object = new JSONObject(params);
			// Tag 0 routes the reply to the save branch of onSuccess.
			HttpPostUitls.getInstance().post(ConstantUrl.SAVEUSERINFO, object.toString(), this, 0);
		}
	}
	
	@Override
	public void onSuccess(int respondCode, String json, int call) {
		super.onSuccess(respondCode, json, call);
		LogUtils.i(json);
		// Both the loading overlay and the save dialog are hidden on any reply, whichever request
		// it answers.
		progressLayout.setVisibility(View.GONE);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (StringUtils.isNotEmpty(json)) {
			switch (call) {
			case 0:
				// Only a success code broadcasts the update and closes the screen; any other code
				// leaves the form open with no message.
				if(GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
					Intent intent = new Intent("action_user_update");
					sendBroadcast(intent);
					onBackPressed();
				}
				break;
			case 1:
				userInfo = GsonUtils.getInstance().fromJson(json, UserInfo.class);
				if (userInfo != null) {
					updateUI();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 更新界面
	 */
	private void updateUI() { 
		if (StringUtils.isNotEmpty(userInfo.getHeadImg())) {
			// The suffix is passed with the URL and names an 80x80 JPEG.
			ImageLoaderHelper.loadScaleTypeImage(userInfo.getHeadImg(), avatar, "@80w_80h.jpg");
		} else {
			if ("M".equals(userInfo.getGender())) {
				avatar.setImageResource(R.drawable.icon_avatar_man);
			} else {
				avatar.setImageResource(R.drawable.icon_avatar_women);
			}
		}
		
		edt_sign.setText(userInfo.getLabel());
		edt_nick.setText(userInfo.getNickName());
		edt_age.setText(userInfo.getAge());
		edt_occupation.setText(userInfo.getProfessional());
		edt_hobby.setText(userInfo.getHobby());
		edt_note.setText(userInfo.getContent());
		edt_time.setText(userInfo.getRegisterTime());
		
		if (StringUtils.isNotEmpty(userInfo.getIsLeaveGroup())) {
			isLeaveGroup = userInfo.getIsLeaveGroup();
			if ("y".equals(userInfo.getIsLeaveGroup())) {
	            rb_group_yes.setChecked(true);
          	} else {
          		rb_group_no.setChecked(true);
          	}
		} else {
			// With no server value, "y" is sent on save even though neither radio button is
			// checked.
			isLeaveGroup = "y";
		}
		if (StringUtils.isNotEmpty(userInfo.getGender())) {
			gender = userInfo.getGender();
			if ("M".equals(userInfo.getGender())) {
           	 	rb_man.setChecked(true);
           	 	tv_name.setText(" ♂ " + CommonTools.checkNull(userInfo.getName()));
          	} else {
          		rb_women.setChecked(true);
          		tv_name.setText(" ♀ " + CommonTools.checkNull(userInfo.getName()));
          	}
		} else {
			gender = "M";
		}
		// A server emotion of 0 is treated as 2. For example, 0 gives emotion 2 and num_emotion 1,
		// the second spinner entry, while server value 3 gives index 2.
		if (userInfo.getEmotion() == 0) {
			emotion = 2;
		} else {
			emotion = userInfo.getEmotion();
		}
		num_emotion = emotion - 1;
		
		if (StringUtils.isNotEmpty(userInfo.getStar())) {
			star = userInfo.getStar();
			// The whole array is scanned, so the last match wins. An unknown star leaves num_star
			// at 0 while star keeps the server text until the spinner fires.
			for (int i = 0; i < horoscopes.length; i++) {
				if (horoscopes[i].equals(userInfo.getStar())) {
					num_star = i;
				}
			}
		} else {
			star = horoscopes[0];
		}
		// Entered if either value is present. A province not in the list leaves num_p at 0, so the
		// first province's cities are loaded.
		if (StringUtils.isNotEmpty(userInfo.getProvince())
				|| StringUtils.isNotEmpty(userInfo.getCity())) {
			province = userInfo.getProvince();
			city = userInfo.getCity();
			for (int i = 0; i < mProvinces.length; i++) {
				if (mProvinces[i].equals(userInfo.getProvince())) {
					num_p = i;
				}
			}
			// Cities are taken from the matched province name, not the raw server value, so
			// mCities always belongs to a province that exists in the list.
			mCities = utils.getCityData().get(mProvinces[num_p]);
			edt_city.setAdapter(new UserSelectAdapter(this, mCities));
			for (int i = 0; i < mCities.length; i++) {
				if (mCities[i].equals(userInfo.getCity())) {
					num_c = i;
				}
			}
			LogUtils.i(" num_p " + num_p);
			LogUtils.i(" num_c " + num_c);
		} else {
			province = mProvinces[0];
			mCities = utils.getCityData().get(province);
			// With no saved location the first province and its first city are used, which matches
			// the num_p and num_c spinner indexes still at 0.
			city = mCities[0];
		}
		initSpinner();
	}
	
	/**
	 * 初始化Spinner
	 */
	private void initSpinner() { 
		edt_horoscope.setAdapter(new UserSelectAdapter(this, horoscopes));
		edt_horoscope.setSelection(num_star, true);
		edt_horoscope.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
                star = horoscopes[position];  
            }  
            public void onNothingSelected(AdapterView<?> parent) {  
            }  
        });  
		
		edt_province.setAdapter(new UserSelectAdapter(this, mProvinces));
		edt_province.setSelection(num_p, true);
		edt_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
                province = mProvinces[position];  
                // Picking a province swaps mCities and resets the city spinner to its first entry,
                // so the city listener then reads from the new array.
                mCities = utils.getCityData().get(province);
                edt_city.setAdapter(new UserSelectAdapter(UserInfoActivity.this, mCities));
                edt_city.setSelection(0, true);
            }  
            public void onNothingSelected(AdapterView<?> parent) {  
            }  
        });  
		
		edt_city.setAdapter(new UserSelectAdapter(this, mCities));
		edt_city.setSelection(num_c, true);
		edt_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
                city = mCities[position];  
            }  
            public void onNothingSelected(AdapterView<?> parent) {  
            }  
        });  
		
		edt_emotion.setAdapter(new UserSelectAdapter(this, emotions));
		edt_emotion.setSelection(num_emotion, true);
		edt_emotion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
               // Spinner positions 0 to 2 map to emotion codes 1 to 3, the inverse of num_emotion
               // = emotion - 1 in updateUI.
               emotion = position + 1;
            }  
            public void onNothingSelected(AdapterView<?> parent) {  
            }  
        });  
	}
	
	@Override
	public void onTakePhoto(View view, Dialog dialog) {
		// The camera writes the full-size photo into sdcardTempFile. onActivityResult then sends
		// it to startPhotoZoom under TAKE_PICTURE.
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
		startActivityForResult(cameraintent, Constant.TAKE_PICTURE);
	}

	@Override
	public void onTakeAlbum(View view, Dialog dialog) {
		// The picker crops to a 300x300 square and writes it straight into sdcardTempFile, so
		// SELECT_PICTURE needs no separate crop step.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile)); // 裁剪图片保存路径
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 设置裁剪框的长宽比例为1：1
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300); // 最终的长宽都会和这里一样
		intent.putExtra("outputY", 300);
		startActivityForResult(intent, Constant.SELECT_PICTURE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Constant.SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
			// Album result: the cropped file already exists, so it is shown and uploaded right
			// away.
			Bitmap bmp = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
			avatar.setImageBitmap(bmp);
			applyData(sdcardTempFile);
			return;
		} else if (requestCode == Constant.TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
			Uri uri = Uri.fromFile(sdcardTempFile);
			startPhotoZoom(uri);
		} else if (requestCode == Constant.TAKE_SELECT_PICTURE) {
			if (data == null || data.getExtras() == null) {
				return;
			} else {
				sentPicToNext(data);
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// The system crop is asked to return the bitmap in the reply ("return-data") rather than
		// write a file, so sentPicToNext must save it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300); // 输出图片大小
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, Constant.TAKE_SELECT_PICTURE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			// The crop activity returns the 300x300 bitmap under the "data" extra.
			Bitmap photo = bundle.getParcelable("data");
			ByteArrayOutputStream baos = null;
			BufferedOutputStream bos = null;
			FileOutputStream fos = null;
			try {
				baos = new ByteArrayOutputStream();
				// Quality 100 gives the largest JPEG; the bytes overwrite sdcardTempFile before
				// upload.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] photodata = baos.toByteArray();
				System.out.println(photodata.toString());
				fos = new FileOutputStream(sdcardTempFile);
				bos = new BufferedOutputStream(fos);
				bos.write(photodata);
			} catch (Exception e) {
				e.getStackTrace();
				// Leaving here skips applyData, so a write failure means no upload; the finally
				// block still closes the streams.
				return;
			} finally {
				if (baos != null) {
					try {
						baos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// A bundle that turns out null also reaches this line and uploads whatever sdcardTempFile
		// already holds.
		applyData(sdcardTempFile);
	}
	
	/**
	 * 上传最终图片到阿里云
	 * @param tempFile
	 */
	private void applyData(File tempFile) { 
		dialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setMessage("正在上传图片请稍后...");
		dialog.show();
		
		// The whole file is read into memory and uploaded under a new object name from
		// FileUtils.getFileName in App.bucket.
		byte[] dataToUpload = FileUtils.File2byte(tempFile.getAbsolutePath());
		OSSData data = App.ossService.getOssData(App.bucket, FileUtils.getFileName());
		data.setData(dataToUpload, "image/jpeg");
		// The callbacks run when the background upload ends, and both the success and failure
		// paths close the progress dialog.
		data.uploadInBackground(new SaveCallback() {
			@Override
			public void onSuccess(String objectKey) {
				LogUtils.i("[onSuccess] - " + objectKey + " upload success!");
				// The object key, not a URL, becomes the headImg value sent by the next save.
				headImg = objectKey;
				dialog.dismiss();
			}

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
				LogUtils.i("[onProgress] - current upload " + objectKey
						+ " bytes: " + byteCount + " in total: " + totalSize);
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				LogUtils.i("[onFailure] - upload " + objectKey
					+ " failed!\n" + ossException.toString());
				dialog.dismiss();
			}
		});
	}
}
