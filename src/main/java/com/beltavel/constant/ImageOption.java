/*
 * Shared Universal Image Loader display options for avatars: one default picture is shown while
 * loading and on failure, and loaded images are cached both in memory and on disk.
 */
package com.beltavel.constant;

import com.beltavel.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOption {
    /**
     * 头像
     */
    public static DisplayImageOptions avatar_options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.icon_avatar_women)
            .showImageOnLoading(R.drawable.icon_avatar_women)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
