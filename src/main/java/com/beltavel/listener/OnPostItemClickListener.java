/*
 * Callbacks for deleting or editing the post at a given list position.
 */
package com.beltavel.listener;

/**
 * Description: 删除，编辑点击回调
 */

public interface OnPostItemClickListener {
    void deletePost(int position);
    void editPost(int position);

}
