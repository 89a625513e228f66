/*
 * Shows one post's detail screen: it loads the post and its comments, lets the user like, comment,
 * reply and report, and runs a scrolling danmu overlay on top. Every request goes through
 * HttpPostUitls.getInstance().post with one of the request codes, and each response comes back to
 * onSuccess, which switches on that code. The id from the starting intent keys every request.
 * release_type decides whether send posts a new comment or a reply, and entity holds the latest
 * loaded post. After a comment or reply succeeds, the screen reloads the details and danmu and
 * broadcasts action_danmu_update, which the receiver registered in init answers by fetching danmu
 * again.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.adapter.PostDetailCommentAdapter;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.date.utils.DateUtil;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.listener.OnCommentListener;
import com.beltavel.listener.OnImageClickLitener;
import com.beltavel.model.HomeEntity;
import com.beltavel.model.HomePostEntity;
import com.beltavel.model.PostCommentEntity;
import com.beltavel.model.TanmuBean;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.ui.PostDanmuView;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ws.library.widget.circle.CircleImageView;
import com.ws.library.widget.listview.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_post_detail)
public class PostDetailsActivity extends BaseActivtiy implements
		CompoundButton.OnCheckedChangeListener,
		SwipeRefreshLayout.OnRefreshListener, OnCommentListener {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	@ViewInject(R.id.tv_praise)
	private TextView tv_praise;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	@ViewInject(R.id.avatar)
	private CircleImageView avatar;
	@ViewInject(R.id.listView)
	private ScrollListView mlListView;
	@ViewInject(R.id.loading)
	private FrameLayout progressLayout;
	@ViewInject(R.id.image_container)
	private LinearLayout imageLayout;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.container)
	private RelativeLayout container;
	@ViewInject(R.id.tv_tucao)
	private TextView tv_tucao;// 吐槽
	@ViewInject(R.id.edt_input)
	private EditText edt;// 发表评论
	@ViewInject(R.id.refreshLayout)
	private SwipeRefreshLayout refreshLayout;// 刷新

	@ViewInject(R.id.tv_more)
	private TextView tv_more;
	@ViewInject(R.id.tv_browse)// 浏览次数
	private TextView tv_browse;
	@ViewInject(R.id.toggle)
	private ToggleButton toggleButton;// 弹幕开关
	/**
	 * Request codes passed to post() and returned as the call argument of onSuccess, so each
	 * response can be routed to its handler.
	 */
	private static final int DATA = 1001;
	private static final int LIKEPOST = 1002;
	private static final int RELEASE_COMMENT = 1003;
	private static final int DANMU = 1004;
	private static final int VIEWPOST = 1005;
	private static final int REPLYPOST = 1006;
	private static final int REPORT = 1007;
	private String title;
	private int id;
	private Map<String, String> params;
	private JSONObject object;
	private ProgressDialog progressDialog;
	private List<PostCommentEntity> entities;
	private PostDetailCommentAdapter adapter;
	/**
	 * Nine fixed image slots; init fills imViews by index from these ids, so at most nine post
	 * images are ever shown.
	 */
	private int[] ids = { R.id.image1, R.id.image2, R.id.image3, R.id.image4,
			R.id.image5, R.id.image6, R.id.image7, R.id.image8, R.id.image9, };
	private ImageView[] imViews = new ImageView[ids.length];
	/**
	 * Set from likeStatus in updateUI and set to true after a successful like; the tv_praise click
	 * checks it so a second like request is not sent.
	 */
	private boolean isPraise = false;// 是否点过赞
	private String content;
	/**
	 * Holds RELEASE or REPLY; send() dispatches on it, reply() switches it to REPLY, and a
	 * successful comment or reply response resets it to RELEASE.
	 */
	private int release_type;// 发送类型
	private int RELEASE = 101;// 发送评论
	private int REPLY = 102;// 回复
	private String[] reports;
	private List<TanmuBean> beans;
	private PostDanmuView danmuView;

	private Timer timer;
	private TanmuTask timerTask;
	private String subString;// 回复该评论

	/**
	 * 该评论ID
	 */
	private int comment_id;
	/**
	 * 被回复的评论
	 */
	private PostCommentEntity mEntity;
	/**
	 * Stays null until the first DATA response is parsed, which is why the LIKEPOST handler checks
	 * it before updating the count.
	 */
	private HomePostEntity entity;
	/**
	 * Filled with comment_id and nickName by onReplyComment and read by replyComment when the
	 * reply is posted.
	 */
	private int altUserId;// 回复用户id
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection fills the @ViewInject fields, so it has to come before init(), which uses them
		// at once.
		ViewUtils.inject(this);
		AppManager.addActivity(this);
		init();
	}

	private void init() {
		// Defaults to 0 when the extra is missing, and that 0 is then sent as postId in every
		// request.
		id = getIntent().getIntExtra("id", 0);
		title = getIntent().getStringExtra("title");
		tv_top_title.setText(title);
		refreshLayout.setColorSchemeColors(getResources().getColor(
				android.R.color.holo_green_dark));
		refreshLayout.setOnRefreshListener(this);
		progressDialog = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("数据加载中");

		reports = getResources().getStringArray(R.array.reports);
		beans = new ArrayList<TanmuBean>();
		danmuView = new PostDanmuView();
		timer = new Timer();
		timerTask = new TanmuTask();
		edt.setHint("发表评论");
		release_type = RELEASE;
		// Checked before the listener is attached, so this initial state does not call
		// onCheckedChanged.
		toggleButton.setChecked(true);
		toggleButton.setOnCheckedChangeListener(this);
		for (int i = 0; i < ids.length; i++) {
			imViews[i] = findViewById(ids[i]);
		}
		entities = new ArrayList<PostCommentEntity>();
		adapter = new PostDetailCommentAdapter(this, entities);
		adapter.setOnCommentListener(this);
		mlListView.setAdapter(adapter);
		// Sends on the IME send action or on an Enter key-down. It returns true for every editor
		// action, including ones that do not send.
		edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					send();
				}
				return true;
			}
		});
		// The detail, danmu and view requests are fired together; their responses may come back in
		// any order and are told apart only by request code.
		refresh();
		requestDanmu();
		viewPost();

		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's life.
		IntentFilter filter = new IntentFilter("action_danmu_update");
		registerReceiver(danmuReceiver, filter);
		createTanMu();
	}

	private void refresh() {
		progressLayout.setVisibility(View.VISIBLE);
		requestData();
	}

	protected void send() {
		// The trimmed text is also kept in the content field, which replyComment reads for
		// replyContent. Text made only of spaces becomes empty and is rejected.
		content = edt.getText().toString().trim();
		LogUtils.i("release_type  " + release_type);
		// Shown before dispatch; the branches that post nothing dismiss it themselves, and
		// otherwise onSuccess dismisses it.
		progressDialog.show();
		if (release_type == RELEASE) {
			releaseComment(content);
		} else if (release_type == REPLY) {
			replyComment(content);
		}
	}

	/**
	 * 回复评论
	 */
	protected void replyComment(String replyText) {
		// A user id of 0 means no one is logged in, so the login screen opens instead of posting.
		if (LoginUtils.getInstance().getUser_id() == 0) {
			progressDialog.dismiss();
			startActivity(new Intent(this, LoginActivity.class));
		} else if (StringUtils.isEmpty(replyText)) {
			progressDialog.dismiss();
			Toast.makeText(this, "请填写评论", Toast.LENGTH_SHORT).show();
		} else {
			params = new HashMap<String, String>();
			params.put("postId", String.valueOf(id));
			params.put("replyUserId", String.valueOf(LoginUtils.getInstance()
					.getUser_id()));
			params.put("replyContent", content);
			// Both values come from the most recent onReplyComment call.
			params.put("altUserId", String.valueOf(altUserId));
			params.put("commentId", String.valueOf(comment_id));
			JSONObject object = new JSONObject(params);
			HttpPostUitls.getInstance().post(
					ConstantUrl.REPLYCOMMENT,
					object.toString(), this, REPLYPOST);
		}
	}

	/**
	 * 查看动态
	 */
	private void viewPost() {
		// onSuccess takes no action for VIEWPOST beyond hiding the progress views, so only the
		// request itself has any effect.
		params = new HashMap<String, String>();
		params.put("postId", String.valueOf(id));
		JSONObject object = new JSONObject(params);
		HttpPostUitls.getInstance().post(
				ConstantUrl.VIEWPOST,
				object.toString(), this, VIEWPOST);
	}

	/**
	 * 获取弹幕信息
	 */
	private void requestDanmu() {
		params = new HashMap<String, String>();
		params.put("postId", String.valueOf(id));
		JSONObject object = new JSONObject(params);
		HttpPostUitls.getInstance().post(
				ConstantUrl.POSTTANGMU,
				object.toString(), this, DANMU);
	}

	/**
	 * 发表评论
	 * 
	 * @param content
	 */
	protected void releaseComment(String content) {
		if (LoginUtils.getInstance().getUser_id() == 0) {
			progressDialog.dismiss();
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			if (StringUtils.isEmpty(content)) {
				progressDialog.dismiss();
				Toast.makeText(this, "请填写评论", Toast.LENGTH_SHORT).show();
			} else {
				params = new HashMap<String, String>();
				params.put("postId", String.valueOf(id));
				params.put("commentUserId", String.valueOf(LoginUtils
						.getInstance().getUser_id()));
				params.put("commentContent", content);
				object = new JSONObject(params);
				HttpPostUitls.getInstance().post(
						ConstantUrl.POSTCOMMENT,
						object.toString(), this, RELEASE_COMMENT);
			}
		}

	}

	/**
	 * 获取动态详情及评论信息
	 */
	private void requestData() {
		// start is fixed at "0", so each reload asks for the first page of comments; userid is "0"
		// when logged out.
		params = new HashMap<String, String>();
		params.put("postId", String.valueOf(id));
		params.put("userid", String.valueOf(LoginUtils.getInstance()
				.getUser_id()));
		params.put("start", "0");
		object = new JSONObject(params);
		HttpPostUitls.getInstance().post(
				ConstantUrl.POSTDETAIL,
				object.toString(), this, DATA);
	}

	@Override
	public void onSuccess(int respondCode, String json, int call) {
		super.onSuccess(respondCode, json, call);
		LogUtils.i(json);
		// Runs for every response code, including VIEWPOST and REPORT, so any reply that arrives
		// hides the dialog and the loading overlay.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressLayout.setVisibility(View.GONE);
		if (StringUtils.isNotEmpty(json)) {
			switch (call) {
			case DATA:
				refreshLayout.setRefreshing(false);
				entity = GsonUtils.getInstance().fromJson(json,
						HomePostEntity.class);
				updateUI();
				break;
			case LIKEPOST:// 点赞
				if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
					isPraise = true;
					// 详情未加载时没有赞数可更新
					if (entity != null) {
						// Updates the count locally instead of reloading; for example, 5 likes
						// becomes 6.
						int num = entity.getLikeNum();
						num++;
						entity.setLikeNum(num);
						tv_praise.setText(String.valueOf(entity.getLikeNum()));
					}
					Drawable drawable = getResources().getDrawable(
							R.drawable.icon_detail_praise_press);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					tv_praise.setCompoundDrawables(drawable, null, null, null);
				}
				break;
			case RELEASE_COMMENT:// 发布评论
				if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
					edt.setHint("发表评论");
					// Returns the input to new-comment mode, so the next send is a plain comment
					// even if this one was a reply.
					release_type = RELEASE;
					edt.setText("");
					requestData();
					// 弹幕信息
					requestDanmu();
					// This broadcast also reaches this activity's own danmuReceiver, which calls
					// requestDanmu once more.
					Intent intent = new Intent("action_danmu_update");
					sendBroadcast(intent);
				}
				break;
			case DANMU:// 弹幕数据
				if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
					JSONObject object = GsonUtils.getJSONObject(json);
					// The danmu list is read from the "tangs" key of the response object.
					JSONArray array = object.optJSONArray("tangs");
					ArrayList<TanmuBean> data = GsonUtils
							.getInstance()
							.fromJson(
									array.toString(),
									new TypeToken<ArrayList<TanmuBean>>() {
									}.getType());

					// A null or empty list leaves the previous beans and the running overlay
					// unchanged.
					if (data != null && data.size() > 0) {
						LogUtils.i(System.currentTimeMillis() + "--0---"
								+ data.get(0).getContent());
						// beans is the same list handed to danmuView.prepare, so it is refilled in
						// place rather than replaced.
						beans.clear();
						beans.addAll(data);
						LogUtils.i(System.currentTimeMillis() + "--1---"
								+ beans.get(0).getContent());
						if (danmuView != null) {
							danmuView.setBeans(beans);
							danmuView.reStart();
						}
					}
				}
				break;
			case VIEWPOST:

				break;
			case REPLYPOST:

				if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
					edt.setHint("发表评论");
					release_type = RELEASE;
					edt.setText("");
					requestData();
					// 弹幕信息
					requestDanmu();
					Intent updateIntent = new Intent("action_danmu_update");
					sendBroadcast(updateIntent);
				}
				break;
			default:
				break;
			}
		}else{
			// With an empty body, only a detail load needs follow-up, to stop the pull-to-refresh
			// spinner.
			if(call==DATA){
				refreshLayout.setRefreshing(false);
			}
		}
	}

	private void createTanMu() {
		// init already runs on the UI thread, so this runs at once. The TimerTask fires runTanMu
		// first after 500 ms and then every 1500 ms on the Timer's own thread. A TimerTask can be
		// scheduled only once, and this is its only scheduling.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				danmuView.prepare(PostDetailsActivity.this, container, beans);
				danmuView.start();
				timer.schedule(timerTask, 500, 1500);
			}
		});
	}

	private void updateUI() {
		progressDialog.dismiss();
		// An empty head image URL falls back to the bundled default avatar.
		if (StringUtils.isNotEmpty(entity.getHeadImg())) {
			ImageLoaderHelper.loadAvatarImage(entity.getHeadImg(), avatar,
					"@80w_80h.jpg");
		}else{
			avatar.setImageResource(R.drawable.icon_avatar_women);
		}
		tv_name.setText(entity.getNickName());
		tv_date.setText(DateUtil.getTime1(entity.getCreate()));
		tv_title.setText(entity.getTitle());
		tv_content.setText(entity.getContent());
		tv_praise.setText(String.valueOf(entity.getLikeNum()));
		tv_browse.setText(String.valueOf(entity.getViewNum()));
		Drawable drawable = null;
		// Only the exact value "y" counts as liked; any other value, including null, shows the
		// normal icon.
		if ("y".equals(entity.getLikeStatus())) {
			isPraise = true;
			drawable = getResources().getDrawable(
					R.drawable.icon_detail_praise_press);
		} else {
			isPraise = false;
			drawable = getResources().getDrawable(
					R.drawable.icon_detail_praise_normal);
		}
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		tv_praise.setCompoundDrawables(drawable, null, null, null);
		if (entity.getPostImages().size() > 0) {
			imageLayout.setVisibility(View.VISIBLE);
		} else {
			imageLayout.setVisibility(View.GONE);
		}
		// pics holds the URL of every image, not just the first nine, so the viewer opened on
		// click gets the full array plus the tapped index.
		int count = entity.getPostImages().size();
		String[] pics = new String[count];
		ArrayList<HomeEntity.PostImage> images = entity.getPostImages();
		for (int j = 0; j < count; j++) {
			pics[j] = images.get(j).getSmallImgUrl();
		}
		// Fills as many slots as there are images, up to nine, and hides the rest. With 3 images,
		// slots 0–2 show and 3–8 are hidden; with 12 images, all nine show and none are hidden.
		int i = 0, lenght = Math.min(count, imViews.length);
		for (; i < lenght; i++) {
			pics[i] = entity.getPostImages().get(i).getSmallImgUrl();
			imViews[i].setVisibility(View.VISIBLE);
			imViews[i].setOnClickListener(new OnImageClickLitener(this, pics,
					i));
			ImageLoaderHelper.loadDetailScaleTypeImage(pics[i], imViews[i],
					"@200w.jpg");

		}
		for (; i < imViews.length; i++) {
			imViews[i].setVisibility(View.GONE);
		}
		// When there are no comments, only the tv_tucao header is hidden; entities is cleared and
		// refilled only when comments exist.
		if (entity.getComments().size() > 0) {
			entities.clear();
			entities.addAll(entity.getComments());
			adapter.notifyDataSetChanged();
			tv_tucao.setVisibility(View.VISIBLE);
		} else {
			tv_tucao.setVisibility(View.GONE);
		}
		updateMore();
	}

	private void updateMore() {
		// The "more" link appears only when over ten comments came back, for example 11.
		if (entity.getComments().size() > 10) {
			tv_more.setVisibility(View.VISIBLE);
		} else {
			tv_more.setVisibility(View.GONE);
		}
	}

	private void priase() {
		// Unlike send, liking shows no progress dialog.
		if (LoginUtils.getInstance().getUser_id() == 0) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			params = new HashMap<String, String>();
			params.put("postId", String.valueOf(id));
			params.put("userId", String.valueOf(LoginUtils.getInstance()
					.getUser_id()));
			object = new JSONObject(params);
			HttpPostUitls.getInstance().post(
					ConstantUrl.LIKEPOSTS,
					object.toString(), this, LIKEPOST);
		}
	}

	@OnClick({ R.id.tv_praise, R.id.tv_send, R.id.back, R.id.tv_more,
			R.id.tv_report })
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.tv_praise:
			if (!isPraise) {
				priase();
			} else {
				Toast.makeText(this, "已点过赞", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_send:
			LogUtils.i("release_type  " + release_type);
			send();
			break;
		case R.id.back:
			// Hides the overlay before leaving.
			danmuView.hide();
			onBackPressed();
			break;
		case R.id.tv_report:
			createDialog();
			break;
		case R.id.tv_more:
			Intent intent = new Intent(this, PostCommentAllActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("举报内容");
		builder.setItems(reports, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Turns the 0-based list position into a 1-based complaint number, so the first
				// reason is sent as 1.
				complain(which + 1);
			}
		});
		builder.create();
		// show() builds and shows its own dialog, so the result of create() above is not used.
		builder.show();
	}

	/**
	 * onSuccess has no case for REPORT, so its response only dismisses the progress dialog and
	 * hides the loading overlay.
	 */
	protected void complain(int which) {
		if (LoginUtils.getInstance().getUser_id() == 0) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		params = new HashMap<String, String>();
		params.put("userid",
				String.valueOf(LoginUtils.getInstance().getUser_id()));
		params.put("postid", String.valueOf(id));
		params.put("complain", String.valueOf(which));
		JSONObject jsonObject = new JSONObject(params);
		HttpPostUitls.getInstance().post(
				ConstantUrl.COMLAINPOST,
				jsonObject.toString(), this, REPORT);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if (danmuView != null) {
				// start() is called only if the overlay is not already running; show() then makes
				// it visible.
				if (!danmuView.isStart()) {
					danmuView.start();
				}
				danmuView.show();
			}
		} else {
			if (danmuView != null) {
				danmuView.hide();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the overlay, which onResume restarts. The Timer is not cancelled here, so runTanMu
		// keeps being called while paused.
		if (danmuView != null) {
			danmuView.pause();
			danmuView.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (danmuView != null) {
			danmuView.start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The Timer and task are cancelled and nulled before danmuView is nulled below. The null
		// checks in onCheckedChanged, onPause and onResume guard any call made after that.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		unregisterReceiver(danmuReceiver);
		danmuView.stop();
		danmuView = null;
	}

	@Override
	public void onRefresh() {
		// Drives the same detail request as the first load; onSuccess turns the spinner off for
		// both a filled and an empty DATA response.
		refreshLayout.setRefreshing(true);
		requestData();
	}

	class TanmuTask extends TimerTask {
		@Override
		public void run() {
			danmuView.runTanMu();
		}
	}

	// 监听弹幕刷新
	BroadcastReceiver danmuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only action_danmu_update is registered, so this check matches every broadcast the
			// filter lets through.
			if (intent.getAction().equals("action_danmu_update")) {
				requestDanmu();
			}
		}
	};

	/**
	 * Type 0 replies to the comment's author; type 1 replies to the user that the inner reply
	 * targeted. A blank name shows as "匿名". Any other type keeps the values from the previous call
	 * but still switches to reply mode.
	 */
	@Override
	public void onReplyComment(PostCommentEntity entity, int type,int commentid) {
		/** 0. 回复评论内容
		 * 1. 回复评论下的回复
		 */
		if (type == 0) { 
			altUserId = entity.commentUserId;
			comment_id = commentid;
			nickName = StringUtils.isNotEmpty(entity.nickName) ? entity.nickName
					: "匿名";
		} else if (type == 1) {
			altUserId = entity.altUserId;
			comment_id = commentid;
			nickName = StringUtils.isNotEmpty(entity.altUserNickName) ? entity.altUserNickName : "匿名";
		}
		reply(entity);
	}

	/**
	 * 回复评论
	 * 
	 * @param entity
	 */
	private void reply(PostCommentEntity entity) {
		// Input changes to reply mode here, but the reply itself is sent only when the user
		// presses send. The hint shows "回复 " followed by the chosen name.
		mEntity = entity;
		release_type = REPLY;
		subString = "回复 " + nickName;
		edt.setHint(subString);
	}
	
	
}
