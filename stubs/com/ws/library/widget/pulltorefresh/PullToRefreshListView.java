// Stand-in for com.ws.library's PullToRefreshListView: a PullToRefreshBase around a ListView whose one header row
// shows "正在刷新..." while a refresh runs (so item positions start at 1), and which pulls up to refresh when the
// user scrolls to the end of a non-empty list.
package com.ws.library.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private final TextView mHeaderText;
    /** 最近一次滚动时最后一项是否可见 */
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 提示放在FrameLayout里，隐藏时表头行高度为0
        FrameLayout header = new FrameLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setText("正在刷新...");
        mHeaderText.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        mHeaderText.setPadding(0, padding, 0, padding);
        mHeaderText.setVisibility(GONE);
        header.addView(mHeaderText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        final ListView listView = getRefreshableView();
        listView.addHeaderView(header, null, false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastItemVisible = totalItemCount > listView.getHeaderViewsCount()
                        && firstVisibleItem + visibleItemCount >= totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 用户滚动停在列表末尾时上拉加载
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
                    pullUpToRefresh();
                }
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void onRefreshingChanged(boolean refreshing) {
        mHeaderText.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
