/*
 * Holds a code, a display name and a selection flag in public mutable fields, all set by its one
 * constructor.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class Type {
    public String num;
    public String name;
    public boolean isSelect;

    public Type(String num, String name, boolean isSelect) {
        this.num = num;
        this.name = name;
        this.isSelect = isSelect;
    }
}
