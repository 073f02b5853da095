/*
 * Holds the filter values for a search as mutable fields with getters and setters, and can be
 * Java-serialized. toString renders every field and prints the array's elements through
 * Arrays.toString.
 */
package com.garroto.vmssdk.Model;

import java.io.Serializable;
import java.util.Arrays;

public class SearchCondition implements Serializable {

    /**
     * No constructor is declared, so a new instance starts with null strings, a null array and
     * zero counts until setters run.
     */
    private String szSearchName;
    private String szModelType;
    private int nOrgIndex;
    private String[] ModelTypeName;
    /**
     * nModelTypeCount is separate from ModelTypeName. setModelTypeName does not update it, so each
     * of the two holds whatever its own setter last stored.
     */
    private int nModelTypeCount;
    private String szBusiness;

    public String[] getModelTypeName() {
        return ModelTypeName;
    }

    public String getSzBusiness() {
        return szBusiness;
    }

    public String getSzModelType() {
        return szModelType;
    }

    public String getSzSearchName() {
        return szSearchName;
    }

    public int getnModelTypeCount() {
        return nModelTypeCount;
    }

    public int getnOrgIndex() {
        return nOrgIndex;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array show through this
     * object and its getter.
     */
    public void setModelTypeName(String[] modelTypeName) {
        ModelTypeName = modelTypeName;
    }

    public void setSzBusiness(String szBusiness) {
        this.szBusiness = szBusiness;
    }

    public void setSzModelType(String szModelType) {
        this.szModelType = szModelType;
    }

    public void setSzSearchName(String szSearchName) {
        this.szSearchName = szSearchName;
    }

    public void setnModelTypeCount(int nModelTypeCount) {
        this.nModelTypeCount = nModelTypeCount;
    }

    public void setnOrgIndex(int nOrgIndex) {
        this.nOrgIndex = nOrgIndex;
    }

    @Override
    public String toString() {
        return "SearchCondition{" +
                "szSearchName='" + szSearchName + '\'' +
                ", szModelType='" + szModelType + '\'' +
                ", nOrgIndex=" + nOrgIndex +
                ", ModelTypeName=" + Arrays.toString(ModelTypeName) +
                ", nModelTypeCount=" + nModelTypeCount +
                ", szBusiness='" + szBusiness + '\'' +
                '}';
    }



}
