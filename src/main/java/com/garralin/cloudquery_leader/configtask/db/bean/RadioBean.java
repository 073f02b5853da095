/*
 * Plain holder for one selectable option with an id, a label and a selected flag.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class RadioBean {
    public String id;
    public String name;
    public boolean isSelect;

    public RadioBean() {
    }

    /**
     * The id stays null in this constructor and the next one.
     */
    public RadioBean(String name) {
        this.name = name;
    }

    public RadioBean(String name, boolean isSelect) {
        this.name = name;
        this.isSelect = isSelect;
    }

    public RadioBean(String id,String name, boolean isSelect) {
        this.id=id;
        this.name = name;
        this.isSelect = isSelect;
    }
}
