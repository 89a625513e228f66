/*
 * Callback for replying to a comment, given its entity, a type code and an id.
 */
package com.beltavel.listener;

import com.beltavel.model.PostCommentEntity;

/**
 * Description: 跟帖回复
 */

public interface OnCommentListener {
    void onReplyComment(PostCommentEntity entity, int type, int id);
}
