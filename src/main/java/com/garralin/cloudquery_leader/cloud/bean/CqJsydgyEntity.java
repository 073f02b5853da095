/*
 * Public-field record for one result row. Strings start empty rather than null, and numbers start
 * at zero.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class CqJsydgyEntity {
    public String id="";
    public String cloudId="";
    public String date = "";
    public String xmmc = "";
    public String pzwh = "";
    public String tdyt = "";
    public String year = "";

    public double mj;
    public float percent;
    public double zmj;
}
