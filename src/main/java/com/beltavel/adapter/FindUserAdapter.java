/*
 * Binds recommended users to rows of row_find_user_cell, each showing an avatar, a nickname and
 * formatted follower and post counts. Views are recycled through a ViewHolder that is injected
 * once per inflated row. The avatar URL goes to the avatar loader with an 80-wide size suffix. An
 * empty URL shows the failure drawable, and an empty nickname is replaced with a fixed anonymous
 * label.
 */
package com.beltavel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltavel.R;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.model.FindEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ws.library.widget.circle.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Description:推荐用户
 */
public class FindUserAdapter extends CommonAdapter {

    public FindUserAdapter(Context context, List<?> mData) {
        super(context, mData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate and inject only when there is nothing to recycle, and keep the holder as the tag
        // for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_find_user_cell, null);
            viewHolder = new ViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Items must be FindEntity.HotUser or this cast throws.
        FindEntity.HotUser entity = (FindEntity.HotUser) getItem(position);
        if (StringUtils.isNotEmpty(entity.getHeadImg())) {
            // A path gets the image host prefixed and the size appended; a full URL is used as given.
            ImageLoaderHelper.loadAvatarImage(entity.getHeadImg(), viewHolder.avatar, "@80w");
        } else {
            // An empty or null avatar URL shows the failure drawable, which also clears a recycled
            // row's previous avatar.
            viewHolder.avatar.setImageResource(R.drawable.ic_load_failed);
        }

        // A null or empty nickname shows the fixed "匿名" label instead of a blank name.
        viewHolder.tv_name.setText(StringUtils.isNotEmpty(entity.getNickName()) ? entity.getNickName() : "匿名");
        // The counts are substituted into localized format strings from the app resources.
        viewHolder.tv_attention.setText(String.format(mContext.getResources().getString(R.string.find_row_atten), entity.getCareNum()));
        viewHolder.tv_post.setText(String.format(mContext.getResources().getString(R.string.find_row_post), entity.getPostNum()));
        return convertView;
    }

    /**
     * ViewUtils.inject fills these fields from the annotated view ids in row_find_user_cell.
     */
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
