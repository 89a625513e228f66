/*
 * Binds "found" posts to the same feed row layout used for album posts. It fills in the avatar,
 * author, title, text, a formatted creation time, comment and like counts, a like-state icon and
 * up to three thumbnails. Views are recycled through a cached Holder, and every bind first forces
 * the content and image strip visible, then hides the strip and its slots when a post has no
 * images. Thumbnail taps open the post's small-image URLs at the tapped index. Praise taps call
 * the listener with the row position, so setOnHomeItemPraiseListener must be called before the
 * list can be tapped.
 */
package com.beltavel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavel.App;
import com.beltavel.R;
import com.beltavel.date.utils.DateUtil;
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.listener.OnHomeItemPraiseListener;
import com.beltavel.listener.OnImageClickLitener;
import com.beltavel.model.FindEntity;
import com.beltavel.utils.CommonTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ws.library.widget.circle.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Description:发现好文
 */
public class FindGreatAdapter extends CommonAdapter {

    /**
     * Same thumbnail sizing as the album feed: the screen width minus 102 dp, converted to pixels
     * and divided by 3, computed once per adapter.
     */
    private int maxWidth = CommonTools.dpToPx(App.sWidthDp - 62 - 34 - 6) / 3;
    private OnHomeItemPraiseListener listener;

    public FindGreatAdapter(Context context, List<?> mData) {
        super(context, mData);
    }

