/*
 * Works the same way as PoiResultAdapter, but for input tips: setTips clears the old tips, copies
 * in the given ones and redraws all rows, each in the core_item_poi layout. Unlike the place list,
 * a tap hands only the tip to the listener, not its position.
 */
package com.garralin.cloudquery_leader.gaodePoi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.help.Tip;
import com.garralin.cloudquery_gansu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The input tips of a place search: name and district/address. A tap hands the tip on.
 */
public class TipSearchAdapter extends RecyclerView.Adapter<TipSearchAdapter.Holder> {
    public interface TipSelectListener {
        void onTipSelected(Tip tip);
    }

    private final Context mContext;
    private final List<Tip> mTips = new ArrayList<>();
    /**
     * Optional; taps are ignored while it is null.
     */
    private TipSelectListener mListener;

    public TipSearchAdapter(Context context) {
        mContext = context;
    }

    public void setTipSelectListener(TipSelectListener listener) {
        mListener = listener;
    }

    public void setTips(List<Tip> tips) {
        mTips.clear();
        // A null list clears the tips instead of failing.
        if (tips != null) {
            mTips.addAll(tips);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.core_item_poi, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final Tip tip = mTips.get(position);
        holder.name.setText(tip.getName());
        // District and address are joined with no separator: district A with address B reads "AB",
        // and a null address adds nothing.
        holder.address.setText(tip.getDistrict() + (tip.getAddress() == null ? "" : tip.getAddress()));
        // A listener built on each bind holds this row's tip, so a reused holder never reports the
        // tip it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTipSelected(tip);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTips.size();
    }

    /**
     * Finds the name and address views once, when the holder is created.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.core_poi_name);
            address = itemView.findViewById(R.id.core_poi_address);
        }
    }
}
