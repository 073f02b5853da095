package com.garroto.vmssdk.widget.normal;

public interface OnItemClickListener {
    /**
     * position is the index of the chosen entry among the others, -1 for cancel.
     */
    void onItemClick(Object o, int position);
}
