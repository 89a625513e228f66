/*
 * Click listener that opens ImagePagerActivity on the given picture array, starting at the
 * position fixed when the listener was built. Each click sends the same array reference and index
 * stored at construction.
 */
package com.beltavel.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.beltavel.activity.ImagePagerActivity;

/**
 * Description: 图片的点击事件
 */

public class OnImageClickLitener implements View.OnClickListener {
    private Context context;
    private int index;
    private String[] pics;

    public OnImageClickLitener(Context context, String[] pics, int position) {
        this.context = context;
        index = position;
        this.pics = pics;
    }

    @Override public void onClick(View v) {
        startIntentImageViewPager(pics, index);
    }

    private void startIntentImageViewPager(String[] pictures, int index) {
        // The array goes under extra "pics" and the start position under "index".
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("pics", pictures);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }
}
