/*
 * Opens PersonInfoActivity for a fixed user id when an avatar is clicked.
 */
package com.beltavel.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.beltavel.activity.PersonInfoActivity;

public class OnAvatarClickListener implements View.OnClickListener{

    private Context mContext;
    private int user_id;

    public OnAvatarClickListener(int userId,Context context){
        mContext=context;
        user_id = userId;
    }

    @Override
    public void onClick(View v) {
        // An id of 0 stands for no user, so the click is ignored; otherwise userId and chatType 1
        // are sent as extras.
        if (user_id != 0) {
            Intent intent = new Intent(mContext, PersonInfoActivity.class);
            intent.putExtra("userId",user_id);
            intent.putExtra("chatType", 1);
            mContext.startActivity(intent);
        }
    }
}
