/*
 * Binds ConfigLayer rows from an inflated layout, and the mode flag set by updateView decides
 * whether the checkbox or the apply button shows. Neither setDatas nor updateView notifies the
 * list, so the caller must call a notify method afterwards for the change to appear. Clicks write
 * the open flag into the layer object itself. They then report the layer with its current adapter
 * position through the listener.
 */
package com.garralin.cloudquery_leader;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.entity.ConfigLayer;

import java.util.List;

/**
 * The layers that can be applied for: name, publisher, year and the state of the application.
 * In manage mode each row can be ticked (the layer's open flag, several at once); otherwise a
 * layer not yet applied for offers its own apply button.
 */
public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.Holder> {
    public interface OnLayerActionListener {
        void onLayerChanged(ConfigLayer layer, int position);

        void onLayerApply(ConfigLayer layer, int position);
    }

    private List<ConfigLayer> mDatas;
    private boolean mManager;
    private OnLayerActionListener mListener;

    public void setDatas(List<ConfigLayer> datas) {
        mDatas = datas;
    }

    public void setOnLayerActionListener(OnLayerActionListener listener) {
        mListener = listener;
    }

    public boolean isManager() {
        return mManager;
    }

    public void updateView(boolean manager) {
        mManager = manager;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.core_item_apply_layer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        // getItemCount reports 0 while mDatas is null, so binding only happens after setDatas has
        // given a list.
        final ConfigLayer layer = mDatas.get(position);
        holder.name.setText(layer.getName());
        holder.publisher.setText(layer.getPublisher_orgname() + " " + layer.getYear());
        // Only the pass and wait states get their own labels; every other state value is shown as
        // not applied.
        holder.state.setText(layer.getApplyState() == ConfigLayer.APPLY_PASS ? "已通过"
                : layer.getApplyState() == ConfigLayer.APPLY_WAIT ? "审核中" : "未申请");
        holder.check.setVisibility(mManager ? View.VISIBLE : View.GONE);
        // Clearing any old change listener first stops the setChecked below from firing, on a
        // recycled checkbox, for the layer it showed before.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(layer.isOpen());
        // A click listener, unlike a change listener, reacts only to the user's tap. The
        // setChecked during binding therefore never writes the open flag.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layer.setOpen(holder.check.isChecked());
                if (mListener != null) {
                    // The position is read at click time, so it follows moves since binding. It is
                    // RecyclerView.NO_POSITION (-1) while the row is being removed.
                    mListener.onLayerChanged(layer, holder.getAdapterPosition());
                }
            }
        });
        // The apply button shows only outside manage mode and only for a layer not started.
        // Waiting and passed layers show just their state text.
        holder.apply.setVisibility(!mManager && layer.getApplyState() == ConfigLayer.APPLY_NOT_START ? View.VISIBLE : View.GONE);
        holder.apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLayerApply(layer, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Finds the five child views once per inflated row, so binding does no lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView publisher;
        final TextView state;
        final CheckBox check;
        final TextView apply;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.core_layer_name);
            publisher = itemView.findViewById(R.id.core_layer_publisher);
            state = itemView.findViewById(R.id.core_layer_state);
            check = itemView.findViewById(R.id.core_layer_check);
            apply = itemView.findViewById(R.id.core_layer_apply);
        }
    }
}
