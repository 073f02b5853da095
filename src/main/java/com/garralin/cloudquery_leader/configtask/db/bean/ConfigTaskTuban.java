/*
 * Holds one record as a list of TaskField values. It reads or writes the fid and status entries by
 * comparing each field's f_fieldname with the BaseField names. getShareJson combines the type and
 * each field's own share JSON into one object; tablename and isChose are left out of it.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskTuban implements Serializable {

private int type ;

private String tablename ;
private boolean isChose ;
private List<TaskField> taskFields ;

	/**
	 * Stops at the first field named fid. Returns null when the list is null or empty, when no
	 * field matches, or when the matched value is null; otherwise returns the value's
	 * String.valueOf text.
	 */
	public String getFid(){
		String  fid = null ;
		if(CollectionUtil.isNotEmpty(taskFields)){
			for (TaskField taskField: taskFields){
				if(BaseField.fid.equals(taskField.f_fieldname)){
					if(taskField.value==null){
						return  null;
					}else{
						fid = String.valueOf(taskField.value);
					}
					break;
				}
			}
		}
		return fid;
	}
	public JSONObject getShareJson(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type",type) ;
			JSONArray array = new JSONArray();
			// taskFields must be set before this is called, because the loop dereferences it
			// directly.
			for (TaskField taskField: taskFields){
				JSONObject fieldJson = taskField.getShareJson();
				array.put(fieldJson);
			}
			jsonObject.put("taskFields",array) ;
		} catch (JSONException e) {
			e.printStackTrace();
			return null ;
		}
		return jsonObject;
	}
	/**
	 * Separates a missing field from an empty one. Returns -1 when the list is empty or has no
	 * fstatus field, 0 when the field exists with a null value, and otherwise the value cast to
	 * int, which requires it to hold an Integer.
	 */
	public int getStatus(){
		int status = -1 ;
		if(CollectionUtil.isNotEmpty(taskFields)){
			for (TaskField taskField: taskFields){
				if(BaseField.fstatus.equals(taskField.f_fieldname)){
					if(taskField.value==null){
						return  0 ;
					}else{
						status = (int) taskField.value;
					}
					break;
				}
			}
		}
		return status ;
	}



	public String getTablename() {
		return tablename;
	}

	public List<TaskField> getTaskFields() {
		return taskFields;
	}

	public int getType() {
		return type;
	}

	public boolean isChose() {
		return isChose;
	}

	public void setChose(boolean chose) {
		isChose = chose;
	}

	/**
	 * Sets every field named fstatus, not only the first, and does nothing when the list is null
	 * or empty.
	 */
	public void setStatus(int status){
		if(CollectionUtil.isNotEmpty(taskFields)){
			for (TaskField taskField: taskFields){
				if(BaseField.fstatus.equals(taskField.f_fieldname)){
					taskField.setValue(status);
				}
			}
		}
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	public void setTaskFields(List<TaskField> taskFields) {
		this.taskFields = taskFields;
	}

	public void setType(int type) {
		this.type = type;
	}
}
