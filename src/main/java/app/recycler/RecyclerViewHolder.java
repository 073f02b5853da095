package app.recycler;

import android.view.View;

/**
 * The item holder of the list adapters made from a row view alone.
 */
public class RecyclerViewHolder extends ItemViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView.getContext(), itemView);
    }
}
