/*
 * Shows BizRoot items as plain text rows built in code and keeps a single selection in the items'
 * own selected flags. Binding reads each flag to colour its row. A click rewrites the flags across
 * the whole list, redraws it and then calls the listener. The selection therefore lives in the
 * data objects, which are shared with whoever passed the list to setDatas.
 */
package app.widget;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of tasks (daily task businesses and lower configured tasks) to choose one from: a click
 * marks the row selected, clears the others of this list and hands the task to the listener.
 */
public class BizRootAdapter extends RecyclerView.Adapter<BizRootAdapter.Holder> {

    public interface ItemClickListener {
        void onClick(BizRoot root);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    private List<BizRoot> datas = new ArrayList<>();
    private ItemClickListener listener;

    public void setDatas(List<BizRoot> datas) {
        // A null list becomes an empty one, so getItemCount and binding never meet null. A
        // non-null list is kept by reference, so the caller's later edits appear at the next
        // notify.
        this.datas = datas == null ? new ArrayList<BizRoot>() : datas;
        notifyDataSetChanged();
    }

    public List<BizRoot> getDatas() {
        return datas;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Converts 12 dp to pixels for the screen density; at density 3 this gives 36 px on each
        // side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Match-parent width makes each row span the list, so a tap anywhere across it counts.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The item is captured as final so the click handler acts on the item bound now. The
        // listener is replaced on every bind, so a recycled row never keeps an old item.
        final BizRoot root = datas.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(nameOf(root));
        // Both colours are set because a recycled row may still carry the colour of its previous
        // item.
        view.setTextColor(root.selected ? Color.parseColor("#2F86FA") : Color.parseColor("#333333"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting this one leaves at most one selected item in
                // the list. The whole list is redrawn because the previously selected position is
                // not tracked.
                for (BizRoot other : datas) {
                    other.selected = false;
                }
                root.selected = true;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onClick(root);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Each of the two task kinds gives its own name field. Any other BizRoot falls back to
     * toString, and a null item gives "null".
     */
    private static String nameOf(BizRoot root) {
        if (root instanceof TaskBiz) {
            return ((TaskBiz) root).getName();
        }
        if (root instanceof LownerConfigInfo) {
            return ((LownerConfigInfo) root).configTaskName;
        }
        return String.valueOf(root);
    }
}
