package com.garralin.cloudquery_leader.configtask.db.bean;

/**
 * The list part of a task's f_configinfo, {"list":{"fieldname":"f_tbmc"}}: the field that names a
 * parcel in lists, labels and searches.
 */
public class ListShowConfigInfo {

    private ListConfig list;

    public ListConfig getList() {
        return list;
    }

    public void setList(ListConfig list) {
        this.list = list;
    }

    public static class ListConfig {

        private String fieldname;

        public String getFieldname() {
            return fieldname;
        }

        public void setFieldname(String fieldname) {
            this.fieldname = fieldname;
        }
    }
}
