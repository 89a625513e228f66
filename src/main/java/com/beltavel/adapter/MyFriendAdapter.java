/*
 * Fills each my_friend row from a MyFriendEntity, reusing recycled views through a ViewHolder kept
 * in the view's tag. It shows the avatar, nickname, fan count and post total, and attaches no
 * click handling.
 */
package com.beltavel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavel.R;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.model.MyFriendEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyFriendAdapter extends CommonAdapter {

    public MyFriendAdapter(Context context, List<?> mData) {
        super(context, mData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyFriendAdapter.ViewHolder viewHolder;
        // Inflation and widget injection happen only for a fresh row; a recycled row already
        // carries its holder.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.row_my_friend, null);
            viewHolder = new MyFriendAdapter.ViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyFriendAdapter.ViewHolder) convertView.getTag();
        }
        MyFriendEntity myFriendEntity = (MyFriendEntity) getItem(position);
        // There is no empty-URL branch here, so headImg goes to the loader as is.
        ImageLoaderHelper.loadAvatarImage(myFriendEntity.headImg, viewHolder.avatar, "@80h_80w.jpg");
        viewHolder.tv_name.setText(myFriendEntity.nickName);
        // Counts are turned into strings with String.valueOf before formatting, so the format
        // resources receive string arguments; fans 12 becomes the argument "12".
        viewHolder.tv_fens_num.setText(String.format(mContext.getString(R.string.my_friend_fens_num), String.valueOf(myFriendEntity.fans)));
        viewHolder.tv_post_num.setText(String.format(mContext.getString(R.string.my_friend_post_num), String.valueOf(myFriendEntity.postTotal)));
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.avatar)
        private ImageView avatar;

        @ViewInject(R.id.tv_name)
        private TextView tv_name;

        @ViewInject(R.id.tv_fens_num)
        private TextView tv_fens_num;

        @ViewInject(R.id.tv_post_num)
        private TextView tv_post_num;
    }
}
