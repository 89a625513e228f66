/*
 * Abstract fragment base; concrete subclasses must implement the MutilRequestCallBack network
 * callbacks.
 */
package com.beltavel.base;

import android.support.v4.app.Fragment;

import com.beltavel.net.MutilRequestCallBack;

public abstract class BaseFragment extends Fragment implements MutilRequestCallBack {
}
