/*
 * Public-field record for one result row. Strings start empty, not null; numbers start at zero.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class CqJsydpzEntity {
    public String id="";
    public String cloudId="";
    public String date = "";
    public String xmmc = "";
    public String pzwh = "";
    public String pzsj = "";

    public double mj;
    public float percent;
    public double zmj;
}
