/*
 * Callback run when a row's holder is attached to the window.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

public interface OnViewAttachedListener {
    void onViewAttachedToWindow(RecyclerView.ViewHolder holder, int position);
}
