/*
 * Shows the user's messages in a pull-to-refresh list that can be pulled both ways, and opens the
 * related post when a message is tapped. The first page is cached as raw JSON in
 * SharedPreferences, so onActivityCreated can show it before any request returns. Becoming
 * visible, through onResume or onHiddenChanged, starts a refresh after a short delay. Pulling down
 * reloads from offset 0, and pulling up asks for the next 20. Every response comes back to
 * onSuccess and is told apart by the call code sent with its request; entities is the one list the
 * adapter reads.
 */
package com.beltavel.fragment;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltavel.R;
import com.beltavel.activity.PostDetailsActivity;
import com.beltavel.adapter.MsgAdapter;
import com.beltavel.base.BaseFragment;
import com.beltavel.model.MsgEntity;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ws.library.widget.pulltorefresh.PullToRefreshBase;
import com.ws.library.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChildMessageFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.listView)
	private PullToRefreshListView mListView;

	/**
	 * Call codes passed with each request and returned in onSuccess to tell the responses apart.
	 */
	private static final int REFRESH = 1001;
	private static final int LOADMORE = 1002;
	private static final int UPDATEUNREAD = 1008;

	private Activity context;
	private SharedPreferences sp;

	private List<MsgEntity> entities;
	private MsgAdapter adapter;
	private Map<String, String> params;
	/**
	 * Page counter for loading more; the request offset is page times 20, and a refresh resets it
	 * to 0.
	 */
	private int page = 0;

	private static final String SP_NAME = "msg_data";
	private static final String KEY_NAME = "first_msg_data";
	/**
	 * Tracks visibility from onHiddenChanged, so onResume does not refresh while the fragment is
	 * hidden.
	 */
	private boolean isHidden;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_child_messge, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		entities = new ArrayList<MsgEntity>();
		adapter = new MsgAdapter(context, entities);
		mListView.setAdapter(adapter);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setVisibility(View.VISIBLE);

		// Must be set before any REFRESH response arrives, because onSuccess writes the cache
		// through sp.
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String data = sp.getString(KEY_NAME, null);
		// A null or empty cache leaves the list empty until the network answers.
		if (StringUtils.isNotEmpty(data)) {

			List<MsgEntity> msgs = GsonUtils.getInstance().fromJson(data,
					new TypeToken<ArrayList<MsgEntity>>() {
					}.getType());
			entities.clear();
			entities.addAll(msgs);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden)
			refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHidden = hidden;
		if (!isHidden)
			refresh();
	}

	private void refresh() {

		// Runs after 100 ms on the list's message queue. Limiting the mode to pull-from-start
		// makes the refreshing state show at the top, and onSuccess sets Mode.BOTH back.
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mListView.setRefreshing();
			}
		}, 100);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Row positions run one ahead of entities, so position 0 is skipped and position 3 maps to
		// entities.get(2).
		if (position > 0) {
			MsgEntity entity = entities.get(position - 1);
			// Marks the message read locally before the server request, so the row shows as read
			// the next time the adapter draws it.
			entities.get(position-1).setIsRead("y");
			LogUtils.i(" commentid " + entity.commentId);
			updateUnread(entity.commentId);
			LogUtils.i(" id " + entity.getPostId());
			Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
			intent.putExtra("title", "主题帖");
			intent.putExtra("id", entity.getPostId());
			startActivity(intent);
		}
	}

	private void updateUnread(int commentId) {
		params = new HashMap<String, String>();
		params.put("commentId", String.valueOf(commentId));
		params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
		JSONObject jsonObject = new JSONObject(params);
		HttpPostUitls.getInstance().post(ConstantUrl.MDFUNREAD,
				jsonObject.toString(), this, UPDATEUNREAD);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		refeshData();
	}

	/**
	 * 重新刷新
	 */
	private void refeshData() {
		page = 0;
		params = new HashMap<String, String>();
		params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
		params.put("start", String.valueOf(page));
		JSONObject jsonObject = new JSONObject(params);
		HttpPostUitls.getInstance().post(ConstantUrl.TANMUMSG,
				jsonObject.toString(), this, REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		loadData();
	}

	/**
	 * 加载更多
	 */
	private void loadData() {
		page++;
		params = new HashMap<String, String>();
		params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
		// Offsets step by 20: page 1 asks from 20 and page 2 from 40.
		params.put("start", String.valueOf(page * 20));
		JSONObject jsonObject = new JSONObject(params);
		HttpPostUitls.getInstance().post(ConstantUrl.TANMUMSG,
				jsonObject.toString(), this, LOADMORE);
	}

	@Override
	public void onSuccess(int respondCode, String json, int call) {
		LogUtils.i(json);

		// Set before the success check, so both pull directions are enabled again even after a
		// failed response.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		if (StringUtils.isNotEmpty(json) && Constant.SUCCESS_CODE == GsonUtils.getCode(json)) {
			JSONObject object =  GsonUtils.getJSONObject(json);
			JSONArray array;
			switch (call) {
			case REFRESH:
			case LOADMORE:
				array = object.optJSONArray("msgs");
				List<MsgEntity> msgs = GsonUtils.getInstance().fromJson(array.toString(),
						new TypeToken<ArrayList<MsgEntity>>() {
						}.getType());

				// Only a refresh replaces the cached array and clears the list; a load-more
				// appends after the existing entries.
				if (call == REFRESH) {
					sp.edit().putString(KEY_NAME, array.toString()).commit();
					entities.clear();
				}
				entities.addAll(msgs);
				adapter.notifyDataSetChanged();
				mListView.onRefreshComplete();
				break;
			case UPDATEUNREAD:
				break;
			default:
				break;
			}
		} else if (call != UPDATEUNREAD) {
			mListView.onRefreshComplete();
		}

	}

}
