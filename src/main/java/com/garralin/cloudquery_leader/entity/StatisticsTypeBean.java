/*
 * Serializable holder pairing an int code with a display name and a selection flag.
 */
package com.garralin.cloudquery_leader.entity;

import java.io.Serializable;

public class StatisticsTypeBean implements Serializable {


    private int code;
    private String typeName;
    /**
     * Exposed through isSelect() and setSelect(), so bean-style tools see the property as select.
     * It defaults to false.
     */
    private boolean isSelect;


    public int getCode() {
        return code;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
