/*
 * Callbacks for a list row: edit tap, whole-row tap, and long press.
 */
package com.garroto.vmssdk.yzd;

public interface AdapterOnItemClick<T> {
    void onItemClick(int position, T s);
    void onItemlayoutClick(int posiotin,T s);
    void onItemLongClick(int position,T t);
}
