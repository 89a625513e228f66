/*
 * Activity base with an empty network onSuccess; subclasses override it when a response must
 * update the UI.
 */
package com.beltavel.base;

import android.support.v4.app.FragmentActivity;

import com.beltavel.net.MutilRequestCallBack;

/**
 * 网络提交之后的回调如果需要修改UI
 * 请修改onSuccess这个方法
 */
public abstract class BaseActivtiy extends FragmentActivity implements MutilRequestCallBack {

	@Override
	public void onSuccess(int respondCode, String json,int call) {

	}
}
