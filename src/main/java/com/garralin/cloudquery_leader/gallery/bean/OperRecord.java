/*
 * Describes one recorded operation: the kind of object affected, the operation type, where it came
 * from, the user, the time, a parent object id and a data string. The int codes are defined below,
 * and the fields are plain values set and read through accessors.
 */
package com.garralin.cloudquery_leader.gallery.bean;

public class OperRecord {

	private String id;
	private int objType;
	private String objId;
	private String operUserid;
	private int operType;
	private String operTime;
	private int operOri;
	private String parentObjId;
	private String data;
	
	/**
	 * objType codes: 1 gallery, 2 cloud, 3 media. Every code set here starts at 1, so an int field
	 * left at its default 0 matches no constant.
	 */
	public static final int TYPE_GALLERY = 1;
	public static final int TYPE_CLOUD = 2;
	public static final int TYPE_MEDIA = 3;
	
	/**
	 * operType codes: 1 add, 2 modify, 3 delete.
	 */
	public static final int OPER_TYPE_ADD = 1;
	public static final int OPER_TYPE_MODIFY = 2;
	public static final int OPER_TYPE_DELETE = 3;
	
	/**
	 * operOri codes: 1 for operations from the app, 2 for operations from the web.
	 */
	public static final int OPER_ORI_APP = 1;
	public static final int OPER_ORI_WEB = 2;
	
	public String getData() {
		return data;
	}
	public String getId() {
		return id;
	}
	public String getObjId() {
		return objId;
	}
	public int getObjType() {
		return objType;
	}
	public int getOperOri() {
		return operOri;
	}
	public int getOperType() {
		return operType;
	}
	public String getOperUserid() {
		return operUserid;
	}
	public String getParentObjId() {
		return parentObjId;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getOperTime() {
		return operTime;
	}

	public void setOperTime(String operTime) {
		this.operTime = operTime;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}

	public void setOperOri(int operOri) {
		this.operOri = operOri;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public void setOperUserid(String operUserid) {
		this.operUserid = operUserid;
	}

	public void setParentObjId(String parentObjId) {
		this.parentObjId = parentObjId;
	}
	
	
}
