/*
 * Describes one field of an information group. Each public field is mapped by @TableField to a
 * column name, and int columns are marked FieldType.INT. f_controltype drives the is...Type
 * predicates, which compare it with AutoUICommom constants. f_connection holds linkage JSON that
 * getNewConnection and the older getConnection parse again on every call. copy duplicates every
 * field so one instance can be edited without touching another.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class TaskGroupInfo implements Serializable
{
    @TableField(fieldName = "f_id")
    public String fid;
    @TableField(fieldName = "f_fieldid")
    public String f_fieldid;
    /**
     * Maps column f_fieldname, although the Java field is spelled f_filedname.
     */
    @TableField(fieldName = "f_fieldname")
    public String f_filedname;
    @TableField(fieldName = "f_fieldtype")
    public String f_fieldtype;
    @TableField(fieldName = "f_tablename")
    public String f_tablename;
    @TableField(fieldName = "f_syscode")
    public String f_syscode;
    @TableField(fieldName = "f_code")
    public String f_code;

    @TableField(fieldName = "f_groupcode")
    public String f_groupcode;
    @TableField(fieldName = "f_subgroupname")
    public String f_subgroupname;
    @TableField(fieldName = "f_controltype" , fieldType = FieldType.INT)
    public int f_controltype;
    @TableField(fieldName = "f_tip")
    public String f_tip;
    @TableField(fieldName = "f_regexp")
    public String f_regexp;
    @TableField(fieldName = "f_grouporder" , fieldType = FieldType.INT)
    public int f_grouporder;
    @TableField(fieldName = "f_casevalue")
    public String f_casevalue;
    @TableField(fieldName = "f_biztype" , fieldType = FieldType.INT)
    public int f_biztype;
    @TableField(fieldName = "f_allowsort" , fieldType = FieldType.INT)
    public int f_allowsort;
    @TableField(fieldName = "f_fieldorder" , fieldType = FieldType.INT)
    public int f_fieldorder;

    @TableField(fieldName = "f_alias")
    public String f_alias;

    @TableField(fieldName = "f_subgroupcode")
    public String f_subgroupcode;
    /**
     * Kept as raw JSON text and parsed only on demand by the two connection getters.
     */
    @TableField(fieldName = "f_connection")
    public String f_connection;//用于表示该组的联动

    public String domain;

    @TableField(fieldName = "f_visible" , fieldType = FieldType.INT)
    public int f_visible;

    /**
     * 表示该组 是否必填
     */
    @TableField(fieldName = "f_notnull" , fieldType = FieldType.INT)
    public int f_notnull;


    @Deprecated
    public List<TaskGroupConnection> getConnection() {
        // Parses f_connection in the TaskGroupConnection format. fastjson throws on malformed
        // text, and each call builds new objects.
        return JSON.parseArray( f_connection,TaskGroupConnection.class);
    }

    public List<NewConnection> getNewConnection() {
        // Parses the same f_connection text as NewConnection entries. Properties that do not match
        // these classes stay unset, so the text's format decides which getter yields filled
        // objects.
        return JSON.parseArray( f_connection,NewConnection.class);
    }

    /**
     * Walks connections, then conditions, then effects, and returns true at the first effect it
     * reaches. A connection is skipped if its targetFiled is empty or its conditions list fails
     * isNotEmpty. For example, targetFiled "source110_1" with one condition holding two effects
     * gives true.
     */
    public boolean hasNotnullConnection(){
        List<NewConnection> connections = getNewConnection();
        if(CollectionUtil.isNotEmpty(connections)){
            for (NewConnection connection : connections) {
                String targetFiled = connection.getTargetFiled();
                List<NewConnection.ConditionsBean> conditions = connection.getConditions();
                // TextUtils.isEmpty counts both null and "" as empty.
                if(!TextUtils.isEmpty(targetFiled)&&CollectionUtil.isNotEmpty(conditions)){
                    for (NewConnection.ConditionsBean condition : conditions) {
                        List<NewConnection.ConditionsBean.EffectsBean> effects = condition.getEffects();
                        if(CollectionUtil.isNotEmpty(effects)){
                            for (NewConnection.ConditionsBean.EffectsBean effect : effects) {
                                int required = effect.getRequired();

                                return true;
                            }
                        }
                    }
                }
            }
        }
        // Reached when the parse yields no usable connection, or when every condition has an empty
        // effects list.
        return false;
    }

    public boolean isChooseType() {
        // Matches f_controltype against eight AutoUICommom constants, TIME_TYPE among them. Any
        // other value gives false.
        if (f_controltype == AutoUICommom.MULTI_ONE_LEVEL || f_controltype == AutoUICommom.SING_ONE_LEVEL
                || f_controltype == AutoUICommom.SING_TWO_LEVEL || f_controltype == AutoUICommom.MULTI_TWO_LEVEL
                || f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE
                || f_controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL
                || f_controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE
                || f_controltype == AutoUICommom.TIME_TYPE)
            return true;
        else
            return false;
    }



    /**
     * Copies all 23 fields by plain assignment. A field added to the class must also be added
     * here, or copies will lose its value.
     */
    public TaskGroupInfo copy(){
        TaskGroupInfo ret=new TaskGroupInfo();
        ret.fid=this.fid;
        ret.f_filedname=this.f_filedname;
        ret.f_tablename=this.f_tablename;
        ret.f_fieldid=this.f_fieldid;
        ret.f_fieldtype=this.f_fieldtype;
        ret.f_syscode=this.f_syscode;
        ret.f_code=this.f_code;
        ret.f_groupcode=this.f_groupcode;
        ret.f_subgroupname=this.f_subgroupname;
        ret.f_controltype=this.f_controltype;
        ret.f_tip=this.f_tip;
        ret.f_regexp=this.f_regexp;
        ret.f_grouporder=this.f_grouporder;
        ret.f_casevalue=this.f_casevalue;
        ret.f_biztype=this.f_biztype;
        ret.f_allowsort=this.f_allowsort;
        ret.f_fieldorder=this.f_fieldorder;
        ret.f_alias=this.f_alias;
        ret.f_subgroupcode=this.f_subgroupcode;
        ret.f_connection=this.f_connection;
        ret.f_notnull = this.f_notnull;
        ret.f_visible = this.f_visible;
        ret.domain = this.domain;

        return ret;
    }


    public boolean isEditable() {
        // Tests f_code, not f_controltype. Only the exact string "1" counts, so null, "0" or " 1"
        // give false. Calling equals on the literal avoids a null dereference.
        if("1".equals(f_code))
            return true;
        else
            return false;
    }

    /**
     * 是否为  单行编辑框 类型。
     * @return
     */
    public boolean isEditType() {
        // Each of these predicates tests f_controltype against one AutoUICommom constant. A value
        // that matches none of them makes all of them false.
        if(f_controltype==AutoUICommom.EDITE_TYPE)
            return true;
        else
            return false;
    }

    public boolean isSignType() {
        if(f_controltype==AutoUICommom.SIGN_TYPE)
            return true;
        else
            return false;
    }

    /**
     * 是否为  单选 类型。
     * @return
     */
    public boolean isRadioType() {
        if(f_controltype==AutoUICommom.RADIO_TYPE)
            return true;
        else
            return false;
    }

    public boolean isTextType() {
        if(f_controltype==AutoUICommom.TEXT_TYPE)
            return true;
        else
            return false;
    }
}
