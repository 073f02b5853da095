package com.garralin.cloudquery_leader.regist;

import java.io.Serializable;

/**
 * An administrative region chosen on the region screens: its code, name and level, and whether
 * it is ticked in a list.
 */
public class RegionBean implements Serializable {
    private String id;
    private String name;
    private int level;
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
