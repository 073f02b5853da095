/*
 * Holds one log entry made of four strings: an id, a time, an action and an SQL text. All four are
 * set together by the constructor, and each can be read or replaced afterwards through its
 * accessor.
 */
package com.garralin.cloudquery_leader.gallery.bean;

public class GalleryLogBean {
    private String f_id;
    private String f_time;
    private String f_action;
    private String f_sql;

    /**
     * All four parameters are Strings, so swapping two arguments, such as time and action, still
     * compiles and stores them in the wrong fields.
     */
    public GalleryLogBean(String f_id,
                String f_time,
                String f_action,
                String f_sql){
        this.f_id = f_id;
        this.f_time = f_time;
        this.f_action = f_action;
        this.f_sql = f_sql;
    }

    public String getF_action() {
        return f_action;
    }

    public String getF_id() {
        return f_id;
    }

    public String getF_sql() {
        return f_sql;
    }

    public String getF_time() {
        return f_time;
    }

    public void setF_action(String f_action) {
        this.f_action = f_action;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public void setF_sql(String f_sql) {
        this.f_sql = f_sql;
    }

    public void setF_time(String f_time) {
        this.f_time = f_time;
    }
}
