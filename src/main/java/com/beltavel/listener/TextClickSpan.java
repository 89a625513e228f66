package com.beltavel.listener;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

/**
 * Description: 弹幕文字。颜色取自颜色资源，不带下划线；点击显示整条弹幕内容。
 * Opening the post is left to the danmu row's own click listener (HomeDanmuView, DanmuView),
 * since the span knows only the text.
 */
public class TextClickSpan extends ClickableSpan {
    private String content;
    private Activity activity;
    private int colorRes;

    public TextClickSpan(String content, Activity activity, int colorRes) {
        this.content = content;
        this.activity = activity;
        this.colorRes = colorRes;
    }

    @Override
    public void onClick(View widget) {
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(activity.getResources().getColor(colorRes));
        ds.setUnderlineText(false); // 去掉下划线
    }
}
