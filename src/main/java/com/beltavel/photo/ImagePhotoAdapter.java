/*
 * Backs the grid of photos chosen for a new post. getCount adds one extra cell after the photos
 * while there are fewer than MAX_PHOTOS. getItem returns null for that cell, and getView shows the
 * add label there instead of an image. Photos load from local paths through the shared image
 * loader, using display options that this class also shares with the photo picker.
 */
package com.beltavel.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavel.R;
import com.beltavel.adapter.CommonAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 发帖时选中的图片网格。照片之后，不满9张时多一个"添加"格子，它的位置等于照片数，
 * 调用方据此区分添加和照片。
 */
public class ImagePhotoAdapter extends CommonAdapter {

    /**
     * This caps the grid: once it holds this many photos, getCount stops adding the add cell.
     */
    public static final int MAX_PHOTOS = 9;

    /**
     * Shared by this grid and PhotoPickActivity. RGB_565 uses two bytes per pixel instead of four,
     * and IN_SAMPLE_INT downsamples by an integer factor, which keeps many thumbnails in memory
     * cheaply.
     */
    static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_load_failed).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();

    public ImagePhotoAdapter(Context context, List<ImagePhoto> photos) {
        super(context, photos);
    }

    @Override
    public int getCount() {
        // For example, 3 photos give 4 cells with the add cell at position 3, while 9 photos give
        // 9 cells and no add cell.
        return mData.size() < MAX_PHOTOS ? mData.size() + 1 : mData.size();
    }

    /**
     * The add cell has no item, so it returns null.
     */
    @Override
    public Object getItem(int position) {
        return position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // It inflates without a parent, so the row's own layout parameters come from the grid,
            // not from the row root.
            convertView = mInflater.inflate(R.layout.row_image_photo, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null here means this is the add cell, because getItem returns null only for position
        // mData.size().
        ImagePhoto photo = (ImagePhoto) getItem(position);
        if (photo == null) {
            // A recycled view may still have a load running from when it showed a photo.
            // Cancelling it stops a late image from landing on this view when it is reused.
            ImageLoader.getInstance().cancelDisplayTask(holder.iv_photo);
            holder.iv_photo.setVisibility(View.GONE);
            holder.tv_add.setVisibility(View.VISIBLE);
        } else {
            holder.tv_add.setVisibility(View.GONE);
            holder.iv_photo.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" + photo.getImagepath(), holder.iv_photo, options);
        }
        return convertView;
    }

    /**
     * Its fields are filled by ViewUtils.inject from the annotated ids, once for each inflated
     * row.
     */
    static class ViewHolder {
        @ViewInject(R.id.iv_photo)
        private ImageView iv_photo;
        @ViewInject(R.id.tv_add)
        private TextView tv_add;
    }
}
