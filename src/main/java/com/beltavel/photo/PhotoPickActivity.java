/*
 * Lists every image in the device media store, newest first, and lets the user toggle up to max of
 * them. Taps update the chosen list, which keeps the order of selection. The grid redraws each
 * row's check mark from membership in that list. "Done" returns the chosen list as a serializable
 * extra with RESULT_OK. Back finishes without setting a result. ImageInfo objects are compared by
 * identity, so chosen must hold the same instances that images holds.
 */
package com.beltavel.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.beltavel.AppManager;
import com.beltavel.R;
import com.beltavel.adapter.CommonAdapter;
import com.beltavel.base.BaseActivtiy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选图：列出媒体库里的图片，最多选EXTRA_MAX张，"完成"以RESULT_OK返回，
 * "data"是选中图片的ArrayList&lt;ImageInfo&gt;
 */
@ContentView(R.layout.activity_photo_pick)
public class PhotoPickActivity extends BaseActivtiy implements AdapterView.OnItemClickListener {

    /** 最多可选张数，默认9 */
    public static final String EXTRA_MAX = "EXTRA_MAX";

    /**
     * Filled by ViewUtils.inject in onCreate, so it is null until that call has run.
     */
    @ViewInject(R.id.grid_photo)
    private GridView mGridView;

    /**
     * The cap taken from EXTRA_MAX; onItemClick checks it before adding a pick.
     */
    private int max;
    /**
     * Every image found, in media-store order; grid positions index straight into this list
     * because the grid has no extra cells.
     */
    private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    /**
     * The picks, in the order they were tapped; this exact list is what "done" returns.
     */
    private ArrayList<ImageInfo> chosen = new ArrayList<ImageInfo>();
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        AppManager.addActivity(this);
        // When the caller leaves EXTRA_MAX out, the cap is 9, the same as
        // ImagePhotoAdapter.MAX_PHOTOS.
        max = getIntent().getIntExtra(EXTRA_MAX, 9);
        // This must run before the adapter is created, because the adapter is handed this same
        // images list.
        loadImages();
        adapter = new PhotoAdapter(this, images);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * 读取媒体库中图片的文件路径，新的在前
     */
    private void loadImages() {
        // Only the file-path column is requested, sorted so the most recently added images come
        // first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The resolver may return null when the query cannot run, and then the grid stays empty.
        if (cursor == null) {
            return;
        }
        // The finally block closes the cursor even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                ImageInfo info = new ImageInfo();
                info.path = cursor.getString(0);
                images.add(info);
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageInfo info = images.get(position);
        // ImageInfo does not override equals, so this matches by identity. That works only because
        // chosen holds the same objects taken from images.
        if (chosen.contains(info)) {
            chosen.remove(info);
        } else if (chosen.size() >= max) {
            Toast.makeText(this, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            chosen.add(info);
        }
        // Redraws every row so the check marks match chosen after each tap.
        adapter.notifyDataSetChanged();
    }

    @OnClick({ R.id.back, R.id.btn_done })
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done:
                Intent intent = new Intent();
                // Both ArrayList and ImageInfo are serializable, so the whole list travels as one
                // extra. An empty list is returned when nothing was picked.
                intent.putExtra("data", chosen);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.back:
                // No result is set on this path, so the caller receives RESULT_CANCELED and no
                // data.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 一张可选的图片
     */
    public static class ImageInfo implements Serializable {
        /** 文件路径 */
        public String path;
    }

    /**
     * This is an inner class rather than a static one, so getView can read the activity's chosen
     * list.
     */
    class PhotoAdapter extends CommonAdapter {

        PhotoAdapter(Context context, List<ImageInfo> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_photo_pick, null);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageInfo info = (ImageInfo) getItem(position);
            // Reuses the grid options from ImagePhotoAdapter so both screens decode thumbnails the
            // same way.
            ImageLoader.getInstance().displayImage("file://" + info.path, holder.iv_photo,
                    ImagePhotoAdapter.options);
            // The check mark is set on every bind, because a recycled row may still show the state
            // of the image it held before.
            holder.iv_check.setVisibility(chosen.contains(info) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /**
     * Injected by id from each row_photo_pick view, once per inflated row.
     */
    static class ViewHolder {
        @ViewInject(R.id.iv_photo)
        private ImageView iv_photo;
        @ViewInject(R.id.iv_check)
        private ImageView iv_check;
    }
}
