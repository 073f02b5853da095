// Stand-in for the multitypeadapter library (com.wenld.multitypeadapter, not served by any
// registry): an adapter for items of one class, each drawn from one layout by convert; it can
// also be registered for its class in another MultiTypeAdapter.
package com.wenld.multitypeadapter;

import android.content.Context;

import java.util.List;

import app.recycler.ItemViewHolder;

public abstract class ItemAdapter<T> extends MultiTypeAdapter {
    private final int layoutId;

    public ItemAdapter(Context context, Class<? extends T> type, int layoutId) {
        this.layoutId = layoutId;
        register(type, this);
    }

    public int getLayoutId() {
        return layoutId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> getItems() {
        return super.getItems();
    }

    protected abstract void convert(ItemViewHolder holder, T item, int position);
}
