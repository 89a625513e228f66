/*
 * Searches albums or posts by keyword and shows the results in one pull-to-refresh list, swapping
 * between two adapters as the tabs change. The search button, the keyboard search action and the
 * tab taps all go through refresh(). The request is built in refreshData or loadMoreData from the
 * shared keywords, page and index fields, and its reply is handled in onSuccess. Each list
 * request's call code carries the tab index it was sent for, so onSuccess can drop results for a
 * tab the user has left. Praising a post stores its position in itemPos, and the LIKEPOST reply
 * later reads it to update that post's like count.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.adapter.FindHotAdapter;
import com.beltavel.adapter.HomeAdapter;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.listener.OnHomeItemPraiseListener;
import com.beltavel.model.FindEntity;
import com.beltavel.model.HomeEntity;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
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

/**
 * 搜索
 * */
@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivtiy 
										implements
										PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,OnHomeItemPraiseListener{

	@ViewInject(R.id.listView)
	PullToRefreshListView mListView;
	/**
	 * Backing list of the album tab; hotAdapter shows it and onItemClick reads it at position - 1.
	 */
	private List<FindEntity.AlbumEntity> ablumEntities;
	private FindHotAdapter hotAdapter;
	/**
	 * Backing list of the post tab; it is also read through itemPos by priase and by the LIKEPOST
	 * reply.
	 */
	private List<HomeEntity> homeEntities;
	private HomeAdapter homeAdapter;
	
	/**
	 * Trimmed text taken when a search is submitted; it keeps its value after the edit box is
	 * cleared on success, so pull-up paging keeps searching the same word.
	 */
	private String keywords;

	@ViewInject(R.id.edt_search)
	private EditText edt_search;
	
	@ViewInject(R.id.tv_tab_search_1)
	private TextView tv_tab_1;
	@ViewInject(R.id.tv_tab_search_2)
	private TextView tv_tab_2;

	/**
	 * Tab values for index; they are multiplied by 10000 into list call codes, e.g. INDEX_POST
	 * with REFRESH gives 120000 + 1001 = 121001.
	 */
	private static final int INDEX_ALBUM = 11;
	private static final int INDEX_POST = 12;
	/**
	 * Call codes stay below 10000 so that % 10000 recovers them from an offset code; LIKEPOST is
	 * sent without the tab offset.
	 */
	private static final int REFRESH = 1001;
	private static final int LOADMORE = 1002;
	private static final int LIKEPOST = 1003;
	
	/**确定当前请求编号*/
	private int index = 0;
	/**加载页码*/
	private int page = 0;
	private JSONObject object;
	private Map<String, String> params;
	/**
	 * Position of the post last praised; set before the like request is sent and read again when
	 * its reply arrives.
	 */
	private int itemPos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		AppManager.addActivity(this);
		initView();
	}
	
	private void initView(){
		index = INDEX_ALBUM;
		keywords = "";
		ablumEntities = new ArrayList<FindEntity.AlbumEntity>();
		hotAdapter = new FindHotAdapter(this, ablumEntities);
		homeEntities = new ArrayList<HomeEntity>();
		homeAdapter = new HomeAdapter(this,homeEntities);
		homeAdapter.setOnHomeItemPraiseListener(this);
		mListView.setAdapter(hotAdapter);
		// BOTH lets a pull-down start a fresh search and a pull-up fetch the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Submits on the keyboard's search action or on an Enter key-down; returning false
				// does not consume the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)){
					keywords = edt_search.getText().toString().trim();
					refresh();
				}
				return false;
			}
		});
		// Starts an initial search on the album tab with an empty keyword.
		refresh();
	}
	
	/**一个仍在进行的刷新（离开的标签或旧关键字）先结束，这次的请求才会发出*/
	private void refresh(){
		// refreshData is called only from onPullDownToRefresh, so a search is started here by
		// putting the list into its refreshing state rather than by calling refreshData directly;
		// the 100 ms post runs this later on the UI thread.
		mListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.onRefreshComplete();
				mListView.setRefreshing(true);			
			}
		}, 100);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshData();
	}
	
	private void refreshData(){
		// A new search restarts at page 0 and sends that page as start.
		page = 0;
		params = new HashMap<String, String>();
		params.put("keyWord", keywords);
		params.put("start", String.valueOf(page));
		object = new JSONObject(params);
	    // The call code records the tab the request was sent for, e.g. an album refresh sends 1001
	    // + 11 * 10000 = 111001.
	    HttpPostUitls.getInstance().post(index == INDEX_ALBUM ? ConstantUrl.SEARHALBUM : ConstantUrl.SEARCHPOST ,
				    object.toString(), this,REFRESH + index * 10000);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMoreData();
	}
	
	private void loadMoreData(){
		// Each pull-up advances the page by one, so the first pull-up after a refresh sends start
		// "1" with the keyword from the last submit.
		page ++;
		params = new HashMap<String, String>();
		params.put("keyWord", keywords);
		params.put("start", String.valueOf(page));
		object = new JSONObject(params);
	    HttpPostUitls.getInstance().post(index == INDEX_ALBUM ? ConstantUrl.SEARHALBUM : ConstantUrl.SEARCHPOST ,
				    object.toString(), this,LOADMORE + index * 10000);
	}
	
	@Override
	public void onSuccess(int respondCode, String json, int call) {
		super.onSuccess(respondCode, json, call);
		//列表请求的编号是REFRESH或LOADMORE加上发出时的index乘10000；已离开的标签的结果丢弃，新标签的请求随后就到
		if (call > 10000){
			// Example: a post-tab reply 121001 that arrives after a switch to albums gives 12 !=
			// 11 and is ignored; a matching reply is reduced to 1001.
			if (call / 10000 != index){
				return;
			}
			call %= 10000;
		}
		if (StringUtils.isNotEmpty(json)){
			if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE){
			  JSONObject jsonObject = GsonUtils.getJSONObject(json);
			  switch (call) {
				case REFRESH:
				case LOADMORE:
					// Clears the box once results arrive, while keywords still holds the searched
					// text.
					edt_search.setText("");
					if (index == INDEX_POST){
					   JSONArray array = jsonObject.optJSONArray("posts");
					   ArrayList<HomeEntity> data = GsonUtils.getInstance().fromJson(array.toString(), new TypeToken<ArrayList<HomeEntity>>(){}.getType());
					   
					   // A refresh replaces the list contents; a load-more appends the page to
					   // what is already shown.
					   if (call == REFRESH){
					   	   homeEntities.clear();
					   }

					   homeEntities.addAll(data);
					   homeAdapter.notifyDataSetChanged();
					   mListView.onRefreshComplete();
					}
					
					if (index == INDEX_ALBUM){
						JSONArray jsonArray = jsonObject.optJSONArray("album");
						ArrayList<FindEntity.AlbumEntity> data = GsonUtils.getInstance().fromJson(jsonArray.toString(), new TypeToken<ArrayList<FindEntity.AlbumEntity>>(){}.getType());
						if (call == REFRESH){
							ablumEntities.clear();
						}
						ablumEntities.addAll(data);
						hotAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete();
					}
					break;
				case LIKEPOST:
					// The like is applied locally by setting the status to "y" and raising the
					// count by one, e.g. 5 becomes 6, without reloading the list.
					int likeNum = homeEntities.get(itemPos).getLikeNum(); 
				    homeEntities.get(itemPos).setLikeStatus("y");
				    likeNum = likeNum + 1;
				    homeEntities.get(itemPos).setLikeNum(likeNum);
				    homeAdapter.notifyDataSetChanged();
				break;
				default:
					break;
				}
			}
		}
		//空结果或其他code也结束列表的刷新
		if (call != LIKEPOST){
			mListView.onRefreshComplete();
		}
	}
	
	@OnClick({R.id.tv_tab_search_1,R.id.tv_tab_search_2,R.id.tv_cancel,R.id.tv_search})
	public void onViewClick(View view){
		switch (view.getId()) {
		case R.id.tv_cancel:
			onBackPressed();
			break;
        case R.id.tv_search:
        	keywords = edt_search.getText().toString().trim();
        	refresh();
			break;
		case R.id.tv_tab_search_1:
			// Highlights the chosen tab and swaps the adapter, then sets index before refresh, so
			// the new request and the stale-result check in onSuccess both use the new tab.
			tv_tab_1.setBackgroundColor(getResources().getColor(R.color.message_tab_press_color));
			tv_tab_2.setBackgroundColor(getResources().getColor(R.color.white));
			mListView.setAdapter(hotAdapter);	
			index = INDEX_ALBUM;
			refresh();
			break;
		case R.id.tv_tab_search_2:
			tv_tab_1.setBackgroundColor(getResources().getColor(R.color.white));
			tv_tab_2.setBackgroundColor(getResources().getColor(R.color.message_tab_press_color));
			mListView.setAdapter(homeAdapter);	
			index = INDEX_POST;
			refresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is skipped and entries are read at position - 1, so the row at position 1
		// opens element 0.
		if (position > 0){
			if (index == INDEX_ALBUM){
				Intent intent = new Intent(this,AlbumDetailsActivity.class);
				intent.putExtra("id", ablumEntities.get(position - 1).getAlbumId());
				startActivity(intent);
			}
			
			if (index == INDEX_POST){
				HomeEntity entity = homeEntities.get(position - 1);
				Intent intent = new Intent(this, PostDetailsActivity.class);
				intent.putExtra("title", "主题帖");
				intent.putExtra("id", entity.getPostId());
				startActivity(intent);
			} 
		}
	}
	
	@Override
	public void onHomeItemPraise(int position) {
		itemPos = position;
		priase();
	}
	
	private void priase(){
		// A user id of 0 is treated as logged out and opens the login screen instead of sending
		// the like.
		if (LoginUtils.getInstance().getUser_id() == 0){
			startActivity(new Intent(this,LoginActivity.class));
		}else{
			params = new HashMap<String, String>();
			params.put("postId", String.valueOf(homeEntities.get(itemPos).getPostId()));
			params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
			JSONObject object = new JSONObject(params);
			HttpPostUitls.getInstance().post(ConstantUrl.LIKEPOSTS, object.toString(), this,LIKEPOST);
		}
	}
}
