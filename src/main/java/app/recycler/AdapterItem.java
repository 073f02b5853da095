/*
 * Describes one kind of list row: its layout id, how it binds data of type T into a holder, and
 * optional child rows that stand in for it.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class AdapterItem<T> {
    private final List<AdapterItem<T>> children = new ArrayList<>();

    public abstract int getLayoutId();

    public int getPoolSize() {
        return 5;
    }

    public abstract void bindViewHolder(ItemViewHolder holder, T data, int position);

    public List<AdapterItem<T>> getChildren() {
        return children;
    }

    public void onViewAttached(RecyclerView.ViewHolder item) {
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * The default accepts everything, so the first item registered for a class claims every
     * instance of it unless it overrides this.
     */
    public boolean matches(T data, int position) {
        return true;
    }
}
