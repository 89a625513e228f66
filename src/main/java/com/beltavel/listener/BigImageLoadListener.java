/*
 * Shrinks a freshly loaded large image before showing it. The bitmap is re-encoded as a
 * full-quality JPEG to measure its size. If that exceeds 100 KB, the image is scaled so its area
 * drops roughly in proportion to the excess, with the width capped at the screen width read
 * through the given Activity. When no scaled bitmap is produced, the original is shown. The
 * failure, cancel and start callbacks only defer to the base listener.
 */
package com.beltavel.listener;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.beltavel.utils.ScreenUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;

/**
 * 加载大图的监听器
 */

public class BigImageLoadListener extends SimpleImageLoadingListener {
    /**
     * Used only by zoomImage to read the screen width, so it must be non-null before any load
     * completes.
     */
    private Activity activity;
    public BigImageLoadListener(Activity activity) {
        this.activity = activity;
    }
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        super.onLoadingCancelled(imageUri, view);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        LogUtils.i("size  "+loadedImage.getByteCount());
      // samllBitmap returns null when the image is at or below the limit; the loaded bitmap is
      // then set unchanged.
      Bitmap resizeBitmap = samllBitmap(loadedImage);
        ImageView imageView = (ImageView) view;
        if (resizeBitmap != null) {
            LogUtils.i("放大:"+resizeBitmap.getWidth());
            LogUtils.i("放大:"+resizeBitmap.getHeight());
            imageView.setImageBitmap(resizeBitmap);
        } else {
            imageView.setImageBitmap(loadedImage);
        }


    }
    /**
     * 获取缩放的bitmap，不需要缩放时返回null
     * @param loadedImage
     * @return
     */
   private Bitmap samllBitmap(Bitmap loadedImage){
       double maxSize = 100.0;
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
       byte[] bytes = baos.toByteArray();
       // The integer division by 1024 truncates before the result becomes a double. So 150,000
       // bytes gives 146 KB, and anything under 1024 bytes gives 0.
       double mid = bytes.length / 1024;
       Bitmap bitmap = null;
       //如果大于100KB缩放
       if (mid > maxSize) {
           //压缩比例 mid/maxSize
           double i = mid / maxSize;
           // Dividing each side by the square root of the ratio scales the area by 100/mid. For a
           // 400 KB image of 1000x800 the ratio is 4, so the target is 500x400.
           bitmap = zoomImage(loadedImage, loadedImage.getWidth() / Math.sqrt(i),
                   loadedImage.getHeight() / Math.sqrt(i));
       }
       return bitmap;


   }
    //缩放到newWidth，不超过屏幕宽度
    public Bitmap zoomImage(Bitmap bgimage, double newWidth,
                            double newHeight) {
        // 获取这个图片的宽和高
        int width = bgimage.getWidth();
        int height = bgimage.getHeight();
        int screenW = ScreenUtils.getScreenW(activity);
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        float scaleWidth = 0;
        // 计算宽高缩放率
        if ((float) screenW / width != 0) {
            // One factor taken from the width is applied to both axes, keeping the aspect ratio.
            // The factor is min(newWidth, screenW)/width; with width 1000, newWidth 500 and a
            // 480-pixel screen it is 0.48. The check fails only when screenW is 0, and then null
            // is returned so the original is shown.
            scaleWidth = (float) (Math.min(newWidth, screenW) / width);
        } else {
            return null;
        }
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleWidth);
        return Bitmap.createBitmap(bgimage, 0, 0, width, height,
                matrix, true);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        super.onLoadingStarted(imageUri, view);
    }


}
