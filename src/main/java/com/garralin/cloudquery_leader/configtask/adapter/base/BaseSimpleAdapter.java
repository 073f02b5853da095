package com.garralin.cloudquery_leader.configtask.adapter.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose subclasses give the row layout of each view type and fill each row from its
 * item.
 */
public abstract class BaseSimpleAdapter<T> extends RecyclerView.Adapter<GwHolder> {

    protected List<T> datas = new ArrayList<>();

    protected abstract void bindData(GwHolder holder, T item, int position);

    protected abstract int getLayout(int viewType);

    public List<T> getData() {
        return datas;
    }

    /** Replaces the items and redraws the list; null shows an empty list. */
    public void setDatas(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public GwHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GwHolder(LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(GwHolder holder, int position) {
        bindData(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
