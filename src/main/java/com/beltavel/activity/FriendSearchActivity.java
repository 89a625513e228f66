/*
 * Runs a friend search screen: the nickname typed into the search box is posted to the search
 * endpoint together with fixed filter values, and the returned users are shown in a
 * pull-to-refresh list. Searching, pull-down and pull-up all send a request through HttpPostUitls,
 * tagged REFRESH or LOADMORE. The response comes back in onSuccess, which uses that tag to replace
 * or extend the shared entities list behind the adapter. Tapping a row opens PersonInfoActivity
 * for that user.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.adapter.FriendAdapter;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.model.FindEntity;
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

@ContentView(R.layout.activity_search_friend)
public class FriendSearchActivity extends BaseActivtiy implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    /**
     * Request tags handed to post() and returned as the call argument of onSuccess, which uses
     * them to tell a fresh search from an appended page.
     */
    private static final int REFRESH = 1001;
    private static final int LOADMORE = 1002;

    @ViewInject(R.id.listView)
    PullToRefreshListView mListView;
    @ViewInject(R.id.edt_search)
    private EditText edt_search;

    private FriendAdapter adapter;

    /**
     * Number of pages loaded since the last refresh; loadMore turns it into a row offset of page *
     * 20.
     */
    private int page = 0;
    /**
     * These filter values are sent unchanged with every request; nothing in this class reassigns
     * them.
     */
    private int inLineTime = 1;
    private int gender = 1;
    private int city = 2;
    private int leaveGroup = 2;
    /**
     * Latest trimmed search text, captured only when a search is triggered, so edits typed later
     * do not affect paging until the next search.
     */
    private String nick;

    private Map<String, String> params;
    private JSONObject object;

    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
     */
    private List<FindEntity.HotUser> entities;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        ViewUtils.inject(this);
        AppManager.addActivity(this);
        initView();

    }

    private void initView() {
        entities = new ArrayList<>();
        adapter = new FriendAdapter(this, entities);

        mListView.setAdapter(adapter);
        // BOTH lets pull-down reach onPullDownToRefresh and pull-up reach onPullUpToRefresh.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action or a hardware Enter; event is null when
                // only an IME action is delivered, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    nick = edt_search.getText().toString().trim();
                    refresh();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    private void refresh() {
        // The 100 ms delay lets the list finish any pending layout before setRefreshing shows the
        // refresh header; the library then calls onPullDownToRefresh, which sends the request.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setRefreshing();
            }
        },100);
    }

    @OnClick(value = {R.id.tv_cancel, R.id.tv_tab_search_1, R.id.tv_tab_search_2, R.id.tv_search})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_search:
                nick=edt_search.getText().toString().trim();
                refresh();
                break;
        }
    }

    @Override
    public void onSuccess(int respondCode, String json, int call) {
        LogUtils.i(json);
        if (StringUtils.isNotEmpty(json)) {
            if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
                JSONObject object = GsonUtils.getJSONObject(json);
                switch (call) {
                    case REFRESH:
                    case LOADMORE:
                        JSONArray array = object.optJSONArray("users");
                        ArrayList<FindEntity.HotUser> data = GsonUtils.getInstance().fromJson(array.toString(),
                                new TypeToken<ArrayList<FindEntity.HotUser>>() {
                                }.getType());
                        // A REFRESH result replaces the list, and a LOADMORE result is appended
                        // after the rows already shown.
                        if (call == REFRESH)
                            entities.clear();
                        entities.addAll(data);
                        adapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                        break;
                }
            }
        }
        // This also runs when the body is empty, the code is not a success, or the tag is unknown,
        // so the refresh indicator is always dismissed.
        mListView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData();
    }

    private void refreshData() {
        // Resetting page makes the next load-more request offset 20. The first request sends start
        // as page itself, which is 0 here.
        page = 0;
        params = new HashMap<>();
        params.put("leaveGroup", String.valueOf(leaveGroup));
        params.put("onlineTime", String.valueOf(inLineTime));
        params.put("gender", String.valueOf(gender));
        params.put("city", String.valueOf(city));
        params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
        params.put("nick", nick);
        params.put("start", String.valueOf(page));
        object = new JSONObject(params);
        HttpPostUitls.getInstance().post(ConstantUrl.SEARCHFRIEND, object.toString(), FriendSearchActivity.this, REFRESH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private void loadMore() {
        page++;
        params = new HashMap<>();
        params.put("leaveGroup", String.valueOf(leaveGroup));
        params.put("onlineTime", String.valueOf(inLineTime));
        params.put("gender", String.valueOf(gender));
        params.put("city", String.valueOf(city));
        params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
        params.put("nick", nick);
        // Example: after a refresh, the first pull-up sets page to 1 and sends start 20, and the
        // second sends start 40.
        params.put("start", String.valueOf(page * 20));
        JSONObject object = new JSONObject(params);
        HttpPostUitls.getInstance().post(ConstantUrl.SEARCHFRIEND, object.toString(), FriendSearchActivity.this, LOADMORE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list reports one row ahead of entities, so position 1 maps to entities[0]; position
        // 0 has no entity and is ignored.
        if (position > 0) {
            Intent intent = new Intent(this, PersonInfoActivity.class);
            intent.putExtra("userId", entities.get(position - 1).getHotUserId());
            intent.putExtra("chatType", 1);
            startActivity(intent);
        }
    }
}
