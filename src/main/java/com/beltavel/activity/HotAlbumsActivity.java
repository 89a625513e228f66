/*
 * Shows a paged list of albums from the server and opens an album's details when a row is tapped.
 * Pulling down calls refreshData, which posts page 0 tagged REFRESH; pulling up calls loadData,
 * which posts the next page tagged LOADMORE. onSuccess parses the "album" array from a successful
 * reply, replaces or extends the entities list the adapter shares, and ends the list's refresh
 * state.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.adapter.FindHotAdapter;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.model.FindEntity;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.utils.GsonUtils;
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

@ContentView(R.layout.activity_hot_posts)
public class HotAlbumsActivity extends BaseActivtiy implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private PullToRefreshListView mListView;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    private FindHotAdapter adapter;
    /**
     * The adapter is given this same list object, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<FindEntity.AlbumEntity> entities;
    private Map<String, String> params;

    private final static int REFRESH = 1001;
    private final static int LOADMORE = 1002;

    /**
     * Page index last requested: 0 after a refresh, raised by one before each load-more request.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the injected views and the back click, so it must run before tv_title and
        // mListView are used below.
        ViewUtils.inject(this);
        AppManager.addActivity(this);
        tv_title.setText("热门推荐");
        entities = new ArrayList<FindEntity.AlbumEntity>();
        adapter = new FindHotAdapter(this, entities);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        // onCreate sends no request itself; after 500 ms it only switches the list into its
        // refreshing state.
        mListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.setRefreshing(true);
            }
        }, 500);
    }

    @Override
    public void onSuccess(int respondCode, String json, int call) {
        super.onSuccess(respondCode, json, call);
        LogUtils.i(json);
        if (StringUtils.isNotEmpty(json)) {
            if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
                JSONObject object = GsonUtils.getJSONObject(json);
                switch (call) {
                    case REFRESH:
                    case LOADMORE:
                        // The "album" array is read as JSON and Gson turns it into album entities
                        // through the TypeToken's generic list type.
                        JSONArray array = object.optJSONArray("album");
                        ArrayList<FindEntity.AlbumEntity> data = GsonUtils.getInstance().fromJson(array.toString(),
                                new TypeToken<ArrayList<FindEntity.AlbumEntity>>() {
                                }.getType());
                        // A refresh replaces the rows, so 20 shown and 10 received leaves 10; a
                        // load-more appends them, leaving 30.
                        if (call == REFRESH)
                            entities.clear();
                        entities.addAll(data);
                        adapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                        break;
                }
            }
        }
        // An empty body or another code ends the refresh too, so the list can be pulled again.
        mListView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData();
    }

    private void refreshData() {
        page = 0;
        params = new HashMap<String, String>();
        // The page number goes as a string under "start", so a refresh sends the body
        // {"start":"0"}.
        params.put("start", page + "");
        JSONObject object = new JSONObject(params);
        HttpPostUitls.getInstance().post(ConstantUrl.HOTALBUMS, object.toString(), this, REFRESH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData();
    }

    private void loadData() {
        // The counter rises before the request, so the first pull-up after a refresh asks for
        // start 1 and the next for start 2.
        page += 1;
        params = new HashMap<String, String>();
        params.put("start", page + "");
        JSONObject object = new JSONObject(params);
        HttpPostUitls.getInstance().post(ConstantUrl.HOTALBUMS, object.toString(), this, LOADMORE);
    }

    @OnClick(R.id.top_view_back)
    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions run one ahead of entities: position 0 opens nothing and position 3 opens
        // the album at index 2, passed by its album id as the "id" extra.
        if (position > 0) {
            Intent intent = new Intent(this, AlbumDetailsActivity.class);
            intent.putExtra("id", entities.get(position - 1).getAlbumId());
            startActivity(intent);
        }
    }

}
