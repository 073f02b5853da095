/*
 * Describes one column of a task table (owning table, name, alias, type text, length, precision,
 * nullability, order and two int flags) together with a value held for it, and renders all of
 * these as JSON. The metadata fields carry TableField annotations, mostly with the default VARCHAR
 * type; value has no annotation and is reached through getValue and setValue.
 */
package com.garralin.cloudquery_gansu.configtask.db.bean;

import com.garralin.cloudquery_gansu.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_gansu.configtask.db.annotation.TableField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskField implements Serializable {

    @TableField(fieldName = "f_tablename")
    public String f_tablename;//表名称

    @TableField(fieldName = "f_fieldname")
    public String f_fieldname;//字段名称

    @TableField(fieldName = "f_alias")
    public String f_alias;

    @TableField(fieldName = "f_fieldtype")
    public String f_fieldtype;

    /**
     * The only DOUBLE-typed column; a NaN or infinite length makes JSONObject.put throw, which
     * turns the getShareJson result into null.
     */
    @TableField(fieldName = "f_length", fieldType = FieldType.DOUBLE)
    public double f_length;

    @TableField(fieldName = "f_precision")
    public String f_precision;

    @TableField(fieldName = "f_nullable",fieldType = FieldType.INT)
    public int f_nullable;

    @TableField(fieldName = "f_order")
    public String f_order;

    @TableField(fieldName = "f_isbase",fieldType = FieldType.INT)
    public int f_isbase;

    @TableField(fieldName = "f_isoutwork",fieldType = FieldType.INT)
    public int f_isoutwork;

    /**
     * Typed as Object so one holder can carry any kind of data for the column; getShareJson writes
     * it under the key value.
     */
    private Object value;

    public JSONObject getShareJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("f_tablename",f_tablename);
            jsonObject.put("f_fieldname",f_fieldname);
            jsonObject.put("f_alias",f_alias);
            jsonObject.put("f_fieldtype",f_fieldtype);
            jsonObject.put("f_length",f_length);
            jsonObject.put("f_precision",f_precision);
            jsonObject.put("f_nullable",f_nullable);
            jsonObject.put("f_order",f_order);
            jsonObject.put("f_isbase",f_isbase);
            jsonObject.put("f_isoutwork",f_isoutwork);
            // A null value removes the key, and a NaN or infinite Number makes put throw.
            jsonObject.put("value",value);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
