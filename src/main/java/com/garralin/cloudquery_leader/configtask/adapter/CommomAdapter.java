/*
 * Base RecyclerView adapter that inflates the layout a subclass picks for each view type and hands
 * every item, with its holder and position, to the subclass's bindData.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.RecyclerViewHolder;

import java.util.List;

public abstract class CommomAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected List<T> datas;

    public abstract int getLayout(int viewType);

    public abstract void bindData(T data, RecyclerViewHolder holder, int position);

    public List<T> getDatas() {
        return datas;
    }

    public void setDatas(List<T> datas) {
        // The list is kept by reference, and the full redraw makes every visible row bind again
        // from it.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType),
                parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // Only reached for positions below getItemCount, which is zero while datas is null.
        bindData(datas.get(position), holder, position);
    }

    @Override
    public int getItemCount() {//通过判断datas来返回getItemCount
        return datas == null ? 0 : datas.size();
    }
}
