/*
 * Row holder that keeps its context and root view and caches child views by id, so repeated binds
 * skip findViewById.
 */
package app.recycler;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    private SparseArray<View> views;
    private Context context;

    public ItemViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.views = new SparseArray<>();
    }

    public static ItemViewHolder of(Context context, View itemView) {
        return new ItemViewHolder(context, itemView);
    }

    public static ItemViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false, so the inflated view takes the parent's layout params while
        // RecyclerView attaches it itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ItemViewHolder(context, itemView);
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A missing id is stored as null, which reads back as a miss, so it is searched again on
        // each call; the cast is unchecked, so a wrong type fails at the caller.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
