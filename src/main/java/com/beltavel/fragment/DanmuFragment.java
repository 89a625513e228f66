package com.beltavel.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.beltavel.R;
import com.beltavel.danmu.HomeDanmuView;
import com.beltavel.model.TanmuBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 首页弹幕：在自己的容器里运行HomeDanmuView，点一条弹幕打开它的帖子（由HomeDanmuView处理）。
 * Every call may come before the view exists: the list and the start/show state are kept and
 * applied when the view is created.
 */
public class DanmuFragment extends Fragment {

    @ViewInject(R.id.danmu_view_container)
    private RelativeLayout container;

    private HomeDanmuView danmuView;
    private List<TanmuBean> beans;
    private boolean isStart;
    private boolean isShow = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_danmu, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        danmuView = new HomeDanmuView(getActivity(), container);
        if (beans != null) {
            danmuView.setDanmuList(beans);
        }
        if (isStart) {
            danmuView.start();
        }
        if (!isShow) {
            danmuView.hide();
        }
    }

    /**
     * The list is kept by reference, so later changes to it are shown too.
     */
    public void setDanmu(List<TanmuBean> beans) {
        this.beans = beans;
        if (danmuView != null) {
            danmuView.setDanmuList(beans);
        }
    }

    public void startDanmu() {
        isStart = true;
        if (danmuView != null) {
            danmuView.start();
        }
    }

    public void pauseDanmu() {
        isStart = false;
        if (danmuView != null) {
            danmuView.pause();
        }
    }

    public void showDanmu() {
        isShow = true;
        if (danmuView != null) {
            danmuView.show();
        }
    }

    public void hideDanmu() {
        isShow = false;
        if (danmuView != null) {
            danmuView.hide();
        }
    }

    /**
     * 停止弹幕调度线程
     */
    public void stopDanmu() {
        isStart = false;
        if (danmuView != null) {
            danmuView.stop();
            danmuView = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's timer ends with it; isStart and isShow are kept for a new view.
        if (danmuView != null) {
            danmuView.stop();
            danmuView = null;
        }
    }
}
