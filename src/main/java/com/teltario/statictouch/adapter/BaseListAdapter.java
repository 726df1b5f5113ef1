/*
 * Generic base for ListView adapters that serves count and items straight from a supplied list and
 * uses the position as the item id. Subclasses only write getView, and they use the shared
 * inflater and context to build rows.
 */
package com.teltario.statictouch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 *  简单列表适配器
 *  根据业务子类实现getView方法，获得并显示视图
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * The list is stored without a copy, so later changes to it appear after notifyDataSetChanged.
     */
    protected List<T> items;
    protected LayoutInflater inflater;
    protected Context context;

    /**
     * @param context 上下文
     * @param items 数据
     */
    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
