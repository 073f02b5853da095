/*
 * Bean for one row of task-table metadata: its five string and five int fields each carry a
 * TableField annotation giving a column name and type (VARCHAR for strings, INT for ints).
 * getShareJson copies the same ten values into a JSONObject whose keys equal those column names,
 * so the annotation and the JSON key must be changed together to stay in step. The annotations are
 * kept at run time and can be read reflectively; getShareJson itself does not read them.
 */
package com.garralin.cloudquery_gansu.configtask.db.bean;

import com.garralin.cloudquery_gansu.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_gansu.configtask.db.annotation.TableField;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskInfo implements Serializable {

    @TableField(fieldName = "f_timelimit",fieldType = FieldType.VARCHAR)
    public String f_timelimit;

    @TableField(fieldName = "f_source",fieldType = FieldType.VARCHAR)
    public String f_source;

    @TableField(fieldName = "f_bizname",fieldType = FieldType.VARCHAR)
    public String f_bizname;

    @TableField(fieldName = "f_bizid",fieldType = FieldType.VARCHAR)
    public String f_bizid;

    @TableField(fieldName = "f_tablename",fieldType = FieldType.VARCHAR)
    public String f_tablename;

    @TableField(fieldName = "f_needsign",fieldType = FieldType.INT)
    public int f_needsign;

    @TableField(fieldName = "f_allownew",fieldType = FieldType.INT)
    public int f_allownew;

    @TableField(fieldName = "f_allownedit",fieldType = FieldType.INT)
    public int f_allownedit;

    @TableField(fieldName = "f_tableversion",fieldType = FieldType.INT)
    public int f_tableversion;

    @TableField(fieldName = "f_ywlx", fieldType = FieldType.INT)
    public int f_ywlx;

    /**
     * Writes each field in declaration order; a string field that is null leaves its key out,
     * since org.json removes a mapping put with a null value.
     */
    public JSONObject getShareJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("f_timelimit",f_timelimit);
            jsonObject.put("f_source",f_source);
            jsonObject.put("f_bizname",f_bizname);
            jsonObject.put("f_bizid",f_bizid);
            jsonObject.put("f_tablename",f_tablename);
            jsonObject.put("f_needsign",f_needsign);
            jsonObject.put("f_allownew",f_allownew);
            jsonObject.put("f_allownedit",f_allownedit);
            jsonObject.put("f_tableversion",f_tableversion);
            jsonObject.put("f_ywlx", f_ywlx);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }
}
