package com.beltavel.listener;

import android.view.View;

/**
 * Description: topBar左右监听
 */

public interface OnTopBarListener {
    /**
     *
     * @param view LeftImage点击view
     */
    void onBack(View view);

    /**
     *
     * @param view 右侧按钮点击view
     */
    void onRight(View view);
}
