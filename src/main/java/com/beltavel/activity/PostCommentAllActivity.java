/*
 * Shows the comments of one post in a pull-to-refresh list and lets the user post a new comment or
 * reply to an existing one. Pulls in either direction, and the delayed refresh(), build a JSON
 * body and post it through HttpPostUitls with a request code. onSuccess switches on that code
 * either to rebuild or extend the list, or to reset the input after a send. The input box has two
 * modes held in release_type: onReplyComment, called back from the adapter, stores the reply
 * target and switches to reply mode, and a successful send switches back to plain comment mode.
 */
package com.beltavel.activity;

import com.beltavel.constant.Constant;
import com.beltavel.constant.ConstantUrl;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.adapter.PostDetailCommentAdapter;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.listener.OnCommentListener;
import com.beltavel.model.HomePostEntity;
import com.beltavel.model.PostCommentEntity;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;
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
import org.json.JSONObject;

@ContentView(R.layout.activity_post_comment_all)
public class PostCommentAllActivity extends BaseActivtiy implements PullToRefreshBase.OnRefreshListener2<ListView>, OnCommentListener {

    /**
     * Post id from the "id" intent extra, or 0 when the extra is absent; it is sent as postId in
     * every request.
     */
    private int id;
    @ViewInject(R.id.edt_input)
    private EditText edt;
    @ViewInject(R.id.listView)
    private PullToRefreshListView mListView;
    /**
     * Zero-based page of the comment list; the server offset is page times 20, so page 2 asks for
     * start 40.
     */
    private int page = 0;

    /**
     * Request codes passed to HttpPostUitls and handed back as the call argument of onSuccess, so
     * each response can be told apart.
     */
    private static final int REFRESH = 101;
    private static final int LOADMORE = 102;

    private static final int RELEASE_COMMENT = 1003;
    private static final int REPLYPOST = 1006;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;

    private PostDetailCommentAdapter adapter;
    private HomePostEntity entity;
    private List<PostCommentEntity> entities;
    private ProgressDialog progressDialog;
    private JSONObject object;
    private Map<String, String> params;
    private String content;

    /**
     * Input mode: RELEASE posts a new comment, REPLY answers the comment chosen in onReplyComment.
     * These two values are only compared in send() and are never sent as request codes.
     */
    private int release_type;
    private int RELEASE = 103;
    private int REPLY = 104;