    public void setOnHomeItemPraiseListener(OnHomeItemPraiseListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflate and inject only when there is nothing to recycle; otherwise reuse the Holder
        // stored as the view's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_home_fragment_cell, null);
            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // List elements must be FindEntity.FindPost or this cast throws.
        FindEntity.FindPost entity = (FindEntity.FindPost) getItem(position);

        Drawable d;
        // Only "y" selects the pressed icon. The bounds must be set because setCompoundDrawables
        // uses them, and a zero-sized icon would not show.
        if ("y".equals(entity.getLikeStatus())) {
            d = mContext.getResources().getDrawable(R.drawable.icon_row_praise_press);
        } else {
            d = mContext.getResources().getDrawable(R.drawable.icon_row_praise_normal);
        }
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        holder.tv_praise.setCompoundDrawables(d, null, null, null);

        // The avatar goes through the avatar loader with an 80 by 80 suffix; an empty URL falls
        // back to the failure drawable.
        if (StringUtils.isNotEmpty(entity.getHeadImg())) {
            ImageLoaderHelper.loadAvatarImage(entity.getHeadImg(), holder.iv, "@80w_80h.jpg");
        } else {
            holder.iv.setImageResource(R.drawable.ic_load_failed);
        }

        holder.tv_name.setText(entity.getNickName());
        holder.tv_content.setText(entity.getContent());
        holder.tv_comment.setText(String.valueOf(entity.getCommentNum()));
        holder.tv_praise.setText(String.valueOf(entity.getLikeNum()));
        holder.tv_title.setText(entity.getTitle());
        // The creation time is formatted by DateUtil.getTime1 rather than shown raw.
        holder.tv_date.setText(DateUtil.getTime1(entity.getCreateTime()));

        // These are reset to visible on each bind, because a recycled row may have had the strip
        // hidden by an earlier image-less post.
        holder.tv_content.setVisibility(View.VISIBLE);
        holder.container_row.setVisibility(View.VISIBLE);

        // One shared params object sets each thumbnail to maxWidth square, with 8-pixel margins on
        // all sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, maxWidth);
        params.leftMargin = 8;
        params.rightMargin = 8;
        params.topMargin = 8;
        params.bottomMargin = 8;
        holder.iv_1.setLayoutParams(params);
        holder.iv_2.setLayoutParams(params);
        holder.iv_3.setLayoutParams(params);

        // Holds the URLs of every image, so a tap can page past the third.
        String[] pics = new String[entity.getPostImages().size()];

        for (int i = 0; i < entity.getPostImages().size(); i++) {
            pics[i] = entity.getPostImages().get(i).getSmallImgUrl();
        }
        // The index passed is the slot's position in the URL array; a new listener per bind keeps
        // recycled rows pointing at the current post.
        holder.iv_1.setOnClickListener(new OnImageClickLitener(mContext, pics, 0));
        holder.iv_2.setOnClickListener(new OnImageClickLitener(mContext, pics, 1));
        holder.iv_3.setOnClickListener(new OnImageClickLitener(mContext, pics, 2));

        // With no images, the strip and all three slots are hidden, undoing the forced visibility
        // above.
        if (entity.getPostImages().size() == 0) {
            holder.container_row.setVisibility(View.GONE);
            holder.iv_1.setVisibility(View.GONE);
            holder.iv_2.setVisibility(View.GONE);
            holder.iv_3.setVisibility(View.GONE);
        }

        // Each count case sets every slot's visibility so a recycled row does not keep extra
        // thumbnails; four or more images fall into the last case and show only the first three.
        if (entity.getPostImages().size() == 1) {
            holder.iv_1.setVisibility(View.VISIBLE);
            holder.iv_2.setVisibility(View.GONE);
            holder.iv_3.setVisibility(View.GONE);
            ImageLoaderHelper.loadScaleTypeImage(entity.getPostImages().get(0).getSmallImgUrl(), holder.iv_1, "@80w_80h.jpg");
        }
        if (entity.getPostImages().size() == 2) {
            holder.iv_1.setVisibility(View.VISIBLE);
            holder.iv_2.setVisibility(View.VISIBLE);
            holder.iv_3.setVisibility(View.GONE);
            ImageLoaderHelper.loadScaleTypeImage(entity.getPostImages().get(0).getSmallImgUrl(), holder.iv_1, "@80w_80h.jpg");
            ImageLoaderHelper.loadScaleTypeImage(entity.getPostImages().get(1).getSmallImgUrl(), holder.iv_2, "@80w_80h.jpg");
        }
        if (entity.getPostImages().size() > 2) {
            holder.iv_1.setVisibility(View.VISIBLE);
            holder.iv_2.setVisibility(View.VISIBLE);
            holder.iv_3.setVisibility(View.VISIBLE);
            ImageLoaderHelper.loadScaleTypeImage(entity.getPostImages().get(0).getSmallImgUrl(), holder.iv_1, "@80w_80h.jpg");
            ImageLoaderHelper.loadScaleTypeImage(entity.getPostImages().get(1).getSmallImgUrl(), holder.iv_2, "@80w_80h.jpg");
            ImageLoaderHelper.loadScaleTypeImage(entity.getPostImages().get(2).getSmallImgUrl(), holder.iv_3, "@80w_80h.jpg");
        }
        // A new listener per bind captures the current position for this row.
        holder.tv_praise.setOnClickListener(new OnItemPraiseListener(position));
        return convertView;
    }

    static class Holder {
        @ViewInject(R.id.tv_row_date)
        private TextView tv_date;
        @ViewInject(R.id.tv_row_title)
        private TextView tv_title;
        @ViewInject(R.id.tv_row_name)
        private TextView tv_name;
        @ViewInject(R.id.tv_row_content)
        private TextView tv_content;
        @ViewInject(R.id.iv_row_home_cell)
        private CircleImageView iv;
        @ViewInject(R.id.tv_row_message)
        private TextView tv_comment;
        @ViewInject(R.id.tv_row_praise)
        private TextView tv_praise;
        @ViewInject(R.id.iv_1)
        private ImageView iv_1;
        @ViewInject(R.id.iv_2)
        private ImageView iv_2;
        @ViewInject(R.id.iv_3)
        private ImageView iv_3;
        @ViewInject(R.id.container_row)
        private LinearLayout container_row;
    }

    /**
     * Reads the adapter's listener field when clicked, so that field must be set before any tap.
     */
    class OnItemPraiseListener implements View.OnClickListener {

        private int index;

        public OnItemPraiseListener(int position) {
            this.index = position;
        }

        @Override
        public void onClick(View v) {
            listener.onHomeItemPraise(index);
        }
    }
}
