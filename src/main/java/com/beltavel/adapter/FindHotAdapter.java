/*
 * Binds hot-album recommendations to rows of row_find_hot_cell, which show a cover image, the
 * album name and formatted follower and post counts. The cover URL is used as-is when it is an
 * http URL; otherwise it is appended to the OOS_IMAGE base. An empty URL shows the failure
 * drawable. The content line is filled but hidden on every bind.
 */
package com.beltavel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavel.R;
import com.beltavel.constant.ConstantUrl;
import com.beltavel.model.FindEntity;
import com.beltavel.utils.FileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Description:热门专辑推荐
 */
public class FindHotAdapter extends CommonAdapter {

    public FindHotAdapter(Context context, List<?> mData) {
        super(context, mData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and injected only when none is recycled; a recycled row's
        // ViewHolder comes back from its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_find_hot_cell, null);
            viewHolder = new ViewHolder();
            ViewUtils.inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each element must be a FindEntity.AlbumEntity; any other type makes this cast throw.
        FindEntity.AlbumEntity entity = (FindEntity.AlbumEntity) getItem(position);

        if (StringUtils.isNotEmpty(entity.getAlbumPicUrl())) {
            // When FileUtils.isHttpUrl accepts the URL it is loaded directly; a relative path is
            // appended to the OOS_IMAGE base first.
            if (FileUtils.isHttpUrl(entity.getAlbumPicUrl())) {
                ImageLoader.getInstance().displayImage(entity.getAlbumPicUrl(), viewHolder.avatar);
            } else {
                ImageLoader.getInstance().displayImage(ConstantUrl.OOS_IMAGE + entity.getAlbumPicUrl(), viewHolder.avatar);
            }
        } else {
            // With no cover URL, the failure drawable replaces whatever a recycled row last
            // showed.
            viewHolder.avatar.setImageResource(R.drawable.ic_load_failed);
        }
        viewHolder.tv_name.setText(entity.getAlbumName());
        // The localized resource patterns take the follower and post counts as their format
        // arguments.
        viewHolder.tv_attention.setText(String.format(mContext.getResources().getString(R.string.find_row_atten), entity.getCareNum()));
        viewHolder.tv_post.setText(String.format(mContext.getResources().getString(R.string.find_row_post), entity.getPostNum()));
        viewHolder.tv_content.setText("不管在贴吧的哪个角落");
        // Hidden on every bind, so the text set just above is never shown.
        viewHolder.tv_content.setVisibility(View.GONE);
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.avatar)
        private ImageView avatar;
        @ViewInject(R.id.tv_name)
        private TextView tv_name;
        @ViewInject(R.id.tv_post)
        private TextView tv_post;
        @ViewInject(R.id.tv_attention)
        private TextView tv_attention;
        @ViewInject(R.id.tv_content)
        private TextView tv_content;
    }
}
