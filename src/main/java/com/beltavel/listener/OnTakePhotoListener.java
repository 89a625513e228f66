/*
 * Callbacks for choosing camera or album, given the clicked view and dialog.
 */
package com.beltavel.listener;

import android.app.Dialog;
import android.view.View;

/**
 * 相机或相册回调
 */

public interface OnTakePhotoListener {

    void onTakePhoto(View view, Dialog dialog);

    void onTakeAlbum(View view, Dialog dialog);
}
