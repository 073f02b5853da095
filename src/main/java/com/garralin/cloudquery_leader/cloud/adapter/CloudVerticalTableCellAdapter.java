/*
 * Binds one column of table fields to a vertical list of cells, each showing the field's display
 * value as text. The first cell shows a top divider and every cell shows a bottom divider, so the
 * column has one line on top and one under each cell.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

/**
 * 云劝离界面详情(详情竖向滚动):单元格适配
 */
public class CloudVerticalTableCellAdapter extends RecyclerView.Adapter<CloudVerticalTableCellAdapter.CellViewHolder>{

    private List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> valueList;

    public CloudVerticalTableCellAdapter(List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> cellList) {
        this.valueList = cellList;
    }

    @Override
    public int getItemCount() {
        // A null field list shows no cells.
        return valueList == null ? 0 : valueList.size();
    }

    @Override
    public void onBindViewHolder(CellViewHolder holder, int position) {

        //单元格文本
        holder.valueText.setText(StringUtil.getString(valueList.get(position).getDisplayValue(),""));

        //上分割线
        if(position == 0){
            // Only the first cell draws a top line; later cells rely on the bottom line of the
            // cell above, so no border is doubled.
            holder.topDivider.setVisibility(View.VISIBLE);
        }else{
            holder.topDivider.setVisibility(View.GONE);
        }

        //下分割线
        holder.bottomDivider.setVisibility(View.VISIBLE);

    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout_ attributes on the cell layout's root are not
        // applied and the RecyclerView supplies default layout params.
        View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_service_table_vertical_cell,null);
        return new CellViewHolder(holder);
    }

    static class CellViewHolder extends RecyclerView.ViewHolder{

        View topDivider;
        View bottomDivider;

        TextView valueText;

        public CellViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once here and reused on every rebind.
            valueText = itemView.findViewById(R.id.tv_cloud_cell);
            topDivider = (View) itemView.findViewById(R.id.cell_top);
            bottomDivider = (View) itemView.findViewById(R.id.cell_bottom);

        }
    }
}
