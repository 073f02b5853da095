/*
 * Keeps its own list of places: setPois clears it, copies in the new page and redraws every row.
 * Each row shows a PoiItem's title and snippet in the core_item_poi layout. A tap passes the item
 * and the row's current position to the listener, if one is set.
 */
package com.garralin.cloudquery_leader.gaodePoi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.garralin.cloudquery_gansu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of places found: title and address. A tap hands the place and its position on.
 */
public class PoiResultAdapter extends RecyclerView.Adapter<PoiResultAdapter.Holder> {
    public interface OnPoiResultItemClickListener {
        void onItemClick(PoiItem poiItem, int position);
    }

    private final Context mContext;
    private final List<PoiItem> mPois = new ArrayList<>();
    /**
     * Optional; while it is null, taps do nothing.
     */
    private OnPoiResultItemClickListener mListener;

    public PoiResultAdapter(Context context) {
        mContext = context;
    }

    public void setOnPoiResultItemClickListener(OnPoiResultItemClickListener listener) {
        mListener = listener;
    }

    public void setPois(List<PoiItem> pois) {
        mPois.clear();
        // A null page empties the list instead of failing.
        if (pois != null) {
            mPois.addAll(pois);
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
        final PoiItem poi = mPois.get(position);
        holder.name.setText(poi.getTitle());
        holder.address.setText(poi.getSnippet());
        // A new click listener is set on each bind so it captures this row's item, since holders
        // are reused for other positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at tap time, not bind time, so it follows moved rows;
                    // it can be RecyclerView.NO_POSITION (-1) while a change is pending.
                    mListener.onItemClick(poi, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPois.size();
    }

    /**
     * Looks up the two text views once per holder, so binding does not search the view tree again.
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
