/*
 * Builds a full-width photo source menu, anchored to the bottom of the screen, with take-photo,
 * album and cancel entries. Both photo entries dismiss the dialog first, then call the matching
 * OnTakePhotoListener method with the clicked view and the dialog. Cancel only dismisses. The
 * dialog is returned without being shown, so the caller must call show.
 */
package com.beltavel.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.beltavel.R;
import com.beltavel.listener.OnTakePhotoListener;
import com.beltavel.utils.ScreenUtils;

public class TakePhotoDialog
{
    public static Dialog createTakePhotoDialog(Context ctx, final OnTakePhotoListener onTakePhotoListener)
    {
        // The dialog style sets its theme. The layout is inflated with no parent and becomes the
        // whole content view.
        final Dialog dialog = new Dialog(ctx, R.style.DialogStyle);
        View convertView = LayoutInflater.from(ctx).inflate(R.layout.select_photo_menu_layout, null);
        dialog.setContentView(convertView);
        Window window = dialog.getWindow();//对话框对象
        WindowManager.LayoutParams params = window.getAttributes(); //对话框参数
        params.width = ScreenUtils.getScreenWidth(ctx);//获取当前屏幕宽度
        params.gravity = Gravity.BOTTOM;//设定对话框位置，默认是居中
        window.setWindowAnimations(R.style.dialogAnim);//对话框动画
        // The width and gravity changes on the attribute object take effect once they are written
        // back here.
        window.setAttributes(params);//完成对话框初始化
        TextView take_photo = convertView.findViewById(R.id.tv_menu_selcect_take_photo);
        TextView album_photo = convertView.findViewById(R.id.tv_menu_selcect_ablum);

        TextView cancel = convertView.findViewById(R.id.tv_menu_selcect_cancel);
        take_photo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissing happens before the listener call, so the listener always receives a
                // dialog that is already dismissed.
                dialog.dismiss();
                onTakePhotoListener.onTakePhoto(v, dialog);
            }
        });
        album_photo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                onTakePhotoListener.onTakeAlbum(v, dialog);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
