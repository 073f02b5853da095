/*
 * Serializable holder for four vehicle strings, used as the car part of ICBayonetDataInfo so that
 * it can be serialized along with that record.
 */
package com.garroto.vmssdk.Model;

import java.io.Serializable;

public class ICBayonetCarInfo implements Serializable {
    /**
     * The fields are public and also have accessors, so code may read or write them either way and
     * both see the same value.
     */
    public String szCarNumber;
    public String szCardColor;
    public String szDevColor;
    public String szType;

    public String getSzCarNumber() {
        return szCarNumber;
    }

    public String getSzCardColor() {
        return szCardColor;
    }

    public String getSzDevColor() {
        return szDevColor;
    }

    public String getSzType() {
        return szType;
    }

    public void setSzCarNumber(String szCarNumber) {
        this.szCarNumber = szCarNumber;
    }

    public void setSzCardColor(String szCardColor) {
        this.szCardColor = szCardColor;
    }

    public void setSzDevColor(String szDevColor) {
        this.szDevColor = szDevColor;
    }

    public void setSzType(String szType) {
        this.szType = szType;
    }
}
