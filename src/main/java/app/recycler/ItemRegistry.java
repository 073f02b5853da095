/*
 * Gives row items consecutive view-type numbers and files them by data class, so an adapter can
 * map a data object to a view type and a view type back to its item.
 */
package app.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ItemRegistry {
    private final Map<Class<?>, CopyOnWriteArrayList<AdapterItem>> itemsByClass =
            new ConcurrentHashMap<>();
    final Map<Integer, AdapterItem> itemsByIndex = new ConcurrentHashMap<>();
    final Map<AdapterItem, Integer> indexByItem = new ConcurrentHashMap<>();
    final Map<Integer, Integer> poolSizes = new ConcurrentHashMap<>();

    /**
     * Returns the view type of the first item, in registration order, that accepts the data among
     * those filed under its exact runtime class, or -1; that class must already be registered, or
     * there is no list to scan.
     */
    public <T> int getItemType(T data, int position) {
        final Class<?> clazz = data.getClass();
        CopyOnWriteArrayList<AdapterItem> items = itemsByClass.get(clazz);
        // 返回第一个匹配条目的类型
        for (AdapterItem<T> item : items) {
            boolean match = item.matches(data, position);
            if (match) {
                return indexByItem.get(item);
            }
        }
        return -1;
    }

    public AdapterItem getItem(int viewType) {
        return itemsByIndex.get(viewType);
    }

    public <T> void register(Class<? extends T> clazz, AdapterItem<T> item) {
        CopyOnWriteArrayList<AdapterItem> items = itemsByClass.get(clazz);
        if (items == null) {
            items = new CopyOnWriteArrayList<>();
        }
        // Types continue from the number already assigned: a group with two children on an empty
        // registry gives the children 0 and 1 and gives the group itself nothing; a plain item
        // registered next gets 2.
        int index = itemsByIndex.size();
        if (item.hasChildren()) {
            items.addAll(item.getChildren());
            for (AdapterItem<T> child : item.getChildren()) {
                itemsByIndex.put(index, child);
                indexByItem.put(child, index);
                index++;
            }
        } else {
            items.add(item);
            itemsByIndex.put(index, item);
            indexByItem.put(item, index);
        }
        itemsByClass.put(clazz, items);
    }

    public void initRecycledPool(ViewGroup parent, int viewType) {
        // Sizes the shared recycled pool once per view type; parent must be a RecyclerView for the
        // cast below.
        if (!poolSizes.containsKey(viewType)) {
            AdapterItem item = itemsByIndex.get(viewType);
            poolSizes.put(viewType, item.getPoolSize());
            ((RecyclerView) parent).getRecycledViewPool().setMaxRecycledViews(viewType, item.getPoolSize());
        }
    }
}
