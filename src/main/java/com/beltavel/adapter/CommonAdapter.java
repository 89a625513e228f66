/*
 * Base for list adapters that keeps the context, an inflater built from it and the data list,
 * leaving only getView to subclasses. A null list gives a count of 0, and item ids are just
 * positions.
 */
package com.beltavel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：保存数据列表和布局加载器，子类只写getView。
 * The list is kept by reference, so changes to it show after notifyDataSetChanged.
 */
public abstract class CommonAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<?> mData;

    public CommonAdapter(Context context, List<?> mData) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects a non-null list; with a null list getCount is 0, so the list view makes no
        // calls.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
