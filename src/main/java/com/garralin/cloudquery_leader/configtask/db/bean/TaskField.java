/*
 * Describes one column of a task table, with its attributes mapped by TableField, plus the current
 * value and whether its control is visible. It turns stored JSON text into objects on demand
 * through fastjson: f_defaultvalue into a DefaultValueBean and f_metadata into a MetaInfoBean.
 * getShowText builds display text from the value, looking codes up in EnumDataManager when a
 * dictionary number is set. The is* methods sort f_fieldtype against fixed code strings, and
 * getShareJson exports the fields as an org.json object.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.DefaultValueBean;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskField implements Serializable {
    @TableField(fieldName = "f_tablename")
    public String f_tablename;
    @TableField(fieldName = "f_fieldname")
    public String f_fieldname;
    @TableField(fieldName = "f_alias")
    public String f_alias;
    @TableField(fieldName = "f_fieldtype")
    public String f_fieldtype;
    @TableField(fieldName = "f_length", fieldType = FieldType.DOUBLE)
    public double f_length;//长度
    @TableField(fieldName = "f_precision")
    public String f_precision;//字段细度
    @TableField(fieldName = "f_nullable", fieldType = FieldType.INT)
    public int f_nullable;
    @TableField(fieldName = "f_order")
    public String f_order;//排序号
    @TableField(fieldName = "f_isbase", fieldType = FieldType.INT)
    public int f_isbase;//是否基础字段
    @TableField(fieldName = "f_isedit", fieldType = FieldType.INT)
    public int f_isedit;//是否可编辑
    @TableField(fieldName = "f_isoutwork", fieldType = FieldType.INT)
    public int f_isoutwork;//是否外业调绘字段
    @TableField(fieldName = "f_metainfo", fieldType = FieldType.VARCHAR)
    public String f_metadata; //元数据
    @TableField(fieldName = "f_displaytype", fieldType = FieldType.INT)
    public int f_displaytype;
    @TableField(fieldName = "f_dicno", fieldType = FieldType.VARCHAR)
    public String f_dicno; //字典号
    @TableField(fieldName = "f_defaultvalue", fieldType = FieldType.VARCHAR)
    public String f_defaultvalue; //默认值
    @TableField(fieldName = "f_autoval", fieldType = FieldType.VARCHAR)
    public int f_autoval; //自动
    @TableField(fieldName = "f_rulereg", fieldType = FieldType.VARCHAR)
    public int f_rulereg;
    @TableField(fieldName = "f_unit", fieldType = FieldType.VARCHAR)
    public String f_unit; //单位
    @TableField(fieldName = "f_fieldinneroutersys", fieldType = FieldType.INT)
    public int f_fieldinneroutersys; //是否内外网字段
    @TableField(fieldName = "f_diclevel", fieldType = FieldType.INT)
    public int f_diclevel;//字典级别
    @TableField(fieldName = "f_ischopredic", fieldType = FieldType.INT)
    public int f_ischopredic;//是否多选值
    /**
     * Not annotated, so it maps to no column. It holds the current value of any type, which
     * getShowText reads and getShareJson exports.
     */
    public Object value;

    //控件是否可见
    public boolean isVisible = true;

    /**
     * Cache filled by getMetaInfo. copy hands the same reference to the new field.
     */
    private MetaInfoBean metaInfo;

    /**
     * Only 0 means the field may not be null. Any other value, negatives included, allows null.
     */
    public boolean canBeNull() {
        return !(f_nullable == 0);
    }

    /**
     * A shallow copy. Primitives and strings are assigned across, but value and metaInfo are the
     * same objects in both fields, so changing one of them inside either field shows in the other.
     */
    public TaskField copy() {
        TaskField taskField = new TaskField();
        taskField.f_tablename = this.f_tablename;
        taskField.f_fieldname = this.f_fieldname;
        taskField.f_alias = this.f_alias;
        taskField.f_fieldtype = this.f_fieldtype;
        taskField.f_length = this.f_length;
        taskField.f_precision = this.f_precision;
        taskField.f_nullable = this.f_nullable;
        taskField.f_order = this.f_order;
        taskField.f_isbase = this.f_isbase;
        taskField.f_isoutwork = this.f_isoutwork;
        taskField.f_isedit = this.f_isedit;
        taskField.f_metadata = this.f_metadata;
        taskField.f_displaytype = this.f_displaytype;
        taskField.f_dicno = this.f_dicno;
        taskField.f_fieldinneroutersys = this.f_fieldinneroutersys;
        taskField.f_defaultvalue = this.f_defaultvalue;
        taskField.f_autoval = this.f_autoval;
        taskField.f_rulereg = this.f_rulereg;
        taskField.f_unit = this.f_unit;
        taskField.f_diclevel = this.f_diclevel;
        taskField.f_ischopredic = this.f_ischopredic;


        taskField.metaInfo = this.metaInfo;
        taskField.isVisible = this.isVisible;
        taskField.value = this.value;
        return taskField;
    }

    /**
     * Parses f_defaultvalue on every call. Returns null whenever fastjson throws, for any reason.
     */
    public DefaultValueBean getDefaultValue() {
        try {
            return JSON.parseObject(f_defaultvalue, DefaultValueBean.class);
        } catch (Exception e) {
            return null;
        }
    }


    public MetaInfoBean getMetaInfo() {
        // Parses again on every call while f_metadata is non-empty. If f_metadata is null or
        // empty, or parsing throws, the cached metaInfo is returned instead; that may be null or
        // one shared through copy.
        if (!TextUtils.isEmpty(f_metadata)) {
            try {
                metaInfo = JSON.parseObject(f_metadata, MetaInfoBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return metaInfo;
    }

    /**
     * Keys follow the Java field names, so the metadata goes out under f_metadata rather than
     * under its column name f_metainfo.
     */
    public JSONObject getShareJson() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("f_tablename", this.f_tablename);
            jsonObject.put("f_fieldname", this.f_fieldname);
            jsonObject.put("f_alias", this.f_alias);
            jsonObject.put("f_fieldtype", this.f_fieldtype);
            jsonObject.put("f_length", this.f_length);
            jsonObject.put("f_precision", this.f_precision);
            jsonObject.put("f_nullable", this.f_nullable);
            jsonObject.put("f_order", this.f_order);
            jsonObject.put("f_isbase", this.f_isbase);
            jsonObject.put("f_isoutwork", this.f_isoutwork);
            jsonObject.put("f_metadata", this.f_metadata);
            jsonObject.put("f_isedit", this.f_isedit);
            jsonObject.put("f_displaytype", this.f_displaytype);
            jsonObject.put("f_dicno", this.f_dicno);
            jsonObject.put("f_fieldinneroutersys", this.f_fieldinneroutersys);
            jsonObject.put("f_defaultvalue", this.f_defaultvalue);
            jsonObject.put("f_autoval", this.f_autoval);
            jsonObject.put("f_rulereg", this.f_rulereg);
            jsonObject.put("f_unit", this.f_unit);
            jsonObject.put("f_diclevel", this.f_diclevel);
            jsonObject.put("f_ischopredic", this.f_ischopredic);
            // In org.json, putting a null value removes the key, so a field with no value has no
            // value entry.
            jsonObject.put("value", this.value);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With no dictionary number, or an empty value, the result is the value followed by the unit,
     * with null parts shown as empty text. For example, value 12.5 and unit "m" give "12.5m".
     */
    public String getShowText() {
        String text = (getValue() == null ? "" : getValue()) + (f_unit == null ? "" : f_unit);
        if (!TextUtils.isEmpty(f_dicno) && getValue() != null && !TextUtils.isEmpty(String.valueOf(value))) {
            String value = String.valueOf(this.value);
            // "&" separates several codes, and each is looked up separately. Codes with no match
            // or an empty name are dropped, so for "1&3" where only code 1 matches, the result is
            // just that code's name. No unit is added on this path.
            if (value.contains("&")) {
                StringBuilder sb = new StringBuilder();
                String[] values = value.split("&");
                for (String str : values) {
                    if (!TextUtils.isEmpty(f_dicno)) {
                        // f_dicno must parse as an int, because a NumberFormatException here is
                        // not caught.
                        EnumDomain temp = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.parseInt(f_dicno), str);
                        if (temp != null && !TextUtils.isEmpty(temp.f_name)) {
                            if (sb.length() > 0) {
                                sb.append("&");
                            }
                            sb.append(temp.f_name);
                        }
                    }
                }
                return sb.toString();
            } else {
                // A single code with no match gives empty text, not the raw value.
                EnumDomain temp = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.parseInt(f_dicno), value);
                return temp != null ? temp.f_name : "";
            }
        } else {
            return text;
        }
    }

    public Object getValue() {
        return value;
    }

    public boolean isBlob() {
        // A switch on a String throws NullPointerException when f_fieldtype is null; this holds
        // for every is* method below.
        switch (f_fieldtype) {
            case "blob":
                return true;
            default:
                return false;
        }
    }

    /**
     * Matches the same codes as DOUBLETYPES in TaskFieldTypeEnum.
     */
    public boolean isDecimal() {
        switch (f_fieldtype) {
            case "double":
            case "decimal":
            case "3":
            case "7":
                return true;
            default:
                return false;
        }
    }

    /**
     * In each is* method, an unlisted code gives false, so a field can be none of blob, number or
     * text.
     */
    public boolean isInt() {
        switch (f_fieldtype) {
            case "int":
            case "int4":
            case "8":
                return true;
            default:
                return false;
        }
    }

    public boolean isNumber() {
        return isDecimal() || isInt();
    }

    public boolean isTextInDb() {
        switch (f_fieldtype) {
            case "varchar":
            case "text":
            case "1":
            case "2":
            case "4":
            case "5":
            case "6":
            case "9":
            case "10":
                return true;
            default:
                return false;
        }
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
