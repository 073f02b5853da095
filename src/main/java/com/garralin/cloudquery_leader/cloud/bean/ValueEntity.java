/*
 * Serializable base for named values, with a value, a persent share, a color resource id and a
 * selection flag; subclasses add their own fields.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.io.Serializable;

public class ValueEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String cloudId = "";
    public String name = "";
    public double value;
    public double persent;
    public int colorResId;
    public boolean isSel = false;
    public String codeName = "";
}
