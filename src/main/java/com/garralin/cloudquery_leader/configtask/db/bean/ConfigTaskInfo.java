/*
 * Describes one configured task template. Each public field with a TableField annotation maps to a
 * database column by name and type, while isChosen has no annotation and exists only in memory.
 * getShareJson packs most of the column fields into a JSONObject. configWorkArea reads the
 * isCancelOperArea flag out of the f_configargs JSON, and the three is-checks compare f_remark
 * with the REMARK constants. isUseNewDetail uses f_tablename to open a per-table .db file under
 * SurveyApp.CONFIG_TASK_PATH, so the fields must be loaded before it is called.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskInfo implements Serializable {

	/**
	 * These remark values are matched exactly, case included, by isZjd, isGdhc, isGdzldj and
	 * isUseNewDetail.
	 */
	public static final String REMARK_GDZLDJ = "gdzlpd";
	public static final String REMARK_GDHC = "gdzlhc";
	public static final String REMARK_ZJD = "zjd";
	//业务id
	@TableField(fieldName = "f_bizid", fieldType = FieldType.VARCHAR)
	public String f_bizid;
	
	//模版id
	@TableField(fieldName = "f_tableid", fieldType = FieldType.VARCHAR)
	public String f_tableid;
	
	//业务名称
	@TableField(fieldName = "f_bizname", fieldType = FieldType.VARCHAR)
	public String f_bizname;
	
	//创建模式：0表示草图模式，1表示精修模式
	@TableField(fieldName = "f_mode", fieldType = FieldType.INT)
	public int f_mode;
	
	//配置版本号
	@TableField(fieldName = "f_version", fieldType = FieldType.VARCHAR)
	public String f_version;
	
	//表名
	@TableField(fieldName = "f_tablename", fieldType = FieldType.VARCHAR)
	public String f_tablename;
	
	//备注
	@TableField(fieldName = "f_remark", fieldType = FieldType.VARCHAR)
	public String f_remark;
	
	//配置参数信息
	@TableField(fieldName = "f_configinfo", fieldType = FieldType.VARCHAR)
	public String f_configinfo;
	
	//新建选框，为1时支持新建地块, 0不支持
	@TableField(fieldName = "f_allownew", fieldType = FieldType.INT)
	public int f_allownew;
	
	//是否需要签字确认图斑
	@TableField(fieldName = "f_needsign", fieldType = FieldType.INT)
	public int f_needsign;
	
	//是否需要参与审方审核流程
	@TableField(fieldName = "f_isapprove", fieldType = FieldType.INT)
	public int f_isapprove = 0;
	
	//编辑选框，为1时支持编辑地块，0不支持
	@TableField(fieldName = "f_allownedit", fieldType = FieldType.INT)
	public int f_allownedit;
	
	//配置文件中的版本号
	@TableField(fieldName = "f_tableversion", fieldType = FieldType.INT)
	public int f_tableversion;
	
	//精度：2570，3857，4326
	@TableField(fieldName = "f_granularity", fieldType = FieldType.INT)
	public int f_granularity;
	
	//是否是空间表，0:业务表 1:空间表
	@TableField(fieldName = "f_isspatial", fieldType = FieldType.INT)
	public int f_isspatial = 1;
	
	//空间表类型：1点2线3面
	@TableField(fieldName = "f_spatialtype", fieldType = FieldType.INT)
	public int f_spatialtype = 3;

	//配置参数（格式：{"isCancelOperArea":1/0}）
	@TableField(fieldName = "f_configargs", fieldType = FieldType.VARCHAR)
	public String f_configargs;
	
	//关联的其他图层ID
	@TableField(fieldName = "f_classid", fieldType = FieldType.VARCHAR)
	public String f_classid;
	
	//关联的主任务ID
	@TableField(fieldName = "f_parentobjid", fieldType = FieldType.VARCHAR)
	public String f_parentobjid;
	
	//是否是默认模版
	@TableField(fieldName = "f_pic_isdefault", fieldType = FieldType.INT)
	public int f_pic_isdefault = 1;
	
	@TableField(fieldName = "f_pic_config", fieldType = FieldType.VARCHAR)
	public String f_pic_config;
	

	/**
	 * Has no TableField annotation, so it is not mapped to a column. It is not transient either,
	 * so Java serialization of this Serializable object still carries it.
	 */
	private boolean isChosen; // 是否是应用中 ；配置表中没有这个字段
	
	
	
	public boolean isChosen() {
		return isChosen;
	}

	public void setChosen(boolean isChosen) {
		this.isChosen = isChosen;
	}
	/**
	 * Copies sixteen fields into a JSON object keyed by their column names; f_granularity,
	 * f_isspatial, f_spatialtype, f_pic_isdefault, f_pic_config and isChosen are left out. With
	 * org.json, putting a null value removes the key, so a null string field is absent from the
	 * result.
	 */
	public JSONObject getShareJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("f_bizname", f_bizname);
			jsonObject.put("f_bizid", f_bizid);
			jsonObject.put("f_tablename", f_tablename);
			jsonObject.put("f_needsign", f_needsign);
			jsonObject.put("f_allownew", f_allownew);
			jsonObject.put("f_allownedit", f_allownedit);
			jsonObject.put("f_tableversion", f_tableversion);
			jsonObject.put("f_mode", f_mode);
			jsonObject.put("f_remark", f_remark);
			jsonObject.put("f_configinfo", f_configinfo);
			jsonObject.put("f_isapprove", f_isapprove);
			jsonObject.put("f_classid", f_classid);
			jsonObject.put("f_tableid", f_tableid);
			jsonObject.put("f_parentobjid", f_parentobjid);
			jsonObject.put("f_version", f_version);
			jsonObject.put("f_configargs", f_configargs);
		} catch (JSONException e) {
			e.printStackTrace();
			// If any put throws, callers get null rather than a partly filled object, so they must
			// check the result for null.
			return null;
		}
		return jsonObject;
	}
	//判断是否需要画作业区范围（默认需要划作业区范围）
	public boolean  configWorkArea() {
		// Returns false only when f_configargs parses and has isCancelOperArea equal to 1. Null or
		// empty args, a missing key, any other value such as 0, a value getInt cannot read, or
		// malformed JSON all fall through to true.
		if(!TextUtils.isEmpty(f_configargs)) {
			try {
				JSONObject jsonObject = new JSONObject(f_configargs);
				//判断是否取消了作业区检测
				if(jsonObject.has("isCancelOperArea")&&jsonObject.getInt("isCancelOperArea")==1) {
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	/**
	 * 判断是否使用新的界面展示（不使用新的界面展示则调用旧的展示方式）
	 * 1、判断是否有父任务（有父任务说明使用了新配置）
	 * 2、判断是否有分组
	 *
	 */
	public  boolean isUseNewDetail() {
		boolean groupExist = false;
		// A non-empty parent id is enough to choose the new detail view, and the group database is
		// not opened in that case.
		if (!TextUtils.isEmpty(f_parentobjid)) {
			return true;
		}else{
			ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().
					getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH+File.separator+f_tablename+".db",f_tablename);
			// A null helper leaves groupExist false, so the method returns false.
			if(helper!=null){
				groupExist = helper.checkGroupExist() ;
			}
		}
		// Groups count only when f_remark differs from REMARK_GDZLDJ. A table that has groups but
		// carries that remark still gets the old view.
		if (groupExist&&!REMARK_GDZLDJ.equals(f_remark)) {
			return true;
		}
		return false;
	}
	public boolean isZjd(){
		// Calls equals on the constant, so a null f_remark gives false instead of throwing.
		if(REMARK_ZJD.equals(f_remark)){
			return true ;
		}
		return  false ;
	}
	public boolean isGdhc(){
		if(REMARK_GDHC.equals(f_remark)){
			return true ;
		}
		return  false ;
	}
	public boolean isGdzldj(){
		if(REMARK_GDZLDJ.equals(f_remark)){
			return true ;
		}
		return  false ;
	}

	public String getF_bizid() {
		return f_bizid;
	}

	public String getF_tableid() {
		return f_tableid;
	}

	public String getF_bizname() {
		return f_bizname;
	}

	public int getF_mode() {
		return f_mode;
	}

	public String getF_tablename() {
		return f_tablename;
	}

	public String getF_remark() {
		return f_remark;
	}

	public int getF_tableversion() {
		return f_tableversion;
	}

	public String getF_classid() {
		return f_classid;
	}

	public String getF_parentobjid() {
		return f_parentobjid;
	}

	/**
	 * This is the only setter for a column field; the other columns are written directly through
	 * their public fields.
	 */
	public void setF_parentobjid(String f_parentobjid) {
		this.f_parentobjid = f_parentobjid;
	}
}
