// Stand-in for com.ws.library's PullToRefreshBase: a vertical LinearLayout holding the refreshable view, with a
// Mode that says which ends may refresh and an OnRefreshListener2 told when a refresh from either end starts.
package com.ws.library.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 允许刷新的方向 */
    public enum Mode {
        /** 只能下拉刷新 */
        PULL_FROM_START,
        /** 下拉刷新和上拉加载 */
        BOTH
    }

    /** 下拉刷新和上拉加载的回调 */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private Mode mMode = Mode.BOTH;
    private boolean mRefreshing;
    private OnRefreshListener2<T> mListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 创建被包含的可刷新控件（构造时调用一次） */
    protected abstract T createRefreshableView(Context context);

    /** 刷新开始或结束时调用，用于显示或隐藏刷新提示 */
    protected abstract void onRefreshingChanged(boolean refreshing);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** 同下拉刷新：未在刷新时开始刷新并回调onPullDownToRefresh */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** 同setRefreshing()，参数只为兼容调用方式 */
    public final void setRefreshing(boolean doScroll) {
        if (!mRefreshing) {
            startRefresh(true);
        }
    }

    /** 同上拉加载：模式允许且未在刷新时开始刷新并回调onPullUpToRefresh */
    public final void pullUpToRefresh() {
        if (!mRefreshing && mMode == Mode.BOTH) {
            startRefresh(false);
        }
    }

    /** 结束正在进行的刷新 */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            onRefreshingChanged(false);
        }
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        onRefreshingChanged(true);
        if (mListener != null) {
            if (fromStart) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
    }
}
