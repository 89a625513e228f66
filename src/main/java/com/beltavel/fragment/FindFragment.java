/*
 * Builds the discover screen: featured posts, hot albums and recommended users in three lists, all
 * filled from one FIND request. The three lists are created once and refilled in place, because
 * each adapter keeps a reference to its list. A request goes out on start, on a swipe refresh and
 * whenever the "action_foucs_album_update" broadcast arrives. Every response reaches onSuccess,
 * which hides both loading indicators first. A praise on a featured post stores its position in
 * itemPos, and the LIKEPOST response updates that same row's like count locally.
 */
package com.beltavel.fragment;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.beltavel.R;
import com.beltavel.activity.AlbumDetailsActivity;
import com.beltavel.activity.HotAlbumsActivity;
import com.beltavel.activity.HotPostsActivity;
import com.beltavel.activity.HotUsersActivity;
import com.beltavel.activity.LoginActivity;
import com.beltavel.activity.PersonInfoActivity;
import com.beltavel.activity.PostDetailsActivity;
import com.beltavel.activity.SearchActivity;
import com.beltavel.adapter.FindGreatAdapter;
import com.beltavel.adapter.FindHotAdapter;
import com.beltavel.adapter.FindUserAdapter;
import com.beltavel.base.BaseFragment;
import com.beltavel.listener.OnHomeItemPraiseListener;
import com.beltavel.model.FindEntity;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ws.library.widget.listview.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class FindFragment extends BaseFragment implements OnHomeItemPraiseListener {

	@ViewInject(R.id.listView_jx)
	private ScrollListView greatListView;
	@ViewInject(R.id.listView_hot)
	private ScrollListView hotListView;
	@ViewInject(R.id.listView_reco)
	private ScrollListView recoListView;
	@ViewInject(R.id.refreshLayout)
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(R.id.loading)
	private FrameLayout progressLayout;

	/**
	 * Call codes sent with each request and matched in onSuccess.
	 */
	private static final int DATA = 102;
	private static final int LIKEPOST = 103;

	private FindGreatAdapter greatAdapter;
	private FindHotAdapter hotAdapter;
	private FindUserAdapter userAdapter;

	private Map<String, String> params;
	private FindEntity findEntity;
	private List<FindEntity.FindPost> findPosts;
	private List<FindEntity.HotUser> hotUsers;
	private List<FindEntity.AlbumEntity> ablumEntities;
	/**
	 * Position of the featured post being praised; set by onHomeItemPraise and read again when the
	 * LIKEPOST response arrives.
	 */
	private int itemPos;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_find, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		findPosts = new ArrayList<FindEntity.FindPost>();
		greatAdapter = new FindGreatAdapter(getActivity(), findPosts);
		// Registers this fragment as the praise listener, so onHomeItemPraise receives the
		// position of the praised post.
		greatAdapter.setOnHomeItemPraiseListener(this);
		greatListView.setAdapter(greatAdapter);

		ablumEntities = new ArrayList<FindEntity.AlbumEntity>();
		hotAdapter = new FindHotAdapter(getActivity(), ablumEntities);
		hotListView.setAdapter(hotAdapter);

		hotUsers = new ArrayList<FindEntity.HotUser>();
		userAdapter = new FindUserAdapter(getActivity(), hotUsers);
		recoListView.setAdapter(userAdapter);

		refreshLayout.setColorSchemeColors(getResources().getColor(
				android.R.color.holo_green_dark));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// The spinner is switched on here and switched off in onSuccess, whatever the
				// response.
				refreshLayout.setRefreshing(true);
				requestData();
			}
		});

		initListViewListener();

		// The first load shows the full-screen progress layout instead of the swipe spinner.
		refresh();

		IntentFilter filter = new IntentFilter("action_foucs_album_update");
		// Registered with the activity here and unregistered in onDestroy, so the two calls must
		// stay paired.
		getActivity().registerReceiver(updateReceiver, filter);
	}

	private void refresh() {

		progressLayout.setVisibility(View.VISIBLE);
		requestData();
	}

	private void initListViewListener() {
		hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), AlbumDetailsActivity.class);
				// Positions index the lists directly, with no header offset: position 0 is the
				// first album.
				intent.putExtra("id", ablumEntities.get(position).getAlbumId());
				startActivity(intent);
			}
		});

		greatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FindEntity.FindPost post = findPosts.get(position);
				Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
				intent.putExtra("title", "精华帖");
				intent.putExtra("id", post.getPostId());
				startActivity(intent);
			}
		});
		
		recoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				FindEntity.HotUser hotUser = hotUsers.get(position);
				Intent intent= new Intent(getActivity(),PersonInfoActivity.class);
				intent.putExtra("userId", hotUser.getHotUserId());
				startActivity(intent);
			}
		});

	}

	@OnClick({ R.id.search, R.id.rl_find_menu_1, R.id.rl_find_menu_2, R.id.rl_find_menu_3 })
	public void onViewClick(View view) {

		switch (view.getId()) {
		case R.id.search:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.rl_find_menu_1:
			startActivity(new Intent(getActivity(), HotPostsActivity.class));
			break;
		case R.id.rl_find_menu_2:
			startActivity(new Intent(getActivity(), HotAlbumsActivity.class));
			break;
		case R.id.rl_find_menu_3:
			startActivity(new Intent(getActivity(), HotUsersActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(int respondCode, String json, int call) {
		LogUtils.i(json);
		progressLayout.setVisibility(View.GONE);
		refreshLayout.setRefreshing(false);
		// Both indicators are already cleared above, so a failed or empty response leaves the
		// lists as they were.
		if (StringUtils.isNotEmpty(json) && Constant.SUCCESS_CODE == GsonUtils.getCode(json)) {
			switch (call) {
			case DATA:
				// All three lists are cleared and refilled from the same parsed entity, so a
				// refresh fully replaces every section.
				findEntity = GsonUtils.getInstance().fromJson(json, FindEntity.class);
				findPosts.clear();
				findPosts.addAll(findEntity.getPosts());
				greatAdapter.notifyDataSetChanged();

				hotUsers.clear();
				hotUsers.addAll(findEntity.getHotUsers());
				userAdapter.notifyDataSetChanged();

				ablumEntities.clear();
				ablumEntities.addAll(findEntity.getAlbum());
				hotAdapter.notifyDataSetChanged();
				break;

			case LIKEPOST:
				// The reply body is not read. The count is raised locally by one, for example 7
				// becomes 8, and the post is marked as liked.
				int count = findPosts.get(itemPos).getLikeNum();
				findPosts.get(itemPos).setLikeStatus("y");
				findPosts.get(itemPos).setLikeNum(++count);
				greatAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onHomeItemPraise(int position) {

		itemPos = position;
		priase();
	}

	/**
	 * 点赞
	 */
	private void priase() {
		// A user id of 0 means no login: the login screen opens and no request is sent, so itemPos
		// stays set with no response pending.
		if (0 == LoginUtils.getInstance().getUser_id())
			startActivity(new Intent(getActivity(), LoginActivity.class));
		else {
			params = new HashMap<String, String>();
			params.put("postId", String.valueOf(findPosts.get(itemPos).getPostId()));
			params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
			JSONObject jsonObject = new JSONObject(params);
			HttpPostUitls.getInstance().post(ConstantUrl.LIKEPOSTS,
					jsonObject.toString(), this, LIKEPOST);
		}
	}

	BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads all three lists without showing the progress layout; onSuccess still hides
			// the indicators.
			if (intent.getAction().equals("action_foucs_album_update")) {
				requestData();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the activity returned here, which must be the same one the receiver was
		// registered with in onActivityCreated.
		getActivity().unregisterReceiver(updateReceiver);
	}

	protected void requestData() {

		params = new HashMap<String, String>();
		// Only the user id is sent; without a login it is sent as 0.
		params.put("userid", String.valueOf(LoginUtils.getInstance().getUser_id()));
		JSONObject jsonObject = new JSONObject(params);
		HttpPostUitls.getInstance().post(ConstantUrl.FIND,
				jsonObject.toString(), this, DATA);
	}
}
