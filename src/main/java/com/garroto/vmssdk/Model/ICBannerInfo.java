/*
 * Serializable holder for a banner's name, URL and description, set and read through plain
 * accessors with no checks, so any field may be null.
 */
package com.garroto.vmssdk.Model;

import java.io.Serializable;

public class ICBannerInfo implements Serializable {
    private String szName;
    private String szUrl;
    private String szDesc;

    @Override
    public String toString() {
        // Builds a debug string with each value in single quotes; a null field shows as 'null'.
        return "ICBannerInfo{" +
                "szName='" + szName + '\'' +
                ", szUrl='" + szUrl + '\'' +
                ", szDesc='" + szDesc + '\'' +
                '}';
    }

    public String getSzDesc() {
        return szDesc;
    }

    public String getSzName() {
        return szName;
    }

    public String getSzUrl() {
        return szUrl;
    }

    public void setSzDesc(String szDesc) {
        this.szDesc = szDesc;
    }

    public void setSzName(String szName) {
        this.szName = szName;
    }

    public void setSzUrl(String szUrl) {
        this.szUrl = szUrl;
    }
}