    /**
     * Reply target, filled by onReplyComment and read by reply() and replyComment().
     */
    private String nickName;
    private int altUserId;
    private int comment_id;

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        // Binds the annotated views before initView uses them.
        ViewUtils.inject(this);
        AppManager.addActivity(this);
        initView();
    }

    private void initView() {
        tv_title.setText("评论");
        tv_back.setText("");
        id = getIntent().getIntExtra("id", 0);
        release_type = RELEASE;

        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("数据加载中");

        entities = new ArrayList<PostCommentEntity>();

        adapter = new PostDetailCommentAdapter(this, entities);
        adapter.setOnCommentListener(this);

        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        // BOTH lets a pull-up load the next page as well as a pull-down reload.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        // Treats the keyboard send action, or a hardware Enter key-down, as a tap on the send
        // button. It returns true for every action, so the editor never handles one itself.
        edt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(PostCommentAllActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    send();
                }
                return true;
            }
        });
        refresh();
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Waits 500 ms, then narrows the mode to pull-from-start and sets the list refreshing so a
        // reload from the top runs; onSuccess restores BOTH when the answer arrives.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mListView.setRefreshing();
            }
        }, 500);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        this.requestData();
    }

    private void requestData() {
        // A pull-down always restarts from offset 0, and the REFRESH response replaces the list.
        page = 0;
        params = new HashMap<String, String>();
        params.put("postId", String.valueOf(id));
        params.put("userid", String.valueOf(LoginUtils.getInstance().getUser_id()));
        params.put("start", String.valueOf(page));
        object = new JSONObject(params);
        HttpPostUitls.getInstance().post(ConstantUrl.POSTDETAIL, object.toString(), this, REFRESH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        this.loadMoreData();
    }

    private void loadMoreData() {
        // Advances the page before sending, e.g. from 0 to 1, which requests start 20; an empty
        // answer steps it back in onSuccess.
        page++;
        params = new HashMap<String, String>();
        params.put("postId", String.valueOf(id));
        params.put("userid", String.valueOf(LoginUtils.getInstance().getUser_id()));
        params.put("start", String.valueOf(page * 20));
        object = new JSONObject(params);
        HttpPostUitls.getInstance().post(ConstantUrl.POSTDETAIL, object.toString(), this, LOADMORE);
    }

    @Override
    public void onSuccess(int respondCode, String json, int call) {
        super.onSuccess(respondCode, json, call);
        // Restores both pull directions that refresh() narrowed, and hides the dialog that send()
        // shows.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
        if (StringUtils.isNotEmpty(json)) {
            switch (call) {
            case REFRESH:
            case LOADMORE:
                entity = GsonUtils.getInstance().fromJson(json, HomePostEntity.class);
                // Only a refresh clears the list, so a load-more response appends after the rows
                // already shown.
                if (REFRESH == call) {
                    entities.clear();
                }
                entities.addAll(entity.getComments());
                adapter.notifyDataSetChanged();
                mListView.onRefreshComplete();
                break;
            case RELEASE_COMMENT:
                // On a success code the box returns to comment mode with empty text and the
                // default hint, the list reloads, and an "action_danmu_update" broadcast is sent;
                // any other code leaves the input as it was.
                if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
                    edt.setHint("发表评论");
                    release_type = RELEASE;
                    edt.setText("");
                    refresh();

                    Intent intent = new Intent("action_danmu_update");
                    sendBroadcast(intent);
                }
                break;
            case REPLYPOST:
                // Same reset as for a new comment, but without the broadcast.
                if (GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
                    edt.setHint("发表评论");
                    release_type = RELEASE;
                    edt.setText("");
                    refresh();
                }
            default:
                break;
            }
        }
        // 空回复时也结束刷新，加载更多的页码退回
        if (call == LOADMORE && StringUtils.isEmpty(json)) {
            // An empty load-more answer undoes the page++ in loadMoreData, so the next pull-up
            // asks for the same offset again.
            page--;
        }
        // Ends the refresh indicator for every response, including empty ones and send results.
        mListView.onRefreshComplete();
    }

    @OnClick({ R.id.back_top_bar, R.id.tv_send })
    public void onViewClick(View view) {
        switch (view.getId()) {
        case R.id.tv_send:
            this.send();
            break;
        case R.id.back_top_bar:
            this.onBackPressed();
            break;
        default:
            break;
        }
    }

    /**
     * 发送数据
     */
    protected void send() {
        // The dialog is shown before any check; releaseComment and replyComment dismiss it
        // themselves when they stop without sending a request.
        content = edt.getText().toString().trim();
        LogUtils.i("release_type  " + release_type);
        progressDialog.show();
        if (release_type == RELEASE) {
            this.releaseComment(content);
        } else if (release_type == REPLY) {
            this.replyComment(content);
        }
    }

    /**
     * 发表评论
     */
    protected void releaseComment(String content) {
        // A user id of 0 means nobody is logged in, so the login screen opens instead of a
        // request; empty text only shows a toast.
        if (LoginUtils.getInstance().getUser_id() == 0) {
            progressDialog.dismiss();
            this.startActivity(new Intent(this, LoginActivity.class));
        } else if (StringUtils.isEmpty(content)) {
            progressDialog.dismiss();
            Toast.makeText(this, "请填写评论", Toast.LENGTH_SHORT).show();
        } else {
            params = new HashMap<String, String>();
            params.put("postId", String.valueOf(id));
            params.put("commentUserId", String.valueOf(LoginUtils.getInstance().getUser_id()));
            params.put("commentContent", content);
            // For a plain comment, altUserId is sent empty and isPost as "n".
            params.put("altUserId", "");
            params.put("isPost", "n");
            object = new JSONObject(params);
            HttpPostUitls.getInstance().post(ConstantUrl.POSTCOMMENT, object.toString(), this, RELEASE_COMMENT);
        }
    }

    /**
     * 回复
     */
    protected void replyComment(String replyText) {
        if (LoginUtils.getInstance().getUser_id() == 0) {
            progressDialog.dismiss();
            this.startActivity(new Intent(this, LoginActivity.class));
        } else if (StringUtils.isEmpty(replyText)) {
            progressDialog.dismiss();
            Toast.makeText(this, "请填写评论", Toast.LENGTH_SHORT).show();
        } else {
            params = new HashMap<String, String>();
            params.put("postId", String.valueOf(id));
            params.put("replyUserId", String.valueOf(LoginUtils.getInstance().getUser_id()));
            // The text comes from the content field that send() set, which holds the same trimmed
            // input that was passed in as replyText.
            params.put("replyContent", content);
            params.put("altUserId", String.valueOf(altUserId));
            params.put("commentId", String.valueOf(comment_id));
            JSONObject object = new JSONObject(params);
            HttpPostUitls.getInstance().post(ConstantUrl.REPLYCOMMENT, object.toString(), this, REPLYPOST);
        }
    }

    @Override
    public void onReplyComment(PostCommentEntity entity, int type, int commentid) {
        // Type 0 replies to the comment's author, type 1 to the user that comment itself answered,
        // and a missing nickname falls back to a fixed placeholder. Any other type keeps the
        // previous target but still switches to reply mode.
        comment_id = commentid;
        if (type == 0) {
            altUserId = entity.commentUserId;
            nickName = StringUtils.isNotEmpty(entity.nickName) ? entity.nickName : "匿名";
        } else if (type == 1) {
            altUserId = entity.altUserId;
            nickName = StringUtils.isNotEmpty(entity.altUserNickName) ? entity.altUserNickName : "匿名";
        }
        reply(entity);
    }

    private void reply(PostCommentEntity entity) {
        // Only the mode and hint change here; text already typed stays, and the next send goes to
        // replyComment.
        release_type = REPLY;
        edt.setHint("回复 " + nickName);
    }
}
