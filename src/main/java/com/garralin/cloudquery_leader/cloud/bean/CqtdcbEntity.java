/*
 * Public-field record for one result row. Strings start empty, not null; numbers start at zero.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class CqtdcbEntity {
    public String id="";
    public String cloudId="";
    public String date = "";
    public String cbjgmc = "";
    public String cbpwh = "";
    public String cblx = "";

    public double mj;
    public float percent;
    public double zmj;
}
