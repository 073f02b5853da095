/*
 * Serializable holder for a live channel's code, title and description, filled by setters with no
 * checks and printed by toString.
 */
package com.garroto.vmssdk.Model;

import java.io.Serializable;

public class ICLiveChannelInfo implements Serializable {
    private String szGaCode;
    private String szTitle;
    private String szDesc;

    @Override
    public String toString() {
        // Each value appears in single quotes, and a null field shows as 'null'.
        return "ICLiveChannelInfo{" +
                "szGaCode='" + szGaCode + '\'' +
                ", szTitle='" + szTitle + '\'' +
                ", szDesc='" + szDesc + '\'' +
                '}';
    }

    public String getSzDesc() {
        return szDesc;
    }

    public String getSzGaCode() {
        return szGaCode;
    }

    public String getSzTitle() {
        return szTitle;
    }

    public void setSzDesc(String szDesc) {
        this.szDesc = szDesc;
    }

    public void setSzGaCode(String szGaCode) {
        this.szGaCode = szGaCode;
    }

    public void setSzTitle(String szTitle) {
        this.szTitle = szTitle;
    }
}
