/*
 * Shows the posts the logged-in user has replied to in a pull-to-refresh list that is filled page
 * by page from the server. At start it shows the first page cached in SharedPreferences, if there
 * is one, and schedules the refreshing state. A pull down resets the page to 0 and replaces the
 * list; a pull up raises the page and appends. Replies come back through onSuccess, which picks a
 * branch from the call code given to HttpPostUitls.post. Deleting runs deletePost, then the
 * confirm dialog, then delete(), and removes the row only when the server confirms. The entities
 * list is shared with the adapter, so every change is followed by notifyDataSetChanged.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.adapter.MyPostAdapter;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.listener.OnPostItemClickListener;
import com.beltavel.model.MyPostEntity;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ws.library.widget.pulltorefresh.PullToRefreshBase;
import com.ws.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.activity_my_post)
public class MyReplyPostActivity extends BaseActivtiy implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, OnPostItemClickListener {

	/**
	 * Request tags handed to HttpPostUitls.post and matched against the call argument in onSuccess
	 * to tell refresh, load-more and delete replies apart.
	 */
	private static final int REFRESH = 100;
	private static final int lOADMORE = 101;
	private static final int DELPOST = 102;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_back)
	private TextView tv_back;
	@ViewInject(R.id.listView)
	private PullToRefreshListView mListView;

	private Map<String, String> params;
	private MyPostAdapter adapter;
	/**
	 * The same list instance is given to the adapter, so it must be changed in place
	 * (clear/addAll/remove) and never reassigned, or the adapter would keep showing the old list.
	 */
	private List<MyPostEntity> entities;
	/**
	 * Page index sent as "start"; 0 is the first page.
	 */
	private int page = 0;
	private SharedPreferences sp;

	/**
	 * Holds the raw JSON array of the last successfully refreshed first page, read back in
	 * initView.
	 */
	private static final String KEY_NAME = "first_myrelypost_data";
	private static final String SP_NAME = "myrelypost_data";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		AppManager.addActivity(this);
		initView();
	}

	private void initView() {
		tv_back.setText("");
		tv_title.setText("我回复的帖子");
		entities = new ArrayList<MyPostEntity>();
		adapter = new MyPostAdapter(this, entities);
		adapter.setOnPostItemClickListener(this);
		adapter.setDeleteShow(false);
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		// BOTH enables pull down (onPullDownToRefresh) and pull up (onPullUpToRefresh).
		mListView.setMode(com.ws.library.widget.pulltorefresh.PullToRefreshBase.Mode.BOTH);
		// Switches the list into the refreshing state 100 ms later, after the cached rows below
		// have already been filled in.
		refresh();
		sp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String source = sp.getString(KEY_NAME, null);
		// With no cache (null or empty) the list stays empty until the first network reply
		// arrives.
		if(StringUtils.isNotEmpty(source)){
			ArrayList<MyPostEntity> data = GsonUtils.getInstance().fromJson(source, new TypeToken<ArrayList<MyPostEntity>>() {
			}.getType());
			entities.clear();
			entities.addAll(data);
			adapter.notifyDataSetChanged();
		}
	}

	private void refresh() {
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.setRefreshing(true);
			}
		}, 100);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshData();
	}

	private void refreshData() {
		// Resetting to 0 means the next pull up asks for page 1.
		page = 0;
		params = new HashMap<String, String>();
		params.put("userid", String.valueOf(LoginUtils.getInstance().getUser_id()));
		params.put("start", String.valueOf(page));
		// All map values are strings, so the user id goes out as a JSON string, for example
		// {"userid":"42","start":"0"}.
		JSONObject object = new JSONObject(params);
		HttpPostUitls.getInstance().post(ConstantUrl.MYCOMMEWNTPOSTS, object.toString(), this, REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMoreData();
	}

	private void loadMoreData() {
		// Raised before the request; onSuccess lowers it again if the reply fails, so the same
		// page is asked for next time.
		page++;
		params = new HashMap<String, String>();
		params.put("userid", String.valueOf(LoginUtils.getInstance().getUser_id()));
		params.put("start", String.valueOf(page));
		JSONObject object = new JSONObject(params);
		HttpPostUitls.getInstance().post(ConstantUrl.MYCOMMEWNTPOSTS, object.toString(), this, lOADMORE);
	}

	@Override
	public void onSuccess(int respondCode, String json, int call) {
		super.onSuccess(respondCode, json, call);
		LogUtils.i(json);
		if (StringUtils.isNotBlank(json)) {
			// GsonUtils.getCode reads the status code from the reply; other codes skip every
			// branch.
			if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
				switch (call) {
				case REFRESH:
				case lOADMORE:
					JSONArray array = GsonUtils.getJSONObject(json).optJSONArray("posts");
					ArrayList<MyPostEntity> data = GsonUtils.getInstance().fromJson(array.toString(), new TypeToken<ArrayList<MyPostEntity>>() {
					}.getType());
					// Only a refresh overwrites the cache and clears the list; a load-more appends
					// to what is already shown.
					if (call == REFRESH) {
						sp.edit().putString(KEY_NAME,array.toString()).commit();
						entities.clear();
					}
					entities.addAll(data);
					adapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
					break;
				case DELPOST:
					// index is the position stored by deletePost when the dialog was opened.
					entities.remove(index);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
		// 空回复或非100时也结束刷新，加载更多的页码退回
		if (call == lOADMORE && (StringUtils.isBlank(json) || GsonUtils.getCode(json) != Constant.SUCCESS_CODE)) {
			// For example, if a request for page 3 fails, page returns to 2, and the next pull up
			// asks for 3 again.
			page--;
		}
		// Runs for every reply, including deletes and failures, so the refresh indicator is always
		// stopped.
		mListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if (position > 0) {
			// Minus one because of the header row, so list position 1 maps to entities[0].
			MyPostEntity entity = entities.get(position - 1);
			LogUtils.i(" id " + entity.getPostId());
			Intent intent = new Intent(MyReplyPostActivity.this, PostDetailsActivity.class);
			intent.putExtra("title", "主题帖");
			// The post id is handed to PostDetailsActivity in the "id" extra.
			intent.putExtra("id", entity.getPostId());
			startActivity(intent);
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

	/**
	 * Position of the pending delete, shared by deletePost, delete() and the DELPOST branch; a
	 * second deletePost before the reply overwrites it.
	 */
	private int index;

	@Override
	public void deletePost(int position) {
		index = position;
		// Only the positive button goes on to delete(); the negative button just closes the
		// dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("删除提示").setMessage("您确定要删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				delete();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		alertDialog.show();

	}

	protected void delete() {
		params = new HashMap<String, String>();
		params.put("userid", String.valueOf(LoginUtils.getInstance().getUser_id()));
		// The post id of the chosen row is sent under the key "userId", next to "userid" holding
		// the logged-in user.
		params.put("userId", String.valueOf(entities.get(index).getPostId()));
		JSONObject object = new JSONObject(params);
		HttpPostUitls.getInstance().post(ConstantUrl.DELPOST, object.toString(), this, DELPOST);
	}

	/**
	 * Part of OnPostItemClickListener; this screen does nothing on edit.
	 */
	@Override
	public void editPost(int position) {
	}
}
