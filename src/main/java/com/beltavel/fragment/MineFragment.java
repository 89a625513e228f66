/*
 * Shows the signed-in user's profile screen. After the layout is inflated and its views injected,
 * it posts the current user id to fetch a short user record. It fills the name, sign and avatar
 * from the reply, then caches the avatar and nickname both in memory and in the local database. A
 * broadcast with action "action_user_update" runs the same fetch again, and menu clicks open the
 * related activities.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltavel.App;
import com.beltavel.R;
import com.beltavel.activity.MyPostActivity;
import com.beltavel.activity.MyReplyPostActivity;
import com.beltavel.activity.PersonalSignActivity;
import com.beltavel.activity.SystemSettingActivity;
import com.beltavel.activity.UserInfoActivity;
import com.beltavel.base.BaseFragment;
import com.beltavel.base.db.DbUser;
import com.beltavel.base.db.DbUserDao;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.net.HttpPostUitls;
import com.beltavel.utils.GsonUtils;
import com.beltavel.utils.LoginUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ws.library.widget.circle.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {
    /**
     * These fields are filled by ViewUtils.inject in onCreateView, so they are null before that
     * call and must not be touched earlier.
     */
    @ViewInject(R.id.avatar) private CircleImageView avatar;
    @ViewInject(R.id.tv_sign) private TextView tv_sign;
    @ViewInject(R.id.tv_name) private TextView tv_name;
    @ViewInject(R.id.tv_reply_post) private TextView tv_reply_post;
    @ViewInject(R.id.tv_my_post) private TextView tv_my_post;
    @ViewInject(R.id.loading)private FrameLayout progressLayout;

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root's layout_* attributes are not
        // resolved against a container. ViewUtils.inject then binds every @ViewInject field and
        // the @OnClick handler to views in this tree.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Placeholders are set before the fetch: the failure drawable for the avatar, and both
        // post counts formatted from the same string resource with fixed count strings.
        avatar.setImageResource(R.drawable.ic_load_failed);
        tv_my_post.setText(String.format(getResources().getString(R.string.mine_text_4), "2301"));
        tv_reply_post.setText(String.format(getResources().getString(R.string.mine_text_4), "4301"));

        // The receiver is registered only after the views exist, so a broadcast that calls
        // requestData can reach progressLayout. It stays registered with the activity until
        // onDestroy unregisters it, so the two calls must stay paired.
        IntentFilter filter = new IntentFilter("action_user_update");
        getActivity().registerReceiver(receiver, filter);
        requestData();
    }

    /**
     * Each "action_user_update" broadcast reloads the profile header from the server through
     * requestData.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_user_update")) {
                requestData();
            }
        }
    };

    /**
     * 请求用户信息
     */
    private void requestData() {
        // The loading overlay is shown here and hidden again in onSuccess. The body is a JSON
        // object with one key, for example {"userId":"42"} for user id 42. This fragment is passed
        // as the callback with call code 0, so the reply arrives in onSuccess.
        progressLayout.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(LoginUtils.getInstance().getUser_id()));
        JSONObject jsonObject = new JSONObject(params);
        HttpPostUitls.getInstance()
                .post(ConstantUrl.SIMPLEUSERINFO, jsonObject.toString(), this, 0);

    }

    /**
     * Holds the reply fields read by onSuccess. GsonUtils fills it from the whole response JSON,
     * and only headImg, nickName and userSign are kept.
     */
    public class User {
        public String headImg;
        public String nickName;

        public String getUserSign() {
            return userSign;
        }

        public void setUserSign(String userSign) {
            this.userSign = userSign;
        }

        public String userSign;

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
    /**
     * The last successfully parsed profile. It is replaced on each accepted reply and left
     * unchanged when a reply fails the code check.
     */
    private User user;

    @Override public void onSuccess(int respondCode, String json, int call) {
        LogUtils.i(json);
        progressLayout.setVisibility(View.GONE);
        // The reply is used only when it is non-empty and its code equals Constant.SUCCESS_CODE.
        // Otherwise the views keep their previous text and nothing is saved.
        if (StringUtils.isNotEmpty(json) && GsonUtils.getCode(json) == Constant.SUCCESS_CODE) {
            user = GsonUtils.getInstance().fromJson(json, User.class);
            if (user != null) {
                tv_sign.setText(user.getUserSign());
                tv_name.setText(user.getNickName());
                // An empty headImg leaves the avatar as it is. Otherwise ImageLoaderHelper loads
                // it: a non-http name gets the image server prefix and the "@80w_80h.jpg" suffix.
                if (StringUtils.isNotEmpty(user.getHeadImg())) {
                    ImageLoaderHelper.loadScaleTypeImage(user.getHeadImg(), avatar, "@80w_80h.jpg");
                }
                save(user);
            }
        }
    }

    /**
     * Copies only the avatar and nickname, keyed by the logged-in user id, into the App's
     * in-memory user map, where putAll replaces any earlier entry with the same id. It then hands
     * the same record to DbUserDao to persist. The sign text is not stored.
     */
    private void save(User userInfo) {
        DbUserDao userDao = new DbUserDao(App.application);
        Map<String, DbUser> map = new HashMap<>();
        DbUser dbUser = new DbUser();
        dbUser.setAvatar(userInfo.headImg);
        dbUser.setNickName(userInfo.nickName);
        dbUser.setUser_id(String.valueOf(LoginUtils.getInstance().getUser_id()));
        map.put(dbUser.getUser_id(), dbUser);
        App.getInstance().getDbUsers().putAll(map);
        userDao.saveDbUsersList(dbUser);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so the activity stops delivering
        // update broadcasts to this fragment once it is destroyed.
        getActivity().unregisterReceiver(receiver);
    }

    @OnClick({ R.id.mine_menu_user_info, R.id.mine_menu_mypost, R.id.mine_menu_myreplypost, R.id.btn_setting,
            R.id.mine_menu_sign }) public void onMenuClick(View view) {
        // Each of the five ids bound in @OnClick opens one activity with a plain intent and no
        // extras. Any other id falls through and does nothing.
        switch (view.getId()) {
            case R.id.btn_setting:
                startActivity(new Intent(getActivity(), SystemSettingActivity.class));
                break;
            case R.id.mine_menu_user_info:
                startActivity(new Intent(getActivity(), UserInfoActivity.class));
                break;
            case R.id.mine_menu_sign:
                startActivity(new Intent(getActivity(), PersonalSignActivity.class));
                break;
            case R.id.mine_menu_mypost:
                startActivity(new Intent(getActivity(), MyPostActivity.class));
                break;
            case R.id.mine_menu_myreplypost:
                startActivity(new Intent(getActivity(), MyReplyPostActivity.class));
                break;
        }
    }
}
