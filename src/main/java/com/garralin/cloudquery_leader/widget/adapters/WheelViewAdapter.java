package com.garralin.cloudquery_leader.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the views shown by a wheel widget. Valid indexes run from 0 to getItemsCount() - 1.
 * getEmptyItem fills slots that have no data. Registered observers are told when the adapter's
 * data changes.
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Get a View that visualizes the data at the specified position
	 * 
	 * @param index
	 *            the item index
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel item View
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Gets an empty item's view.
	 * 
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the empty item's view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the observer
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that is called when changes happen to the data
	 * used by this adapter.
	 * 
	 * @param observer
	 *            the observer
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);

}
