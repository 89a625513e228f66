/*
 * Shows the signed-in user's friend list in a pull-to-refresh list with two tabs, tv_attention and
 * tv_fens, which set type to 1 or 2. Choosing a tab or opening the screen forces a pull-down
 * refresh, which posts userId, type and start to the friend-list endpoint tagged REFRESH, while
 * pull-up posts the next page tagged LOADMORE. onSuccess reads the "friends" array and replaces or
 * extends the entities list shared with the adapter. Tapping a row opens PersonInfoActivity for
 * that friend.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.adapter.MyFriendAdapter;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.model.MyFriendEntity;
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

@ContentView(R.layout.activity_myfriendlist)
public class MyFriendListActivity extends BaseActivtiy implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    /**
     * Views are bound by ViewUtils.inject in onCreate, so they are null until then.
     */
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_attention)
    private TextView tv_attention;
    @ViewInject(R.id.tv_fens)
    private TextView tv_fens;
    @ViewInject(R.id.listView)
    private PullToRefreshListView mListView;

    private MyFriendAdapter adapter;

    private static final int REFRESH = 1001;
    private static final int LOADMORE = 1002;

    /**
     * page counts load-more pages since the last refresh and gives the offset page * 20.
     */
    private int page = 0;
    /**
     * Tab selector sent as the "type" parameter: 1 for tv_attention and 2 for tv_fens, and 1 at
     * start, matching the initial tab colours.
     */
    private int type = 1;

    private Map<String, String> params;

    /**
     * This is the list the adapter reads, so it is always changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<MyFriendEntity> entities;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        ViewUtils.inject(this);
        AppManager.addActivity(this);
        initView();

    }

    private void initView() {
        tv_back.setText("");
        tv_title.setText("我的好友");
        tv_attention.setBackgroundColor(getResources().getColor(R.color.message_tab_press_color));
        tv_fens.setBackgroundColor(getResources().getColor(R.color.white));


        entities = new ArrayList<>();
        adapter = new MyFriendAdapter(this, entities);
        mListView.setAdapter(adapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        adapter.notifyDataSetChanged();
        // Loads the first page as soon as the screen is built, with no user action needed.
        refresh();
    }

    private void refresh() {
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restricting the mode to PULL_FROM_START makes setRefreshing act as a pull-down,
                // routing to onPullDownToRefresh; only a successful REFRESH response in onSuccess
                // sets BOTH again and re-enables pull-up.
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.setRefreshing();
            }
        }, 100);
    }

    @OnClick(value = {R.id.tv_attention, R.id.tv_fens, R.id.back_top_bar})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_attention:
                // Changing type and then refreshing reloads from offset 0, so rows from the other
                // tab are cleared instead of mixed in.
                type = 1;
                tv_attention.setBackgroundColor(getResources().getColor(R.color.message_tab_press_color));
                tv_fens.setBackgroundColor(getResources().getColor(R.color.white));
                refresh();
                break;
            case R.id.tv_fens:
                type = 2;
                tv_attention.setBackgroundColor(getResources().getColor(R.color.white));
                tv_fens.setBackgroundColor(getResources().getColor(R.color.message_tab_press_color));
                refresh();
                break;
            case R.id.back_top_bar:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onSuccess(int respondCode, String json, int call) {
        // The base class sees every response before this class parses the list.
        super.onSuccess(respondCode, json, call);
        LogUtils.i(json);
        if (StringUtils.isNotEmpty(json)) {
            if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
                switch (call) {
                    case REFRESH:
                    case LOADMORE:
                        JSONObject object = GsonUtils.getJSONObject(json);
                        JSONArray array = object.optJSONArray("friends");
                        ArrayList<MyFriendEntity> data = GsonUtils.getInstance().fromJson(array.toString(),
                                new TypeToken<ArrayList<MyFriendEntity>>() {
                                }.getType());
                        // A refresh replaces the rows and re-enables pull-up loading; a load-more
                        // appends after the existing rows.
                        if (REFRESH == call) {
                            entities.clear();
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        entities.addAll(data);
                        adapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();


                        break;
                }
            }
        }
        // This also runs for empty bodies, non-success codes and other call tags, so the refresh
        // header is always dismissed.
        mListView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMoreData();
    }

    private void refreshData() {
        // The refresh request sends start as page, which is 0 after this reset; the next load-more
        // then sends 20.
        page = 0;
        params = new HashMap<>();
        params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
        params.put("type", String.valueOf(type));
        params.put("start", String.valueOf(page));
        JSONObject object = new JSONObject(params);
        HttpPostUitls.getInstance().post(ConstantUrl.MYFRIENDLIST, object.toString(), MyFriendListActivity.this, REFRESH);
    }

    private void loadMoreData() {
        page++;
        params = new HashMap<>();
        params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
        params.put("type", String.valueOf(type));
        // Example: the second pull-up after a refresh has page 2 and requests start 40.
        params.put("start", String.valueOf(page * 20));
        JSONObject object = new JSONObject(params);
        HttpPostUitls.getInstance().post(ConstantUrl.MYFRIENDLIST, object.toString(), MyFriendListActivity.this, LOADMORE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is one higher than the entity index, so row 1 opens entities[0]; position 0 has
        // no entity behind it.
        if (position > 0) {
            Intent intent = new Intent(this, PersonInfoActivity.class);
            intent.putExtra("userId", entities.get(position - 1).friendUserId);
            intent.putExtra("chatType", 1);
            startActivity(intent);
        }
    }
}
