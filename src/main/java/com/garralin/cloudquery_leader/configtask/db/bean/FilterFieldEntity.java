/*
 * Holds one filter group: its TaskGroupInfo, the selectable enum domains, an expand flag that
 * defaults to true, and two level numbers. copy makes a deep copy by calling copy on the group and
 * on every domain, then carries over the levels and the expand flag. getSelValues flattens the
 * current selections into EnumDomain values, filtered by fieldDicLevel.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import android.util.Log;

import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;

import java.util.ArrayList;
import java.util.List;

public class FilterFieldEntity {
    private TaskGroupInfo groupInfo;
    private List<SelectEnumDomain> values;
    private boolean isExpand = true;
    private int maxLevel;
    private int fieldDicLevel;



    public FilterFieldEntity(TaskGroupInfo groupInfo, List<SelectEnumDomain> values) {
        this.groupInfo = groupInfo;
        this.values = values;
    }

    /**
     * A null group or a null values list stays null in the copy rather than becoming an empty
     * object. Every entry in values must be non-null, since copy is called on each one.
     */
    public FilterFieldEntity copy() {
        TaskGroupInfo taskGroupInfo = null;
        if (groupInfo != null) {
            taskGroupInfo = groupInfo.copy();
        }
        List<SelectEnumDomain> selectEnumDomains = null;
        if (values != null) {
            selectEnumDomains = new ArrayList<>();
            for (SelectEnumDomain e : values) {
                selectEnumDomains.add(e.copy());
            }
        }

        FilterFieldEntity filterFieldEntity = new FilterFieldEntity(taskGroupInfo, selectEnumDomains);
        filterFieldEntity.setMaxLevel(maxLevel);
        filterFieldEntity.setFieldDicLevel(fieldDicLevel);
        filterFieldEntity.setExpand(isExpand);
        Log.i("haha", "copy: "+filterFieldEntity.toString());
        return filterFieldEntity;
    }

    public int getFieldDicLevel() {
        return fieldDicLevel;
    }

    public TaskGroupInfo getGroupInfo() {
        return groupInfo;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * 获取字典表的属性值，按选择的层级控制显示的层级，如果上层没有选择，但下层有选择的，也显示
     */
    public List<EnumDomain> getSelValues() {
        // A null values list gives null rather than an empty list, so callers must handle both
        // results.
        if (values == null) return null;
        List<EnumDomain> list = new ArrayList<>();
        for (SelectEnumDomain e : values) {
            // At level 0, each selected domain adds itself and then all of its selected
            // sub-domains. An unselected domain adds nothing, even if some of its sub-domains were
            // picked.
            if (fieldDicLevel == 0) {//不分级
                if (e.isSel()) {
                    list.add(e.getEnumDomain());
                    if (e.getSeledEnumDomains() != null) {
                        list.addAll(e.getSeledEnumDomains());
                    }
                }
            } else {//分级显示
                // At a set level, a domain on exactly that level adds only itself, and only if it
                // is selected. Example: with fieldDicLevel 2, a selected level-2 domain is added.
                // getEnumDomain must be non-null here.
                if (fieldDicLevel == e.getEnumDomain().f_level) {//当前层级与选择的层级相等，则直接获取该层级属性值
                    if (e.isSel()) {
                        list.add(e.getEnumDomain());
                    }
                } else {//查找第一父层级的选择属性值
                    // A domain on another level adds those selected sub-domains whose f_level
                    // equals fieldDicLevel, whether or not the domain itself is selected. Example:
                    // with fieldDicLevel 2, an unselected level-1 domain whose selected children
                    // include one level-2 and one level-3 domain adds only the level-2 one.
                    if (e.getSeledEnumDomains() != null) {
                        for (EnumDomain enumDomain : e.getSeledEnumDomains()) {
                            if (enumDomain.f_level == fieldDicLevel) {
                                list.add(enumDomain);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    public List<SelectEnumDomain> getValues() {
        return values;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setFieldDicLevel(int fieldDicLevel) {
        this.fieldDicLevel = fieldDicLevel;
    }

    public void setGroupInfo(TaskGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setValues(List<SelectEnumDomain> values) {
        this.values = values;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("filterFieldEntity  ");
        if (values!=null){
            for (SelectEnumDomain e:values){
                sb.append(e.toString());
            }
        }
        return sb.toString();
    }
}
