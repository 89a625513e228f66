/*
 * Binds followed users to the same row_find_user_cell rows used for user recommendations, showing
 * an avatar, a nickname and formatted follower and post counts. Unlike the recommendation list,
 * the avatar URL is always built by putting the OOS_SCYPE_IMAGE base before the stored value and
 * "@80w" after it. The image is then loaded with the shared avatar display options. An empty URL
 * shows a default avatar drawable, and an empty nickname shows a fixed anonymous label.
 */
package com.beltavel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltavel.R;
import com.beltavel.constant.ConstantUrl;
import com.beltavel.constant.ImageOption;
import com.beltavel.model.FindEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ws.library.widget.circle.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Description:关注的用户
 */
public class FoucsUserAdapter extends CommonAdapter {

    public FoucsUserAdapter(Context context, List<?> mData) {
        super(context, mData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and injected only when none is recycled; otherwise its ViewHolder
        // comes from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_find_user_cell, null);
            viewHolder = new ViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Items must be FindEntity.HotUser, the same model the recommendation list uses.
        FindEntity.HotUser entity = (FindEntity.HotUser) getItem(position);
        if (StringUtils.isNotEmpty(entity.getHeadImg())) {
            // The base and suffix are always added, with no check for a full URL; for example, a
            // stored value "a.jpg" becomes OOS_SCYPE_IMAGE + "a.jpg@80w".
            ImageLoader.getInstance().displayImage(ConstantUrl.OOS_SCYPE_IMAGE + entity.getHeadImg() + "@80w", viewHolder.avatar, ImageOption.avatar_options);
        } else {
            // An empty URL shows the default avatar drawable rather than the failure image, and
            // this also replaces a recycled row's picture.
            viewHolder.avatar.setImageResource(R.drawable.icon_avatar_women);
        }

        // A null or empty nickname falls back to the fixed "匿名" label.
        viewHolder.tv_name.setText(StringUtils.isNotEmpty(entity.getNickName()) ? entity.getNickName() : "匿名");
        // The follower and post counts fill the localized format strings.
        viewHolder.tv_attention.setText(String.format(mContext.getResources().getString(R.string.find_row_atten), entity.getCareNum()));
        viewHolder.tv_post.setText(String.format(mContext.getResources().getString(R.string.find_row_post), entity.getPostNum()));
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.avatar)
        private CircleImageView avatar;
        @ViewInject(R.id.tv_name)
        private TextView tv_name;
        @ViewInject(R.id.tv_post)
        private TextView tv_post;
        @ViewInject(R.id.tv_attention)
        private TextView tv_attention;
    }
}
