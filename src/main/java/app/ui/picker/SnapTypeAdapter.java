/*
 * Shows a list of SdxzBean names in a RecyclerView and marks each row selected from the bean's own
 * flag. The adapter changes no selection itself. It only reports taps by position to its
 * ItemClickListener, and redraws come from whoever owns the list.
 */
package app.ui.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.gallery.bean.SdxzBean;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.List;

/**
 * 拍照采集类型选择适配器
 */
public class SnapTypeAdapter extends RecyclerView.Adapter<SnapTypeAdapter.SnapTypeHolder> {

    private List<SdxzBean> items;
    private ItemClickListener clickListener;

    public SnapTypeAdapter(List<SdxzBean> items) {
        this.items = items;
    }

    @Override
    public SnapTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_snap_type_layout, parent, false);
        return new SnapTypeHolder(view);
    }

    @Override
    public void onBindViewHolder(final SnapTypeHolder holder, final int position) {
        // Selection is shown through the row view's selected state rather than a separate widget.
        holder.itemView.setSelected(items.get(position).isSel());
        holder.nameView.setText(StringUtil.getString(items.get(position).getName(), ""));

        //条目点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Reports the position captured at bind time.
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class SnapTypeHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public SnapTypeHolder(View itemView) {
            super(itemView);

            // The layout's number field is hidden for every row of this list.
            itemView.findViewById(R.id.num_item).setVisibility(View.GONE);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
        }
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
