/*
 * Holds a context and a list of items that starts empty; getItems returns the same list object, so
 * callers add and remove items in place.
 */
package app.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体集合
 */
public class ItemSet {

	private List<Item> items;
	private Context context;
	private int position;

	public ItemSet(Context context){
		this.context = context;
		this.items = new ArrayList<Item>();
	}
	
	public Context getContext(){
		return context;
	}
	
	public List<Item> getItems(){
		return items;
	}
	
	public void setPosition(int position){
		this.position = position;
	}
}
