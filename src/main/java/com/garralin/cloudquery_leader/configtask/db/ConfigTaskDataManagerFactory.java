/*
 * Caches ConfigTaskDataManager instances in a static map keyed by path and name, so later lookups
 * with the same pair get the same instance until it is replaced or cleared.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.content.Context;

import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigTaskDataManagerFactory {
	/**
	 * The key is path+name with no separator, so path "a/" with name "b" and path "a" with name
	 * "/b" share the key "a/b".
	 */
	private static Map<String,ConfigTaskDataManager> pathConfigManager = new Hashtable<String,ConfigTaskDataManager>();
	
	public static void clear(){
		pathConfigManager.clear();
	}
	
	public static ConfigTaskDataManager getConfigTaskDataManager(Context context,String path,String name){
		if(pathConfigManager.get(path+name) == null){
			pathConfigManager.put(
					path+name, 
					new ConfigTaskDataManager(context,path,name));
		}
		return pathConfigManager.get(path+name);
	}
	
	public static ConfigTaskDataManager getConfigTaskDataManager(
			Context context,String path,String name,List<TaskField> fieldList){
		// If a manager is already cached for this key, it is returned unchanged and fieldList is
		// ignored.
		if(pathConfigManager.get(path+name) == null){
			pathConfigManager.put(
					path+name, 
					new ConfigTaskDataManager(context,path,name,fieldList));
		}
		return pathConfigManager.get(path+name);
	}
	
	public static ConfigTaskDataManager putConfigTaskDataManager(
			Context context,String path,String name,List<TaskField> fieldList){
		// Unlike the getters, this always builds a new manager from fieldList and replaces any
		// cached one.
		if(pathConfigManager.get(path+name) != null){
			pathConfigManager.remove(path+name);
		}
		pathConfigManager.put(
				path+name, 
				new ConfigTaskDataManager(context,path,name,fieldList));
		return pathConfigManager.get(path+name);
	}
}
