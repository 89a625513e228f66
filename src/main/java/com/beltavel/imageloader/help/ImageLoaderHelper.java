/*
 * Loads network images into ImageViews through Universal Image Loader, using two shared option
 * sets: a general one with a failure drawable and an avatar one with a default avatar. For an
 * empty name, each load method shows its placeholder directly. A full http address is passed
 * unchanged; any other name is built into an address from the image server prefix, the name and a
 * suffix given by the caller. The Call listener replaces the image with the default avatar when
 * loading fails or yields no bitmap.
 */
package com.beltavel.imageloader.help;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.beltavel.R;
import com.beltavel.constant.ConstantUrl;
import com.beltavel.utils.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringUtils;

public class ImageLoaderHelper {
    /**
     * Shared by loadScaleTypeImage and loadDetailScaleTypeImage. It decodes with an integer sample
     * size, stores pixels as RGB_565 (two bytes each, no alpha), caches in memory and on disk, and
     * waits 100 ms before each load.
     */
    static DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showImageOnLoading(R.drawable.ic_load_failed).showImageOnFail(R.drawable.ic_load_failed)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).delayBeforeLoading(100).build();
    public static DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_avatar_women).showImageOnFail(R.drawable.icon_avatar_women)
            .delayBeforeLoading(100).cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * 加载网络图片，非完整地址时拼接图片服务器地址和尺寸后缀
     */
    public static void loadScaleTypeImage(String fileName, ImageView imageView, String scaleType) {
        // An empty or null name skips the loader and shows the failure drawable at once.
        if (StringUtils.isEmpty(fileName)) {
            imageView.setImageResource(R.drawable.ic_load_failed);
        } else {
            if (FileUtils.isHttpUrl(fileName)) {
                ImageLoader.getInstance().displayImage(fileName, imageView, options, new Call());
            } else {
                ImageLoader.getInstance()
                        .displayImage(ConstantUrl.OOS_SCYPE_IMAGE + fileName + scaleType, imageView, options);
            }
        }
    }

    /**
     * Follows the same address rules as loadScaleTypeImage, but uses avatarOptions and attaches
     * the Call listener on both branches, so a failed load always ends on the default avatar.
     */
    public static void loadAvatarImage(String fileName, ImageView imageView, String scaleType) {
        if (StringUtils.isEmpty(fileName)) {
            imageView.setImageResource(R.drawable.icon_avatar_women);
        } else {
            if (FileUtils.isHttpUrl(fileName)) {
                ImageLoader.getInstance().displayImage(fileName, imageView, ImageLoaderHelper.avatarOptions,
                        new Call());
            } else {
                ImageLoader.getInstance()
                        .displayImage(ConstantUrl.OOS_SCYPE_IMAGE + fileName + scaleType, imageView,
                                ImageLoaderHelper.avatarOptions, new Call());
            }
        }
    }

    /**
     * 加载网络图片，不带加载回调
     */
    public static void loadDetailScaleTypeImage(String fileName, ImageView imageView, String scaleType) {
        if (StringUtils.isEmpty(fileName)) {
            imageView.setImageResource(R.drawable.ic_load_failed);
        } else {
            if (FileUtils.isHttpUrl(fileName)) {
                // Neither branch here has a listener, so failures show the failure drawable from
                // options.
                ImageLoader.getInstance().displayImage(fileName, imageView, options);
            } else {
                ImageLoader.getInstance()
                        .displayImage(ConstantUrl.OOS_SCYPE_IMAGE + fileName + scaleType, imageView, options);
            }
        }
    }

    /**
     * Each callback casts the view to ImageView without checking, so the view passed in must be an
     * ImageView.
     */
    static class Call extends SimpleImageLoadingListener {
        @Override public void onLoadingCancelled(String imageUri, View view) {
            super.onLoadingCancelled(imageUri, view);
        }

        @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A completed load with no bitmap falls back to the default avatar. This also happens
            // for http loads started by loadScaleTypeImage, whose own placeholder is the failure
            // drawable.
            if (loadedImage == null) {
                ((ImageView) view).setImageResource(R.drawable.icon_avatar_women);
            } else {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        }

        @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            ((ImageView) view).setImageResource(R.drawable.icon_avatar_women);
        }

        @Override public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
        }
    }
}
