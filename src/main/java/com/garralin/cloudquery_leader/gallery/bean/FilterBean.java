/*
 * Holds the options for a list query: which field to sort on and in which direction, plus free
 * filter strings and field conditions. A new instance sorts by last-modified time, newest first,
 * while both filter lists stay null until set; the setters store whatever they are given without
 * checks or copies.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;

import java.util.List;

public class FilterBean {

    /*排序字段枚举值
    排序字段:f_name:按名称排序,f_lastmodifytime:按照更新时间排序
     */
    public enum SortField {f_lastmodifytime,f_name};
    /**
     * Sort direction, ascending or descending.
     */
    public enum SortInfo {ASC,DESC};
    /**
     * Unless changed, results are ordered by f_lastmodifytime with DESC, so the most recently
     * modified come first.
     */
    private SortField sortField = SortField.f_lastmodifytime;
    private SortInfo sort = SortInfo.DESC;
    /**
     * Null until setFilters is called, so readers must handle a null list as well as an empty one.
     */
    private List<String> filters;//自由过滤
    private List<FilterFieldEntity> fieldEntityList;//条件筛选

    public List<FilterFieldEntity> getFieldEntityList() {
        return fieldEntityList;
    }

    public List<String> getFilters() {
        return filters;
    }

    public SortInfo getSort() {
        return sort;
    }

    public SortField getSortField() {
        return sortField;
    }

    public void setFieldEntityList(List<FilterFieldEntity> fieldEntityList) {
        this.fieldEntityList = fieldEntityList;
    }

    public void setFilters(List<String> filters) {
        this.filters = filters;
    }

    public void setSort(SortInfo sort) {
        this.sort = sort;
    }

    public void setSortField(SortField sortField) {
        this.sortField = sortField;
    }
}
