/*
 * Lays out a table as a sequence of column items, each holding its own vertical RecyclerView of
 * cells built by CloudVerticalTableCellAdapter from one list of fields. Item width comes from
 * tableWidth: up to four columns share it equally, and more columns get a fixed 200 dp each. The
 * first column is marked selected and gets the left border, while every column draws its right
 * border.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.List;

/**
 * 云劝离界面详情(详情横向滚动)适配
 */
public class CloudVerticalTableRowAdapter extends RecyclerView.Adapter<CloudVerticalTableRowAdapter.RowViewHolder>{

    private List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> valueList;
    /**
     * Total width in pixels that up to four columns divide among themselves.
     */
    private int tableWidth;

    public CloudVerticalTableRowAdapter(List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> valueList,int tableWidth) {
        this.valueList = valueList;
        this.tableWidth = tableWidth;
    }

    @Override
    public int getItemCount() {
        return valueList == null ? 0 : valueList.size();
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {

        Context context = holder.itemView.getContext();

        //控制条目宽度
        int itemWidth;
        // For example, tableWidth 900 with 3 columns gives 300 px each; with 5 columns each is
        // dip2px(200), so the table grows wider than tableWidth. getItemCount is zero for an empty
        // list, so no bind divides by zero.
        if(valueList.size() <= 4){
            itemWidth = tableWidth / valueList.size();
        }else{
            itemWidth = DensityUtil.dip2px(context,200);
        }
        // Replacing the layout params on every bind keeps recycled items at the current width.
        holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,ViewGroup.LayoutParams.WRAP_CONTENT));

        //列名背景设置
        if(position == 0){
            // The selected state on position 0 drives the column-name background.
            holder.itemView.setSelected(true);
        }else {
            holder.itemView.setSelected(false);
        }

        //cell适配
        CloudVerticalTableCellAdapter cellAdapter = new CloudVerticalTableCellAdapter(valueList.get(position));
        // A fresh cell adapter is attached on each bind, so a recycled item never shows the cells
        // of its previous column.
        holder.rowRecycler.setAdapter(cellAdapter);

        //左边界线
        if(position == 0){
            holder.leftView.setVisibility(View.VISIBLE);
        }else{
            holder.leftView.setVisibility(View.GONE);
        }

        //右边界线
        holder.rightView.setVisibility(View.VISIBLE);

    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_service_table_vertical_row,null);
        return new RowViewHolder(holder);
    }

    static class RowViewHolder extends RecyclerView.ViewHolder{

        View leftView;
        View rightView;
        RecyclerView rowRecycler;

        public RowViewHolder(View itemView) {
            super(itemView);
            leftView = itemView.findViewById(R.id.row_left);
            rightView = itemView.findViewById(R.id.row_right);
            rowRecycler = itemView.findViewById(R.id.cloud_vertical_row_recycler);
            // The vertical layout manager is set once per holder; only the adapter changes between
            // binds.
            rowRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext(),LinearLayoutManager.VERTICAL,false));
        }
    }
}
