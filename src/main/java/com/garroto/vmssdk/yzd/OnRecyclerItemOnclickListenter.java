/*
 * Single callback reporting the position of a clicked recycler row.
 */
package com.garroto.vmssdk.yzd;

public interface OnRecyclerItemOnclickListenter {
    void onClickListenter(int position);
}
