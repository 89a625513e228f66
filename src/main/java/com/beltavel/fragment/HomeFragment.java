/*
 * Runs the home screen: a pull-to-refresh list that shows either the square view (newest or
 * hottest posts) or, for a logged-in user, the trend view (activity of followed people or followed
 * albums), with a danmu overlay above it in a child DanmuFragment. `index` picks the tab pair and
 * `type` picks the request, adapter and list, while `page` and `typePost` fill in the request
 * body. Every request goes through HttpPostUitls with a call code, and onSuccess routes each
 * answer by that code into the right list. The first page of posts is cached in SharedPreferences
 * so the list has content before the network answers.
 */
package com.beltavel.fragment;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beltavel.R;
import com.beltavel.activity.AlbumDetailsActivity;
import com.beltavel.activity.LoginActivity;
import com.beltavel.activity.PostDetailsActivity;
import com.beltavel.adapter.FindHotAdapter;
import com.beltavel.adapter.FoucsUserAdapter;
import com.beltavel.adapter.HomeAdapter;
import com.beltavel.base.BaseFragment;
import com.beltavel.listener.OnHomeItemPraiseListener;
import com.beltavel.model.FindEntity;
import com.beltavel.model.FoucsUserEntity;
import com.beltavel.model.HomeEntity;
import com.beltavel.model.TanmuBean;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for the list's pull gestures and item clicks, the adapter's praise taps and
 * the danmu toggle, and onSuccess receives the answers to every post sent with `this`.
 */
