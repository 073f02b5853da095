/*
 * Holds a display name together with a selected flag; both are set in the constructor and can be
 * changed later through the setters.
 */
package com.garralin.cloudquery_leader.gallery.bean;

public class SdxzBean {
    private String name;
    private boolean isSel;

    public SdxzBean(String name, boolean isSel) {
        this.name = name;
        this.isSel = isSel;
    }

    public String getName() {
        return name;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }
}
