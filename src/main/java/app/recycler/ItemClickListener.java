/*
 * Callback for taps and long presses on a row, given the view, holder, bound data and adapter
 * position.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemClickListener<T> {
    void onItemClick(View view, RecyclerView.ViewHolder holder, T data, int position);

    boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, T data, int position);
}