public class HomeFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        OnHomeItemPraiseListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private PullToRefreshListView mListView;//主要显示主题帖或者最热，最新
    @ViewInject(R.id.tanmu_container)
    private RelativeLayout container;//创建弹幕的布局
    private Activity context;
    @ViewInject(R.id.tv_home_tab_1)
    private TextView home_tab_1;
    @ViewInject(R.id.tv_home_tab_2)
    private TextView home_tab_2;

    /**
     * Page counter for the current list: pull-down resets it to 0, and each pull-up adds one and
     * asks for offset page * 20.
     */
    private int page = 0;
    private Map<String, String> params;
    private HomeAdapter adapter;
    /**
     * The post list behind `adapter`; it is cleared and refilled in place, then the adapter is
     * notified.
     */
    private List<HomeEntity> entities;
    private List<FoucsUserEntity> userEntities;//我的关注人
    private List<FindEntity.AlbumEntity> albumEntities;
    private FindHotAdapter hotAdapter;
    private FoucsUserAdapter userAdapter;

    /**
     * Sent as postType: 1 for newest and 2 for hottest.
     */
    private int typePost = 1;//帖子的分类
    /**
     * Holds one of the four view constants below; it decides the endpoint and target list, and it
     * is also packed into call codes.
     */
    private int type = 0;//请求的类型
    private SharedPreferences sp;
    /**
     * The posts array from the last successful post refresh is stored under KEY_NAME in this
     * preference file.
     */
    private static final String SP_NAME = "home_data";
    private static final String KEY_NAME = "first_data";
    /**
     * These four values are at most 23, so type * 1000 plus a call code below 1000 can be split
     * apart again.
     */
    private static final int FOUCS_PERSON = 20;//关注的人
    private static final int FOUCS_ALBUM = 21;//关注的专辑
    private static final int TAREND_NEWS = 22;//最新的
    private static final int TAREND_HOT = 23;//最热的

    /**
     * REFRESH and LOADMORE are also sent with 1000 times `type` added; LIKEPOST and INDEXTANMU are
     * sent as they are.
     */
    private static final int REFRESH = 101;//刷新
    private static final int LOADMORE = 102;//加载更多
    private static final int LIKEPOST = 103;//点赞
    private static final int INDEXTANMU = 104;//首页弹幕


    private static final int INDEX_SQUARE = 0;
    private static final int INDEX_TREND = 1;
    /**
     * INDEX_SQUARE makes the tabs mean newest/hottest, and INDEX_TREND makes them mean followed
     * people/followed albums.
     */
    private int index = INDEX_SQUARE;

    private int itemPos;//第几个位置
    /**
     * ishide follows onHiddenChanged so onResume does not restart danmu on a hidden fragment, and
     * isfresh becomes true once a refresh has been started or a list answer has arrived.
     */
    private boolean ishide = false;
    private boolean isfresh = false;
    /**
     * 时时刷新我的动态关注的专辑
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads whatever view is current, not only the album view.
            if (intent.getAction().equals("action_foucs_album_update")) {
                refresh();
            }
        }
    };


    /**
     * 弹幕的广播接收器
     */
    BroadcastReceiver danmuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fetches the danmu list again and hands it to the danmu fragment.
            if (intent.getAction().equals("action_danmu_update")) {
                //发起一次请求同步弹幕
                requestTanMu();
            }
        }
    };
    private Timer timer;
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {

        }
    };
    @ViewInject(R.id.toggle)
    private ToggleButton toggleButton;

    /**
     * Filled only from the danmu answer and passed whole to danmuFragment.
     */
    private ArrayList<TanmuBean> beans;
    private DanmuFragment danmuFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }


    /**
     * 初始化视图
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);

        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // Needs `context` from onAttach and the views injected in onCreateView, which is why it
        // runs from onViewCreated.
        sp = context.getSharedPreferences(SP_NAME, context.MODE_PRIVATE);
        entities = new ArrayList<>();
        beans = new ArrayList<>();
        adapter = new HomeAdapter(getActivity(), entities);
        adapter.setOnHomeItemPraiseListener(this);
        mListView.setAdapter(adapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        // The button is checked before the listener is attached, so no show call fires at start.
        toggleButton.setChecked(true);
        toggleButton.setOnCheckedChangeListener(this);
        danmuFragment = new DanmuFragment();
        FragmentManager fm = getChildFragmentManager();
        // The danmu fragment lives in the child manager, so its lifetime follows this fragment.
        fm.beginTransaction().add(R.id.tanmu_container, danmuFragment).commit();

        //关注的专辑和关注的人展示的列表
        albumEntities = new ArrayList<>();
        hotAdapter = new FindHotAdapter(getActivity(), albumEntities);
        userEntities = new ArrayList<>();
        userAdapter = new FoucsUserAdapter(getActivity(), userEntities);
        type = TAREND_NEWS;
        typePost = 1;
        // If cached posts exist they are shown at once, and the refresh below then replaces them.
        String data = sp.getString(KEY_NAME, null);
        if (StringUtils.isNotEmpty(data)) {
            ArrayList<HomeEntity> lArrayList = GsonUtils.getInstance().fromJson(data, new TypeToken<ArrayList<HomeEntity>>() {
            }.getType());
            entities.clear();
            entities.addAll(lArrayList);
            adapter.notifyDataSetChanged();

        }


        // Both receivers are registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("action_foucs_album_update");
        getActivity().registerReceiver(updateReceiver, filter);
        IntentFilter filter1 = new IntentFilter("action_danmu_update");
        getActivity().registerReceiver(danmuReceiver, filter1);
        // Starts the delayed list refresh and the danmu request.
        refresh();
        requestTanMu();
        createTanMu();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment can still be resumed, so danmu starts only when it is visible.
        if (!ishide) {
            danmuFragment.startDanmu();
        }
        // If no refresh has started yet, for example within the 500 ms delay after initView, the
        // posts are requested directly with the current page and typePost.
        if (!isfresh) {
            refreshData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Danmu runs only while the fragment is shown: showing starts it and hiding pauses it.
        ishide = hidden;
        if (!hidden) {
            danmuFragment.startDanmu();
        } else {
            danmuFragment.pauseDanmu();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here pairs with the start in onResume.
        danmuFragment.pauseDanmu();
    }

    /**
     * 请求一次弹幕
     */
    private void requestTanMu() {
        // Danmu needs no parameters, so the body is empty; the answer comes back under INDEXTANMU.
        HttpPostUitls.getInstance().post(ConstantUrl.INDEXTANMU, "", this, INDEXTANMU);
    }

    public void refresh() {
        // Delayed by 500 ms and limited to PULL_FROM_START so the refresh runs from the top;
        // onSuccess restores BOTH. isfresh is set here so a later onResume does not request again.
        // A refresh still running (for a view left since) is ended first, so this view's request
        // is always sent.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.onRefreshComplete();
                mListView.setRefreshing();
                isfresh = true;
            }
        }, 500);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down always restarts from offset 0 and replaces the list when the answer arrives.
        page = 0;
        //下拉刷新更多
        LogUtils.i("type  " + type);
        // Post views go through refreshData, while the two trend views post only a start offset to
        // their own endpoints.
        if (type == TAREND_HOT || type == TAREND_NEWS) {
            refreshData();
        } else if (type == FOUCS_ALBUM) {
            params = new HashMap<>();
            params.put("start", String.valueOf(page));
            JSONObject jsonObject = new JSONObject(params);
            HttpPostUitls.getInstance().post(ConstantUrl.AIBUMACTIVE, jsonObject
                    .toString(), this, REFRESH + type * 1000);
        } else if (type == FOUCS_PERSON) {
            params = new HashMap<>();
            params.put("start", String.valueOf(page));
            JSONObject jsonObject = new JSONObject(params);
            HttpPostUitls.getInstance().post(ConstantUrl.FRIENDACTIVE, jsonObject
                    .toString(), this, REFRESH + type * 1000);
        }


    }

    /**
     * Sends `start` as page itself, not page * 20; for example, from onPullDownToRefresh page is
     * 0, so the body holds start "0" and postType "1" or "2".
     */
    private void refreshData() {
        //下拉刷新更多
        params = new HashMap<>();
        params.put("start", String.valueOf(page));
        params.put("postType", String.valueOf(typePost));
        JSONObject jsonObject = new JSONObject(params);
        HttpPostUitls.getInstance().post(ConstantUrl.INDEXPOSTS, jsonObject
                .toString(), this, REFRESH + type * 1000);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //上拉加载更多
        page++;
        // A fresh map per request, so keys left over from the post views, such as postType, are
        // not sent to trend endpoints.
        params = new HashMap<>();
        LogUtils.i("加载更多  " + page);
        if (type == TAREND_HOT || type == TAREND_NEWS) {
            // For example, the first pull-up takes page from 0 to 1 and asks for start "20", and
            // the second asks for "40".
            params.put("start", String.valueOf(page * 20));
            params.put("postType", String.valueOf(typePost));
            JSONObject jsonObject = new JSONObject(params);
            HttpPostUitls.getInstance().post(ConstantUrl.INDEXPOSTS, jsonObject
                    .toString(), this, LOADMORE + type * 1000);
        } else if (type == FOUCS_ALBUM) {
            params.put("start", String.valueOf(page * 20));

            JSONObject jsonObject = new JSONObject(params);
            HttpPostUitls.getInstance().post(ConstantUrl.AIBUMACTIVE, jsonObject
                    .toString(), this, LOADMORE + type * 1000);
        } else if (type == FOUCS_PERSON) {
            params.put("start", String.valueOf(page * 20));
            JSONObject jsonObject = new JSONObject(params);
            HttpPostUitls.getInstance().post(ConstantUrl.FRIENDACTIVE, jsonObject
                    .toString(), this, LOADMORE + type * 1000);
        }


    }

    @Override
    public void onSuccess(int respondCode, String json, int call) {
        // The mode is reset on every answer, including danmu and like answers.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // List requests are sent with REFRESH or LOADMORE plus 1000 times the type they are for;
        // the answer for a view left since is dropped, as that view's own request follows it.
        if (call > 1000) {
            // An early return here also skips ending the refresh, since the current view's own
            // request will end it.
            if (call / 1000 != type) {
                return;
            }
            // Example: a newest-posts refresh is sent as 101 + 22 * 1000 = 22101; 22101 / 1000 =
            // 22 matches `type`, and 22101 % 1000 = 101, which is REFRESH.
            call %= 1000;
        }
        if (StringUtils.isNotEmpty(json)) {
            // Only bodies whose code is 100 are acted on; an empty body or any other code leaves
            // the lists and cache untouched and only ends a list's refresh (below).
            if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
                JSONObject object = GsonUtils.getJSONObject(json);
                switch (call) {
                    // The danmu list is read from the "tangs" array and replaces the previous one.
                    case INDEXTANMU:
                        //解析成弹幕，展示弹幕在界面上
                        beans.clear();
                        ArrayList<TanmuBean> data1 = GsonUtils.getInstance()
                                .fromJson(object.optJSONArray("tangs").toString(), new TypeToken<ArrayList<TanmuBean>>() {
                                }.getType());
                        beans.addAll(data1);
                        danmuFragment.setDanmu(beans);
                        break;
                    case REFRESH:
                    case LOADMORE:
                        // An answer also counts as a refresh, so onResume stops requesting posts
                        // on its own.
                        isfresh = true;
                        JSONArray array;
                        // Answers for a view left since were dropped above, so `type` is still the
                        // one the request was sent for.
                        if (type == TAREND_NEWS || type == TAREND_HOT) {
                            array = object.optJSONArray("posts");
                            ArrayList<HomeEntity> data = GsonUtils
                                    .getInstance()
                                    .fromJson(array.toString(), new TypeToken<ArrayList<HomeEntity>>() {
                                    }.getType());
                            // Only post refreshes are cached, and newest and hottest share one
                            // key, so the cache holds whichever ran last.
                            if (call == REFRESH) {
                                sp.edit().putString(KEY_NAME, array.toString()).commit();//缓存下来
                                entities.clear();
                            }
                            entities.addAll(data);
                            adapter.notifyDataSetChanged();

                        } else if (type == FOUCS_PERSON) {
                            //关注人最新动态
                            array = object.optJSONArray("actives");
                            ArrayList<FoucsUserEntity> arrayList =
                                    GsonUtils.getInstance().fromJson(array.toString(), new
                                            TypeToken<ArrayList<FoucsUserEntity>>() {
                                    }.getType());
                            if (call == REFRESH) {
                                userEntities.clear();
                            }
                            userEntities.addAll(arrayList);
                            userAdapter.notifyDataSetChanged();

                        } else if (type == FOUCS_ALBUM) {
                            array = object.optJSONArray("actives");
                            ArrayList<FindEntity.AlbumEntity> aEntities =
                                    GsonUtils.getInstance().fromJson(array
                                    .toString(),
                                    new TypeToken<ArrayList<FindEntity.AlbumEntity>>() {
                                    }.getType());
                            if (call == REFRESH) {
                                albumEntities.clear();
                            }
                            albumEntities.addAll(aEntities);
                            hotAdapter.notifyDataSetChanged();

                        }
                        // A successful list answer ends the pull spinner here, whether it came
                        // from a refresh or a load-more.
                        mListView.onRefreshComplete();

                        break;
                    case LIKEPOST:
                        //点赞之后
                        int likeNum = entities.get(itemPos).getLikeNum();
                        entities.get(itemPos).setLikeStatus("y");
                        likeNum++;
                        entities.get(itemPos).setLikeNum(likeNum);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
        // `call` has already been reduced below 1000 here, so this ends the spinner for a list
        // answer with an empty body or a code other than success.
        if ((call == REFRESH || call == LOADMORE) && GsonUtils.getCode(json) != Constant.SUCCESS_CODE) {
            mListView.onRefreshComplete();
        }
    }

    private void createTanMu() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }


    @OnClick({R.id.back, R.id.right, R.id.tv_home_tab_1, R.id.tv_home_tab_2})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.right:
                // A user_id of 0 is treated as not logged in, and the login screen opens instead
                // of the trend view.
                if (LoginUtils.getInstance().getUser_id() == 0) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // Entering the trend view keeps the tabs and opens on followed albums, which
                    // is what tab 2 means under INDEX_TREND, so tab 2 is the pressed one.
                    home_tab_1.setVisibility(View.VISIBLE);
                    home_tab_2.setVisibility(View.VISIBLE);
                    home_tab_1.setBackgroundColor(getResources().getColor(R.color.white));
                    home_tab_2.setBackgroundColor(getResources().getColor(R.color
                            .message_tab_press_color));
                    index = INDEX_TREND;
                    home_tab_1.setText("关注的人");
                    home_tab_2.setText("关注的专辑");
                    type = FOUCS_ALBUM;
                    // Each adapter has its own list, so the old albums stay visible until the
                    // refresh answer replaces them.
                    mListView.setAdapter(hotAdapter);
                    refresh();
                }


                break;
            case R.id.back:
                home_tab_1.setVisibility(View.VISIBLE);
                home_tab_2.setVisibility(View.VISIBLE);
                home_tab_1.setBackgroundColor(getResources().getColor(R.color
                        .message_tab_press_color));
                home_tab_2.setBackgroundColor(getResources().getColor(R.color.white));
                // Back returns to the square view on newest posts, with tab 1 pressed.
                index = INDEX_SQUARE;
                home_tab_1.setText("最新");
                home_tab_2.setText("最热");
                typePost = 1;
                type = TAREND_NEWS;
                mListView.setAdapter(adapter);
                refresh();
                break;

            case R.id.tv_home_tab_1:
                home_tab_1.setBackgroundColor(getResources().getColor(R.color
                        .message_tab_press_color));
                home_tab_2.setBackgroundColor(getResources().getColor(R.color.white));
                // The same tab means a different list in each view.
                switch (index) {
                    case INDEX_SQUARE:
                        //主题帖子
                        type = TAREND_NEWS;
                        typePost = 1;
                        mListView.setAdapter(adapter);
                        refresh();
                        break;
                    case INDEX_TREND:
                        //关注人的动态
                        type = FOUCS_PERSON;
                        mListView.setAdapter(userAdapter);
                        refresh();
                        break;
                }
                break;
            case R.id.tv_home_tab_2:
                home_tab_1.setBackgroundColor(getResources().getColor(R.color.white));
                home_tab_2.setBackgroundColor(getResources().getColor(R.color
                        .message_tab_press_color));
                switch (index) {
                    case INDEX_SQUARE:
                        // Hottest uses the same post adapter and list as newest, and only postType
                        // 2 differs.
                        type = TAREND_HOT;
                        typePost = 2;
                        mListView.setAdapter(adapter);
                        refresh();

                        break;
                    case INDEX_TREND:
                        //关注专辑最新的动态
                        type = FOUCS_ALBUM;
                        mListView.setAdapter(hotAdapter);
                        refresh();
                        break;
                }
                break;
        }
    }

    /**
     * 适配器里面点击点赞
     */
    @Override
    public void onHomeItemPraise(int position) {
        // Stores the position for priase and for the LIKEPOST answer handled in onSuccess.
        itemPos = position;
        priase();

    }

    private void priase() {
        // A logged-out user is sent to login and nothing is posted.
        if (LoginUtils.getInstance().getUser_id() == 0) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            params = new HashMap<>();
            params.put("postId", String.valueOf(entities.get(itemPos).getPostId()));
            params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
            JSONObject object = new JSONObject(params);
            HttpPostUitls.getInstance().post(ConstantUrl.LIKEPOSTS, object.toString(), this,
                    LIKEPOST);
        }
    }

    /**
     * 弹幕开关
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only shows or hides the overlay; pausing and starting are handled by the lifecycle
        // methods.
        if (isChecked) {
            danmuFragment.showDanmu();
        } else {
            danmuFragment.hideDanmu();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of the list index, so position 0 is ignored; for example,
        // position 3 opens item 2.
        if (position > 0) {
            if (index == INDEX_SQUARE) {
                // In the square view `entities` backs the list, whether it shows newest or
                // hottest.
                HomeEntity entity = entities.get(position - 1);
                LogUtils.i(" id " + entity.getPostId());
                Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
                intent.putExtra("title", "主题帖");
                intent.putExtra("id", entity.getPostId());
                startActivity(intent);
            } else if (index == INDEX_TREND) {
                if (type == FOUCS_ALBUM) {
                    LogUtils.i(" vfvdfgvfdgvdf");
                    Intent intent = new Intent(getActivity(), AlbumDetailsActivity.class);
                    // In the trend view only the album list opens a detail screen, keyed by
                    // albumId.
                    intent.putExtra("id", albumEntities.get(position - 1).getAlbumId());
                    startActivity(intent);
                    LogUtils.i(" vfvdfgvfdgvdf");
                } else if (index == INDEX_TREND) {
                    //个人详情

                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops danmu and removes both receivers registered in initView.
        danmuFragment.stopDanmu();
        getActivity().unregisterReceiver(updateReceiver);
        getActivity().unregisterReceiver(danmuReceiver);
    }
}
