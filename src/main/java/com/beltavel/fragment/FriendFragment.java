/*
 * Shows a paged list of users returned by a friend-search POST, filtered by three tabs and a
 * gender popup menu. The filter fields are shared state that is read each time a request body is
 * built. A pull-down resets paging and replaces the list, while a pull-up advances the page and
 * appends to it. Both requests end in onSuccess, which parses the "users" array, caches each user
 * locally and in App's user map, and redraws the adapter. Tapping a row opens a chat with that
 * user.
 */
package com.beltavel.fragment;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavel.App;
import com.beltavel.R;
import com.beltavel.activity.FriendSearchActivity;
import com.beltavel.activity.MyFriendListActivity;
import com.beltavel.adapter.FriendAdapter;
import com.beltavel.base.BaseFragment;
import com.beltavel.base.db.DbUser;
import com.beltavel.base.db.DbUserDao;
import com.beltavel.chat.activity.ChatActivity;
import com.beltavel.model.FindEntity;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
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

public class FriendFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private PullToRefreshListView mListView;
    /**
     * Call codes passed to post and handed back to onSuccess, where they decide whether the list
     * is cleared before adding.
     */
    private static final int REFRESH = 1001;
    private static final int LOADMORE = 1002;
    private Context mContext;
    /**
     * Zero-based page index: refreshData resets it to 0, and loadMore increments it and sends page
     * * 20 as "start".
     */
    private int page = 0;
    /**
     * Sent as "onlineTime". With city and leaveGroup it forms a group where each tab sets exactly
     * one field to 1 and the others to 2; the starting values match tab 1.
     */
    private int inLineTime = 1;
    /**
     * Sent as "gender" and set from the popup menu: 1 for all, 2 for men, 3 for women.
     */
    private int gender = 1;
    private int city = 2;
    private int leaveGroup = 2;
    private Map<String, String> params;
    private FriendAdapter adapter;
    private List<FindEntity.HotUser> entities;
    private DbUserDao userDao;
    private PopupMenu menu;
    /**
     * Sent as "nick" in both request bodies; no shown code assigns it.
     */
    private String nick;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, null);
        // Binds the @ViewInject fields and the @OnClick handler to this layout, so it must run
        // before onActivityCreated touches mListView or the tabs.
        ViewUtils.inject(this, view);
        return view;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userDao = new DbUserDao(App.application);
        entities = new ArrayList<>();
        // The adapter shares the entities list, so onSuccess only has to mutate that list and call
        // notifyDataSetChanged.
        adapter = new FriendAdapter(getActivity(),entities);
        mListView.setAdapter(adapter);

        // BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh) on the same
        // list.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        refresh();

    }

    /**
     * Sends no request itself. It puts the list into the refreshing state after 500 ms and relies
     * on the list's refresh listener to start the load.
     */
    private void refresh() {
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setRefreshing(true);
            }
        }, 500);
    }


    @ViewInject(R.id.tv_frined_tab_1)
    private TextView tv_tab_1;
    @ViewInject(R.id.tv_frined_tab_2)
    private TextView tv_tab_2;
    @ViewInject(R.id.tv_frined_tab_3)
    private TextView tv_tab_3;

    /**
     * One handler serves all six views. The three tabs change filters, reload and move the
     * highlight, left_friend opens the gender menu, and the other two open activities.
     */
    @OnClick({R.id.tv_frined_tab_1, R.id.tv_frined_tab_2, R.id.tv_frined_tab_3, R.id.left_friend, R.id.right_friend, R.id.search_friend})
    public void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.tv_frined_tab_1:
                inLineTime = 1;
                city = 2;
                leaveGroup = 2;
                // refresh is deferred by 500 ms, so the background changes below are applied
                // before any reload starts.
                refresh();
                tv_tab_1.setBackgroundResource(R.drawable.shape_message_tab_left_press);
                tv_tab_2.setBackgroundResource(R.drawable.shape_message_tab_center_normal);
                tv_tab_3.setBackgroundResource(R.drawable.shape_message_tab_right_normal);

                break;
            case R.id.tv_frined_tab_2:
                inLineTime = 2;
                city = 1;
                leaveGroup = 2;
                refresh();
                tv_tab_1.setBackgroundResource(R.drawable.shape_message_tab_left_normal);
                tv_tab_2.setBackgroundResource(R.drawable.shape_message_tab_center_press);
                tv_tab_3.setBackgroundResource(R.drawable.shape_message_tab_right_normal);

                break;
            case R.id.tv_frined_tab_3:
                inLineTime = 2;
                city = 2;
                leaveGroup = 1;
                refresh();
                tv_tab_1.setBackgroundResource(R.drawable.shape_message_tab_left_normal);
                tv_tab_2.setBackgroundResource(R.drawable.shape_message_tab_center_normal);
                tv_tab_3.setBackgroundResource(R.drawable.shape_message_tab_right_press);

                break;

            case R.id.left_friend:
                initMenu(view);
                break;
            case R.id.right_friend:
                startActivity(new Intent(mContext, MyFriendListActivity.class));
                break;
            case R.id.search_friend:
                startActivity(new Intent(mContext, FriendSearchActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * A new PopupMenu is built on each click. Picking an item sets gender and reloads; an
     * unmatched id leaves gender unchanged but still reloads.
     */
    private void initMenu(View view) {
        menu = new PopupMenu(getActivity(),view);
        menu.getMenuInflater().inflate(R.menu.menu_friend_top_right,menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_friend_all:
                        gender = 1;
                        break;
                    case R.id.menu_friend_man:
                        gender = 2;
                        break;
                    case R.id.menu_friend_women:
                        gender = 3;
                        break;
                }
                refresh();

                return false;
            }
        });
        menu.show();
    }

    @Override
    public void onSuccess(int respondCode, String json, int call) {
        LogUtils.i(json);
        if (StringUtils.isNotEmpty(json))
            if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
                JSONObject data = GsonUtils.getJSONObject(json);
                switch (call) {
                    case REFRESH:
                    case LOADMORE:
                        JSONArray users = data.optJSONArray("users");
                        ArrayList<FindEntity.HotUser> list = GsonUtils.getInstance().fromJson(users.toString(),new TypeToken<ArrayList<FindEntity.HotUser>>(){}.getType());
                        // A refresh clears old rows so the first page replaces them, while
                        // LOADMORE keeps them and appends the new page.
                        if(call == REFRESH)
                        entities.clear();
                        // Caching happens before the rows are shown, so App's user map already
                        // holds every listed id when a row can be tapped.
                        save(list);
                        entities.addAll(list);
                        adapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                        break;
                }
            }

        mListView.onRefreshComplete();
    }

    /**
     * Turns each HotUser into a DbUser keyed by its id as a string, saves the list through the
     * DAO, then merges the map into App's users. If an id appears twice, the list keeps both
     * entries, while the map keeps the later one.
     */
    private void save(ArrayList<FindEntity.HotUser> data) {
        Map<String,DbUser> map = new HashMap<>();
        List<DbUser> users = new ArrayList<>();
        for (FindEntity.HotUser hotuser : data) {

            DbUser user = new DbUser();
            user.setUser_id(String.valueOf(hotuser.getHotUserId()));
            user.setNickName(hotuser.getNickName());
            user.setAvatar(hotuser.getHeadImg());
            users.add(user);
            map.put(String.valueOf(hotuser.getHotUserId()),user);
        }

        userDao.saveDbUsersList(users);
        App.getInstance().getDbUsers().putAll(map);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshData();
    }

    private void refreshData() {
        // Resetting here means the next pull-up sends page 1, that is start = 20.
        page = 0;
        params = new HashMap<>();
        params.put("leaveGroup", String.valueOf(leaveGroup));
        params.put("onlineTime", String.valueOf(inLineTime));
        params.put("gender", String.valueOf(gender));
        params.put("city", String.valueOf(city));
        params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
        params.put("nick", nick);
        // Sends page itself rather than page * 20; both are 0 here, so the offset matches the
        // first page.
        params.put("start", String.valueOf(page));
        JSONObject entity = new JSONObject(params);
        HttpPostUitls.getInstance().post(ConstantUrl.SEARCHFRIEND, entity.toString(), this, REFRESH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMore();
    }

    private void loadMore() {
        // Incremented before sending, so after a refresh the first pull-up asks for start = 1 * 20
        // = 20 and the second for start = 40.
        page++;
        params = new HashMap<>();
        params.put("leaveGroup", String.valueOf(leaveGroup));
        params.put("onlineTime", String.valueOf(inLineTime));
        params.put("gender", String.valueOf(gender));
        params.put("city", String.valueOf(city));
        params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
        params.put("nick", nick);
        params.put("start", String.valueOf(page * 20));
        JSONObject entity = new JSONObject(params);
        HttpPostUitls.getInstance().post(ConstantUrl.SEARCHFRIEND, entity.toString(), this, LOADMORE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the pull-to-refresh header
        if (position > 0) {

            Intent intent = new Intent(mContext, ChatActivity.class);
            // Shifts by one for the header: position 3 maps to entities.get(2). The id is turned
            // into a string by concatenation, and chatType is always 1.
            intent.putExtra("userId", (""+entities.get(position - 1).getHotUserId()));
            intent.putExtra("chatType", 1);
            mContext.startActivity(intent);
        }

    }
}
