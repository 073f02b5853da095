/*
 * Holds one organization tree entry: name, tree code, platform ID, total and online channel
 * counts, and its own and parent node IDs. It has no serialization and no logic, only getters and
 * setters, so it serves as a plain in-memory value holder.
 */
package com.garroto.vmssdk.Model;

public class OrganizationAttribute {

    private String szOrgName;//机构名

    private String szTreeCode;//级别描述

    private int nAsacconfigId;//平台标识

    private int nChnTotalCount;//通道总数

    /**
     * nIndex and nParentIndex link entries into a tree; unlike in Node they default to 0 rather
     * than -1, so an unset entry cannot be told apart from ID 0.
     */
    private int nIndex;//当前节点的id标识

    /**
     * Nothing here checks this count against nChnTotalCount.
     */
    private int nOnlineChnCount;//在线通道数量

    private int nParentIndex;//父节点的id标识

    public OrganizationAttribute() {

    }

    public String getSzOrgName() {
        return szOrgName;
    }

    public String getSzTreeCode() {
        return szTreeCode;
    }

    public int getnAsacconfigId() {
        return nAsacconfigId;
    }

    public int getnChnTotalCount() {
        return nChnTotalCount;
    }

    public int getnIndex() {
        return nIndex;
    }

    public int getnOnlineChnCount() {
        return nOnlineChnCount;
    }

    public int getnParentIndex() {
        return nParentIndex;
    }

    public void setSzOrgName(String szOrgName) {
        this.szOrgName = szOrgName;
    }

    public void setSzTreeCode(String szTreeCode) {
        this.szTreeCode = szTreeCode;
    }

    public void setnAsacconfigId(int nAsacconfigId) {
        this.nAsacconfigId = nAsacconfigId;
    }

    public void setnChnTotalCount(int nChnTotalCount) {
        this.nChnTotalCount = nChnTotalCount;
    }

    public void setnIndex(int nIndex) {
        this.nIndex = nIndex;
    }

    public void setnOnlineChnCount(int nOnlineChnCount) {
        this.nOnlineChnCount = nOnlineChnCount;
    }

    public void setnParentIndex(int nParentIndex) {
        this.nParentIndex = nParentIndex;
    }
}
