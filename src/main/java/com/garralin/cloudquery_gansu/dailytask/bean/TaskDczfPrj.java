/*
 * Project record for business "6" tasks. It adds address, problem code and description, xzqdm and
 * xzqmc, kgdl and kgjs, inner-check result, source, level and an address-edited flag to TaskPrj.
 * Constant's state check reads getAddress through a cast, so an empty address keeps a record in
 * state 0. getShareJson packs id, name, both addresses and area into a JSON object.
 */
package com.garralin.cloudquery_gansu.dailytask.bean;

import com.garralin.cloudquery_gansu.util.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDczfPrj extends TaskPrj implements Serializable{
	private String address;	//地址
	private String code;	//问题编号
	private String desc;	//问题描述
	private String xzqdm;
	private String xzqmc;
	private String kgdl;
	private String kgjs;
	private String innerresult;	//内业检查结果
	private int sourceType;	//来源
	private String tbAddress;	//问题图斑地址
	private int level;  //项目的级别
	/**
	 * Changed only through setAddrEdit; setAddress leaves it untouched.
	 */
	private boolean isAddrEdit; //用于标记地址是否修改过
	
	public String getAddress() {
		return address;
	}
	public String getCode() {
		return code;
	}
	public String getDesc() {
		return desc;
	}
	public String getInnerresult() {
		return innerresult;
	}
	
	public String getKgdl() {
		return kgdl;
	}
	
	public String getKgjs() {
		return kgjs;
	}
	
	public int getLevel() {
		return level;
	}
	
	/**
	 * Reads getId, getPrjName and getArea from TaskPrj, and writes getId under both prj_id and
	 * prj_fromid.
	 */
	public JSONObject getShareJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("prj_id", StringUtil.getString(getId(), ""));
			json.put("prj_name", StringUtil.getString(getPrjName(), ""));
			json.put("prj_address", StringUtil.getString(getAddress(), ""));
			json.put("prj_tbAddress", StringUtil.getString(getTbAddress(), ""));
			json.put("prj_area", StringUtil.getString(getArea(), ""));
			json.put("prj_fromid", StringUtil.getString(getId(), ""));
		} catch (JSONException e) {
			e.printStackTrace();
			// Callers get null instead of a partly filled object when any put fails.
			json = null;
		}
		return json;
	}
	
	public int getSourceType() {
		return sourceType;
	}
	
	public String getTbAddress() {
		return tbAddress;
	}
	
	public String getXzqdm() {
		return xzqdm;
	}
	
	public String getXzqmc() {
		return xzqmc;
	}
	
	public boolean isAddrEdit() {
		return isAddrEdit;
	}
	
	public void setAddrEdit(boolean isAddrEdit) {
		this.isAddrEdit = isAddrEdit;
	}
	
	/**
	 * Does not update isAddrEdit; callers must set that flag themselves.
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setInnerresult(String innerresult) {
		this.innerresult = innerresult;
	}
	
	public void setKgdl(String kgdl) {
		this.kgdl = kgdl;
	}
	
	public void setKgjs(String kgjs) {
		this.kgjs = kgjs;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
	
	public void setTbAddress(String tbAddress) {
		this.tbAddress = tbAddress;
	}
	
	public void setXzqdm(String xzqdm) {
		this.xzqdm = xzqdm;
	}
	public void setXzqmc(String xzqmc) {
		this.xzqmc = xzqmc;
	}
}
