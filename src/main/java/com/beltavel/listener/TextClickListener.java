/*
 * Clickable text span for comment replies. A click forwards the entity, type and comment id given
 * at construction to the OnCommentListener. The span is drawn in holo blue dark with no underline.
 */
package com.beltavel.listener;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.beltavel.model.PostCommentEntity;

/**
 * Description: 跟帖的评论回复点击
 */
public class TextClickListener extends ClickableSpan {
    private Context mContext;
    private PostCommentEntity entity;
    private int type;
    private int commentid;
    private OnCommentListener listener;

    public TextClickListener(Context context, PostCommentEntity entity, OnCommentListener listener,int type,int commentid) {
        mContext = context;
        this.listener = listener;
        this.entity = entity;
        this.type = type;
        this.commentid = commentid;
    }

    @Override
    public void onClick(View widget) {
        // listener must be non-null, since it is called without a check.
        listener.onReplyComment(entity,type,commentid);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super sets the link colour and underline first, and the two lines after it override
        // both, so the span ignores the theme's link colour.
        super.updateDrawState(ds);
        ds.setColor(mContext.getResources().getColor(android.R.color.holo_blue_dark));
        ds.setUnderlineText(false); // 去掉下划线
    }
}
