/*
 * Binds each hot-user item to a reusable list row, caching its four widgets in a ViewHolder kept
 * as the view's tag, then fills the avatar, name, follower count and post count. Tapping the
 * avatar passes the user's id to OnAvatarClickListener.
 */
package com.beltavel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltavel.R;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.listener.OnAvatarClickListener;
import com.beltavel.model.FindEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ws.library.widget.circle.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FriendAdapter extends CommonAdapter {

    public FriendAdapter(Context context, List<?> mData) {
        super(context, mData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FriendAdapter.ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so the layout is inflated and
        // injected once; otherwise the cached holder is reused.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.row_find_user_cell, null);
            viewHolder = new FriendAdapter.ViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FriendAdapter.ViewHolder) convertView.getTag();
        }
        // Items must be FindEntity.HotUser; any other element type throws ClassCastException.
        FindEntity.HotUser hotUser = (FindEntity.HotUser) getItem(position);

        // An empty or null URL falls back to the bundled drawable, which also replaces any image
        // left from a recycled row.
        if(StringUtils.isNotEmpty(hotUser.getHeadImg())){
            ImageLoaderHelper.loadAvatarImage(hotUser.getHeadImg(),
                    viewHolder.avatar,"@80w_80h.jpg");
        }else{
            viewHolder.avatar.setImageResource(R.drawable.icon_avatar_women);
        }

        // An empty nickname shows a fixed fallback string instead.
        viewHolder.tv_name.setText(StringUtils.isNotEmpty(hotUser.getNickName()) ?
                hotUser.getNickName():"匿名");
        viewHolder.tv_attention.setText(String.format(mContext.getResources().
                getString(R.string.find_row_atten), hotUser.getCareNum()));
        viewHolder.tv_post.setText(String.format(mContext.getResources().
                getString(R.string.find_row_post), hotUser.getPostNum()));

        // A fresh listener on each bind keeps a recycled row from opening the previous user's
        // profile.
        viewHolder.avatar.setOnClickListener(new OnAvatarClickListener(hotUser.getFriendUserId(),mContext));
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.avatar)
        private CircleImageView avatar;

        @ViewInject(R.id.tv_name)
        private TextView tv_name;

        @ViewInject(R.id.tv_attention)
        private TextView tv_attention;

        @ViewInject(R.id.tv_post)
        private TextView tv_post;
    }
}
