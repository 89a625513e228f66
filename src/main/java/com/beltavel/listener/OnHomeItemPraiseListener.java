/*
 * Callback fired when the home list item at the given position is praised.
 */
package com.beltavel.listener;

/**
 * Description: 首页帖子点赞回调
 */

public interface OnHomeItemPraiseListener {
    void onHomeItemPraise(int position);
}
