/*
 * Base list adapter that treats every position as enabled unless a subclass overrides
 * isItemEnabled.
 */
package app.adapter;

import android.widget.BaseAdapter;

public abstract class AbstractItemAdapter extends BaseAdapter {

	public AbstractItemAdapter() {
		
	}
	
	public boolean isItemEnabled(int position){
		return true;
	}
}
