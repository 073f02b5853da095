/*
 * A node in a selection tree. Each bean carries an id, a label, selected and open flags, its
 * level, and its child beans.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.ArrayList;
import java.util.List;

public class SelectBean {


    public String id;
    public String name;
    public boolean isSelect;
    public int level;

    public boolean isOpen;

    /**
     * Starts as an empty list, so children can be added without a null check unless the field is
     * reassigned.
     */
    public List<SelectBean> sonSelectBeans = new ArrayList<>();

    public SelectBean() {

    }


    /**
     * The int id is converted with String.valueOf, so 7 becomes "7".
     */
    public SelectBean(int id, String name, boolean isSelect, int level) {
        this.id = String.valueOf(id);
        this.name = name;
        this.isSelect = isSelect;
        this.level = level;
    }

    /**
     * Leaves level at 0.
     */
    public SelectBean(String id, String name, boolean isSelect) {
        this.id = id;
        this.name = name;
        this.isSelect = isSelect;
    }
    public SelectBean(String id, String name, boolean isSelect,int level) {
        this.id = id;
        this.name = name;
        this.isSelect = isSelect;
        this.level=level;
    }
}
