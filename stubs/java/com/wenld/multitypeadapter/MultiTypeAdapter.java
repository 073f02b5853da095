// Stand-in for the multitypeadapter library (com.wenld.multitypeadapter, not served by any
// registry): a RecyclerView adapter over one list of items, each item drawn by the ItemAdapter
// registered for its class.
package com.wenld.multitypeadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.recycler.ItemClickListener;
import app.recycler.ItemViewHolder;

public class MultiTypeAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private final List<Class<?>> types = new ArrayList<>();
    private final List<ItemAdapter<?>> itemAdapters = new ArrayList<>();
    private List<?> items = new ArrayList<>();
    private ItemClickListener listener;

    public <T> MultiTypeAdapter register(Class<? extends T> type, ItemAdapter<T> itemAdapter) {
        types.add(type);
        itemAdapters.add(itemAdapter);
        return this;
    }

    public MultiTypeAdapter setItems(List<?> items) {
        this.items = items == null ? new ArrayList<>() : items;
        return this;
    }

    public List getItems() {
        return items;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).isInstance(item)) return i;
        }
        throw new IllegalStateException("register a type " + item.getClass() + " first !");
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ItemViewHolder.create(parent.getContext(), parent, itemAdapters.get(viewType).getLayoutId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final Object item = items.get(position);
        ((ItemAdapter<Object>) itemAdapters.get(holder.getItemViewType())).convert(holder, item, position);
        if (listener == null) return;
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, holder, item, holder.getAdapterPosition());
            }
        });
        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener.onItemLongClick(v, holder, item, holder.getAdapterPosition());
            }
        });
    }
}
