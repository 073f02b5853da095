/*
 * Binds each PrePoint to an item_yzd row that shows its name. Three gestures are forwarded to one
 * AdapterOnItemClick: a tap on the edit icon, a tap on the whole row, and a long press on the row.
 * The adapter reads the list it was given on every call, so the owner's in-place changes appear
 * after a notify call.
 */
package com.garroto.vmssdk.yzd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garroto.vmssdk.Model.PrePoint;
import com.garroto.vmssdk.R;

import java.util.List;

public class YzdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<PrePoint> list;
    private Context mContext;
    private AdapterOnItemClick<PrePoint> onItemClickLisenter;

    public YzdAdapter(Context context, List<PrePoint> list) {
        this.list = list;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return list == null ? 0 : list.size();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The position and point are captured at bind time. Listeners are replaced on every bind,
        // so a recycled row never keeps the handlers of its previous item.
        MyHolder viewHolder = (MyHolder) holder;
        final PrePoint yzd = list.get(position);
        viewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks made before a listener is set are ignored.
                if (onItemClickLisenter != null)
                    onItemClickLisenter.onItemClick(position, yzd);
            }
        });

        viewHolder.tvName.setText(yzd.getSzPointName());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLisenter != null) {
                    onItemClickLisenter.onItemlayoutClick(position, yzd);
                }
            }
        });

        // 设置长按事件监听
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //处理长按事件，如删除操作等
                if (onItemClickLisenter != null) {
                    onItemClickLisenter.onItemLongClick(position, yzd);
                }
                // Returning true consumes the long press, so the row's click handler does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView adds the row itself while the parent's layout
        // params still apply.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_yzd, parent, false);
        MyHolder holder = new MyHolder(inflate);
        return holder;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView edit;

        public MyHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.yzdName);
            edit = itemView.findViewById(R.id.edit);
        }
    }

    public void setOnItemClickLisenter(AdapterOnItemClick<PrePoint> onItemClickLisenter) {
        this.onItemClickLisenter = onItemClickLisenter;
    }

}
