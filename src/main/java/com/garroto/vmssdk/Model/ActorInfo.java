/*
 * Serializable holder for a name string and an int, read and written through plain getters and
 * setters with no checks.
 */
package com.garroto.vmssdk.Model;

import java.io.Serializable;

public class ActorInfo implements Serializable {
    private String szName;
    private int    nGrand;

    public String getSzName() {
        return szName;
    }

    public int getnGrand() {
        return nGrand;
    }

    public void setSzName(String szName) {
        this.szName = szName;
    }

    public void setnGrand(int nGrand) {
        this.nGrand = nGrand;
    }
}
