// Stand-in for the multitypeadapter library (com.wenld.multitypeadapter, not served by any
// registry): the adapter for a list of one item class drawn from one layout.
package com.wenld.multitypeadapter;

import android.content.Context;

public abstract class CommonAdapter<T> extends ItemAdapter<T> {
    public CommonAdapter(Context context, Class<? extends T> type, int layoutId) {
        super(context, type, layoutId);
    }
}
