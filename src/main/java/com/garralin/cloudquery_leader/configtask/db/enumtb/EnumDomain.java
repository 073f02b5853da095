/*
 * Enum dictionary row mapped column by column through TableField annotations, which can also hold
 * child entries to form a tree. copy and toSelectBean each walk that tree recursively, one
 * producing new EnumDomain objects and the other a SelectEnumDomain tree.
 */
package com.garralin.cloudquery_leader.configtask.db.enumtb;

import android.util.Log;

import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;

import java.util.ArrayList;
import java.util.List;

public class EnumDomain {

    @TableField(fieldName = "f_id", fieldType = FieldType.INT)
    public int f_id;

    @TableField(fieldName = "f_dicno", fieldType = FieldType.INT)
    public int f_dicno;

    @TableField(fieldName = "f_corder", fieldType = FieldType.INT)
    public int f_corder;

    @TableField(fieldName = "f_remark", fieldType = FieldType.VARCHAR)
    public String f_remark;

    @TableField(fieldName = "f_level", fieldType = FieldType.INT)
    public int f_level;

    @TableField(fieldName = "f_code", fieldType = FieldType.VARCHAR)
    public String f_code;

    @TableField(fieldName = "f_pid", fieldType = FieldType.INT)
    public int f_pid;

    @TableField(fieldName = "f_name", fieldType = FieldType.VARCHAR)
    public String f_name;

    /**
     * Carries no TableField annotation, unlike the fields above; null means no child list, and
     * copy, toSelectBean and toString each check for it.
     */
    private List<EnumDomain> childEnumDomains;


    /**
     * Deep copy: column values are copied field by field and each child is copied recursively; a
     * null child list stays null, while an empty one becomes a new empty list.
     */
    public EnumDomain copy(){
        EnumDomain currBean = new EnumDomain();
        currBean.f_code = f_code;
        currBean.f_corder = f_corder;
        currBean.f_dicno = f_dicno;
        currBean.f_id = f_id;

        currBean.f_level = f_level;
        currBean.f_name = f_name;
        currBean.f_pid = f_pid;
        currBean.f_remark = f_remark;

        if (childEnumDomains!=null){
            List<EnumDomain> list = new ArrayList<>();
            for (EnumDomain bean:childEnumDomains){
                list.add(bean.copy());
            }
            currBean.setChildEnumDomains(list);
        }
        // Logs at info level for every node, so copying a tree of ten entries writes ten log
        // lines.
        Log.i("haha","copy: "+currBean.toString());
        return currBean;
    }

    public List<EnumDomain> getChildEnumDomains() {
        return childEnumDomains;
    }

    public void setChildEnumDomains(List<EnumDomain> childEnumDomains) {
        this.childEnumDomains = childEnumDomains;
    }

    /**
     * Wraps this entry first and then converts each child the same way; children are attached only
     * when the list is non-null.
     */
    public SelectEnumDomain toSelectBean(){
        SelectEnumDomain selectBean= new SelectEnumDomain(this);
        if (childEnumDomains!=null){
            List<SelectEnumDomain> child = new ArrayList<>();
            for (EnumDomain bean:childEnumDomains){
                child.add(bean.toSelectBean());
            }
            selectBean.setChildEnumDomains(child);
        }
        return selectBean;
    }

    @Override
    public String toString() {

        // Child size reads 0 for both a null and an empty child list.
        return  "code: "+ f_code
                +", name: "+ f_name
                +", pid: "+ f_pid
                +", dicno: "+ f_dicno
                +", level: "+ f_level
                + ", child size: "+ (childEnumDomains==null?0:childEnumDomains.size());
    }
}
