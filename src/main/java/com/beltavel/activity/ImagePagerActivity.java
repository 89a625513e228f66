/*
 * Shows a swipeable full-screen pager of images, given by name or URL, starting at a chosen page
 * and keeping a position label in sync. onCreate injects the views, registers the activity with
 * AppManager, and finishes at once when there are no pictures. The adapter builds one ImageView
 * per page on demand and removes it when the pager drops that page, so only pages near the current
 * one hold views. Images go through the shared ImageLoader with memory and disk caching, decoded
 * at reduced size.
 */
package com.beltavel.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.base.BaseActivtiy;
import com.beltavel.constant.ConstantUrl;
import com.beltavel.listener.BigImageLoadListener;
import com.beltavel.utils.FileUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 查看大图：extras "pics" (String[]) 和 "index" (int, 先显示的那张)，左右滑动翻页，底部显示 n/总数
 */
@ContentView(R.layout.activity_image_pager)
public class ImagePagerActivity extends BaseActivtiy {

    @ViewInject(R.id.pager)
    private ViewPager mPager;
    @ViewInject(R.id.tv_indicator)
    private TextView tv_indicator;

    private String[] pics;

    /**
     * RGB_565 uses two bytes per pixel instead of four, and IN_SAMPLE_INT lets the loader shrink
     * large pictures by a whole-number factor.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_load_failed).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        AppManager.addActivity(this);
        pics = getIntent().getStringArrayExtra("pics");
        if (pics == null || pics.length == 0) {
            finish();
            return;
        }
        mPager.setAdapter(new ImagePagerAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        // Out-of-range indexes are clamped by the pager.
        mPager.setCurrentItem(getIntent().getIntExtra("index", 0));
        // The label is set here from the page the pager actually chose, because onPageSelected
        // does not fire when the start page is already 0. Example: index 7 with 3 pictures is
        // clamped to 2 and shows "3/3".
        updateIndicator(mPager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        // Positions are zero-based, so position 0 of 5 pictures shows "1/5".
        tv_indicator.setText((position + 1) + "/" + pics.length);
    }

    /**
     * 完整地址原样使用，文件名拼接图片服务器地址（原图，不加尺寸后缀）
     */
    private static String toUrl(String name) {
        // Example: the name "a.jpg" becomes OOS_IMAGE followed by "a.jpg", while a full http
        // address is used unchanged.
        return FileUtils.isHttpUrl(name) ? name : ConstantUrl.OOS_IMAGE + name;
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pics.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // matches each view to its page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(toUrl(pics[position]), imageView, options,
                    new BigImageLoadListener(ImagePagerActivity.this));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so views for distant pages do not pile
            // up in the pager.
            container.removeView((View) object);
        }
    }
}
