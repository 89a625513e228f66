/*
 * Shows one album's header (picture, name, follower and post counts) above its post list. The user
 * can follow or unfollow the album, like a post, swipe to refresh, open a post or write a new one.
 * Every server call goes through HttpPostUitls with this activity as the callback plus a call
 * code, and onSuccess dispatches on that code: DATA reloads the album, 1 and 2 update follow
 * state, and LIKEPOST bumps one post's like count. entity stays null until the first DATA
 * response, so the follow handlers and release check for it.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.adapter.AlbumPostAdapter;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.listener.OnHomeItemPraiseListener;
import com.beltavel.model.AlbumPostEntity;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ws.library.widget.listview.ScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 专辑详情
 */
@ContentView(R.layout.activity_album_details)
public class AlbumDetailsActivity extends BaseActivtiy implements
        AdapterView.OnItemClickListener, OnHomeItemPraiseListener, SwipeRefreshLayout.OnRefreshListener {


    @ViewInject(R.id.tv_right)
    private TextView tv_right;

    //listview跟scrollview是相冲突的，解决方法很多
    @ViewInject(R.id.listView)
    private ScrollListView mListView;
    @ViewInject(R.id.scrollView)
    private ScrollView mScrollView;
    @ViewInject(R.id.loading)
    private FrameLayout progressLayout;//加载进度条
    @ViewInject(R.id.refreshLayout)
    private SwipeRefreshLayout refreshLayout;//刷新控件

    //头部
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_foucs)
    private TextView tv_foucs;
    @ViewInject(R.id.tv_post)
    private TextView tv_post;
    @ViewInject(R.id.image_album)
    private ImageView albumImage;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    private AlbumPostAdapter adapter;
    /**
     * This is the same list the adapter was built with. updateUI and the like handler change it in
     * place, then call notifyDataSetChanged.
     */
    private List<AlbumPostEntity.AlbumSubPostEntity> postEntities;
    private AlbumPostEntity entity;

    /**
     * Decides whether the right button follows or unfollows. It is set from careStatus in updateUI
     * and from successful follow or unfollow responses.
     */
    private boolean isFoucs=false;
    /**
     * Album id from the "id" extra, default 0. The load and follow requests send it as albumId.
     */
    private int id;
    /**
     * Index into postEntities of the post whose like button was tapped last. The LIKEPOST response
     * applies its change to this index.
     */
    private int itemPos;//点赞的标签
    private ProgressDialog progressDialog;//进度框

    //专辑查询
    private static final int DATA = 102;
    //点赞
    private static final int LIKEPOST=103;
    private JSONObject object;
    private Map<String, String> params;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        AppManager.addActivity(this);
        id = getIntent().getIntExtra("id", 0);
        // Only follow and unfollow show this dialog. It cannot be cancelled, so it stays up until
        // onSuccess dismisses it.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("数据加载中...");
        progressDialog.setCancelable(false);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_green_dark));
        init();
    }

    private void init() {
        tv_title.setText("专辑资料");
        tv_right.setVisibility(View.VISIBLE);

        tv_right.setBackgroundResource(R.drawable.shape_home_right_btn_bg);
        tv_right.setPadding(15, 5, 15, 5);
        tv_right.setText("+关注");

        postEntities = new ArrayList<AlbumPostEntity.AlbumSubPostEntity>();

        adapter = new AlbumPostAdapter(this, postEntities);
        adapter.setOnHomeItemPraiseListener(this);

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // The loading overlay covers the first load. It is hidden by the first response of any
        // kind.
        progressLayout.setVisibility(View.VISIBLE);

        requestData();
    }


    private void requestData() {
        params = new HashMap<String, String>();
        params.put("albumId", String.valueOf(id));
        params.put("userid", String.valueOf(LoginUtils.getInstance().getUser_id()));
        object = new JSONObject(params);
        // Every load is tagged DATA, whether it comes from onCreate, a swipe refresh or a return
        // from the post editor.
        HttpPostUitls.getInstance().post(ConstantUrl.ALBUMDETAIL, object.toString(), this, DATA);
    }


    @Override
    public void onSuccess(int respondCode, String json, int call) {
        super.onSuccess(respondCode, json, call);
        LogUtils.d(json);
        // These three resets run for every response, before the empty-body check. The dialog,
        // overlay and spinner therefore clear even when nothing else changes.
        progressDialog.dismiss();
        progressLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        if (StringUtils.isNotEmpty(json)) {
            switch (call) {
                //专辑查询
                case DATA:
                    // Replaces entity as a whole, so any locally adjusted follower count gives way
                    // to the server's value.
                    entity = GsonUtils.getInstance().fromJson(json, AlbumPostEntity.class);
                    updateUI();
                    break;

                //关注
                case 1:
                    // On a successful follow the count is raised locally instead of reloaded; for
                    // example, careNum 12 becomes 13. careStatus "y" makes updateUI keep the
                    // button as 取消关注.
                    if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
                        Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
                        tv_right.setText("取消关注");
                        isFoucs = true;

                        //更新界面（专辑资料已加载时）
                        if (entity != null) {
                            int num = entity.getCareNum();
                            num++;
                            entity.setCareNum(num);
                            entity.setCareStatus("y");

                            updateUI();
                        }
                    }

                    // Sent after every follow response, whether or not the code was a success.
                    sendUpdate();

                    break;
                //取消关注
                case 2:

                    if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
                        Toast.makeText(this, "取消关注成功", Toast.LENGTH_SHORT).show();
                        tv_right.setText("+关注");
                        isFoucs = false;

                        //更新界面（专辑资料已加载时）
                        if (entity != null) {
                            // Mirrors the follow branch: 13 becomes 12, and careStatus "n" makes
                            // updateUI show +关注 again.
                            int num = entity.getCareNum();
                            num--;
                            entity.setCareNum(num);
                            entity.setCareStatus("n");

                            updateUI();
                        }
                    }

                    sendUpdate();

                    break;

                //点赞,更新界面
                case LIKEPOST:
                    // A failed like leaves the list untouched. On success, the post at itemPos
                    // gets likeStatus "y" and its count plus one, for example 4 to 5.
                    if (GsonUtils.getCode(json) != Constant.SUCCESS_CODE) {
                        break;
                    }
                    int priase = postEntities.get(itemPos).getLikeNum();
                    postEntities.get(itemPos).setLikeStatus("y");
                    priase++;
                    postEntities.get(itemPos).setLikeNum(priase);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    }


    //通知我也关注的列表需要刷新
    private void sendUpdate(){
        // A receiver gets this only if its intent filter names this exact action string.
        Intent intent = new Intent("action_foucs_album_update");
        sendBroadcast(intent);
    }


    private void updateUI() {

        // The size suffix is passed to ImageLoaderHelper unchanged. An empty picture URL leaves
        // the image view as it was.
        if (StringUtils.isNotEmpty(entity.getAlbumPicUrl())) {
            ImageLoaderHelper.loadScaleTypeImage(entity.getAlbumPicUrl(), albumImage, "@80w_80h.jpg");
        }

        tv_name.setText(entity.getAlbumName());

        // The label is followed by the count, and the colour span covers only the digits. For
        // careNum 12 it spans characters 0 to 2 of "12", so only the number takes album_color.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getResources().getString(R.string.album_foucs));
        SpannableString ss = new SpannableString(String.valueOf(entity.getCareNum()));
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.album_color));
        ss.setSpan(span, 0, String.valueOf(entity.getCareNum()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss);
        tv_foucs.setText(ssb);

        SpannableStringBuilder ssb1 = new SpannableStringBuilder();
        ssb1.append(getResources().getString(R.string.album_post));
        SpannableString ss1 = new SpannableString(String.valueOf(entity.getPostNum()));
        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.album_color));
        ss1.setSpan(span1, 0, String.valueOf(entity.getPostNum()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb1.append(ss1);
        tv_post.setText(ssb1);



        //是否已关注
        if ("y".equals(entity.getCareStatus())) {
            tv_right.setText("取消关注");
            isFoucs = true;
        } else {
            tv_right.setText("+关注");
            isFoucs = false;
        }

        // Clearing and then adding keeps the adapter's list reference. A newly assigned list would
        // not be the one the adapter reads.
        postEntities.clear();

        postEntities.addAll(entity.getPosts());

        adapter.notifyDataSetChanged();

        // Posted with a 100 ms delay instead of run at once, so the reset to the top comes after
        // the data change has been handed to the list.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        }, 100);

    }


    //进入主题帖
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This local entity shadows the field and holds the tapped post; its postId opens
        // PostDetailsActivity.
        AlbumPostEntity.AlbumSubPostEntity entity = postEntities.get(position);
        LogUtils.i(" id " + entity.getPostId());
        Intent intent = new Intent(this, PostDetailsActivity.class);
        intent.putExtra("title", "主题帖");
        intent.putExtra("id", entity.getPostId());
        startActivity(intent);
    }


    @OnClick({R.id.back_top_bar, R.id.right, R.id.btn_release})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.back_top_bar:
                onBackPressed();
                break;

            case R.id.right:
                // isFoucs picks the request. The button text changes only after the server
                // answers.
                if (isFoucs) {//取消关注
                    cancelFoucs();
                } else {
                    foucsAlbum();
                }
                break;
            
            case R.id.btn_release:
            	release();
            	break;

            default:
                break;
        }
    }

    
    //发布主题帖
    private void release(){
    	// A user id of 0 opens the login screen instead. With a user but no loaded album, the tap
    	// does nothing.
    	if(LoginUtils.getInstance().getUser_id()==0){
            startActivity(new Intent(this, LoginActivity.class));
        }else if(entity!=null){//专辑资料加载后才能发布
            Intent intent=new Intent(this,ReleasePostActivity.class);
            intent.putExtra("title", entity.getAlbumName());
            intent.putExtra("id", entity.getAlbumId());
            // onActivityResult checks request code 101 to reload the album after a post is
            // published.
            startActivityForResult(intent, 101);
        }
    }
    
    
    //取消关注
    private void cancelFoucs(){
        if(LoginUtils.getInstance().getUser_id()==0){
            startActivity(new Intent(this, LoginActivity.class));
        }else{
            progressDialog.show();
            params = new HashMap<String, String>();
            params.put("userid", String.valueOf(LoginUtils.getInstance().getUser_id()));
            params.put("albumId", String.valueOf(id));
            // oper 1 follows and 2 unfollows. The same number is passed as the call code, which is
            // how onSuccess tells the two responses apart.
            params.put("oper", String.valueOf(2));//1：关注，2：取消关注
            JSONObject object = new JSONObject(params);

            HttpPostUitls.getInstance().post(ConstantUrl.CAREALBUM, object.toString(), this, 2);
        }
    }


    //关注
    private void foucsAlbum() {

        if(LoginUtils.getInstance().getUser_id()==0){
            startActivity(new Intent(this, LoginActivity.class));
        }else{
            progressDialog.show();
            params = new HashMap<String, String>();
            params.put("userid", String.valueOf(LoginUtils.getInstance().getUser_id()));
            params.put("albumId", String.valueOf(id));
            params.put("oper", String.valueOf(1));//1：关注，2：取消关注
            JSONObject object = new JSONObject(params);

            HttpPostUitls.getInstance().post(ConstantUrl.CAREALBUM, object.toString(), this, 1);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from the post editor triggers a reload; any other result leaves
        // the shown data as it is.
        if(requestCode==101 && resultCode== Activity.RESULT_OK){
            //更新数据
            requestData();
        }
    }

    @Override
    public void onHomeItemPraise(int position) {
        // Stored before the request, so both priase and the LIKEPOST response use the same row.
        itemPos=position;
        priase();
    }

    private void priase(){
        if(LoginUtils.getInstance().getUser_id()==0){
            startActivity(new Intent(this, LoginActivity.class));
        }else{
            params = new HashMap<String, String>();
            params.put("postId", String.valueOf(postEntities.get(itemPos).getPostId()));
            params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));

            JSONObject object = new JSONObject(params);

            HttpPostUitls.getInstance().post(ConstantUrl.LIKEPOSTS, object.toString(), this, LIKEPOST);
        }
    }


    @Override
    public void onRefresh() {
        // Turns the spinner on explicitly; onSuccess turns it off when the reload answers.
        refreshLayout.setRefreshing(true);
        //刷新数据
        requestData();
    }
}
