/*
 * Generic RecyclerView adapter base that keeps the item list and creates holders from the layout a
 * subclass returns for each view type. It hands each item, with its holder and position, to the
 * subclass's bindData.
 */
package com.garralin.cloudquery_gansu.configtask.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garralin.cloudquery_gansu.regist.adapter.ItemViewHolder;

import java.util.List;

/**
 * CommomAdapter
 * 父类抽操作
 *
 */

public abstract class CommomAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    private List<T> datas;

    public List<T> getDatas() {
        return datas;
    }

    /**
     * Stores the list itself and redraws every row; later changes to that list need another notify
     * call to show.
     */
    public void setDatas(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }


    /**
     * The view type arrives as i and picks the layout through getLayout.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(getLayout(i), viewGroup, false));
        return holder;

    }

    public abstract void bindData(T data, ItemViewHolder holder, int i);

    public abstract int getLayout(int viewType);

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int i) {
        bindData(datas.get(i), holder, i);
    }
}
