/*
 * Binds album sub-posts to recycled feed rows showing avatar, author, title, text, date, comment
 * and like counts, a like icon and up to three square thumbnails. getView inflates
 * row_home_fragment_cell only when no view is recycled, caches its children in a Holder, and
 * rewrites every field on each bind so an earlier item's state never shows through. A thumbnail
 * tap opens all of the post's small-image URLs at the tapped slot. A praise tap reports the row
 * position to the listener set through setOnHomeItemPraiseListener, if one is set.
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
import com.beltavel.imageloader.help.ImageLoaderHelper;
import com.beltavel.listener.OnHomeItemPraiseListener;
import com.beltavel.listener.OnImageClickLitener;
import com.beltavel.model.AlbumPostEntity;
import com.beltavel.utils.CommonTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ws.library.widget.circle.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Description:专辑主题帖
 */
public class AlbumPostAdapter extends CommonAdapter {

    /**
     * Thumbnail side in pixels: 102 dp is taken off the screen width, the rest is converted to
     * pixels and split three ways. On a 360 dp screen, 258 dp is converted and then divided by 3.
     * It is computed once per adapter.
     */
    private int maxWidth = CommonTools.dpToPx(App.sWidthDp - 62 - 34 - 6) / 3;

    private OnHomeItemPraiseListener itemPraiseListener;

    public AlbumPostAdapter(Context context, List<?> mData) {
        super(context, mData);
    }

    public void setOnHomeItemPraiseListener(OnHomeItemPraiseListener listener){
        this.itemPraiseListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // With no recycled row, inflate one, inject its views into a new Holder and keep that
        // Holder as the tag so later binds skip the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_home_fragment_cell, null);
            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        AlbumPostEntity.AlbumSubPostEntity entity = (AlbumPostEntity.AlbumSubPostEntity) getItem(position);
        // An empty or null avatar URL gets the failure drawable, so a recycled row never keeps the
        // previous author's picture.
        if (StringUtils.isNotEmpty(entity.getHeadImg())) {
            ImageLoaderHelper.loadScaleTypeImage(entity.getHeadImg(), holder.iv, "@80w_80h.jpg");
        } else {
            holder.iv.setImageResource(R.drawable.ic_load_failed);
        }

        Drawable d;
        // Only the exact string "y" counts as liked; null or any other value shows the normal
        // icon.
        if ("y".equals(entity.getLikeStatus())) {
            d = mContext.getResources().getDrawable(R.drawable.icon_row_praise_press);
        } else {
            d = mContext.getResources().getDrawable(R.drawable.icon_row_praise_normal);
        }
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // intrinsic size; unset bounds would leave the icon at zero size.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        holder.tv_praise.setCompoundDrawables(d, null, null, null);
        holder.tv_name.setText(entity.getNickName());
        holder.tv_content.setText(entity.getContent());
        holder.tv_comment.setText(String.valueOf(entity.getCommentNum()));
        holder.tv_praise.setText(String.valueOf(entity.getLikeNum()));
        holder.tv_title.setText(entity.getTitle());
        holder.tv_date.setText(entity.getPostTime());

        // All three thumbnails share one params object; these margins are raw pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, maxWidth);
        params.leftMargin = 8;
        params.rightMargin = 8;
        params.topMargin = 8;
        params.bottomMargin = 8;
        holder.iv_1.setLayoutParams(params);
        holder.iv_2.setLayoutParams(params);
        holder.iv_3.setLayoutParams(params);

        // Hiding the whole strip covers posts with no images, for which none of the branches below
        // runs.
        if (entity.getPostImages().size() > 0) {
            holder.container_row.setVisibility(View.VISIBLE);
        } else {
            holder.container_row.setVisibility(View.GONE);
        }

        // Holds every small-image URL, not only the first three, so the viewer opened by a tap can
        // reach all of them.
        String[] pics = new String[entity.getPostImages().size()];

        for (int i = 0; i < entity.getPostImages().size(); i++) {
            pics[i] = entity.getPostImages().get(i).getSmallImgUrl();
        }
        // Listeners are replaced on each bind so a recycled row opens the current item's images.
        holder.iv_1.setOnClickListener(new OnImageClickLitener(mContext, pics, 0));
        holder.iv_2.setOnClickListener(new OnImageClickLitener(mContext, pics, 1));
        holder.iv_3.setOnClickListener(new OnImageClickLitener(mContext, pics, 2));
        LogUtils.i("position  " + position + "  size   " + pics.length);

        // Each branch sets all three visibilities because a recycled row may have shown a
        // different count; with 5 images, only slots 0 to 2 are shown.
        if (pics.length == 1) {
            holder.iv_1.setVisibility(View.VISIBLE);
            holder.iv_2.setVisibility(View.GONE);
            holder.iv_3.setVisibility(View.GONE);
            ImageLoaderHelper.loadScaleTypeImage(pics[0], holder.iv_1, "@80w_80h.jpg");
        }
        if (pics.length == 2) {
            holder.iv_1.setVisibility(View.VISIBLE);
            holder.iv_2.setVisibility(View.VISIBLE);
            holder.iv_3.setVisibility(View.GONE);
            ImageLoaderHelper.loadScaleTypeImage(pics[0], holder.iv_1, "@80w_80h.jpg");
            ImageLoaderHelper.loadScaleTypeImage(pics[1], holder.iv_2, "@80w_80h.jpg");
        }
        if (pics.length >= 3) {
            holder.iv_1.setVisibility(View.VISIBLE);
            holder.iv_2.setVisibility(View.VISIBLE);
            holder.iv_3.setVisibility(View.VISIBLE);
            ImageLoaderHelper.loadScaleTypeImage(pics[0], holder.iv_1, "@80w_80h.jpg");
            ImageLoaderHelper.loadScaleTypeImage(pics[1], holder.iv_2, "@80w_80h.jpg");
            ImageLoaderHelper.loadScaleTypeImage(pics[2], holder.iv_3, "@80w_80h.jpg");
        }
        // A fresh listener captures this bind's position, so a recycled row reports its current
        // item.
        holder.tv_praise.setOnClickListener(new OnItemClick(position));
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
     * This is a non-static inner class, so the listener field is read at click time rather than at
     * bind time.
     */
    class OnItemClick implements View.OnClickListener {

        private int position;

        public OnItemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The click is forwarded only for the praise view and only while a listener is set.
            switch (v.getId()) {
                case R.id.tv_row_praise:
                    if(itemPraiseListener != null){
                        itemPraiseListener.onHomeItemPraise(position);
                    }
                    break;
            }
        }
    }
}
