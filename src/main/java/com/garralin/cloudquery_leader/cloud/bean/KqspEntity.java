/*
 * Public-field record tied to a task through cloudId, with a numeric mj; all its strings start
 * empty rather than null.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class KqspEntity {
    public String id = "";
    public String cloudId = ""; //任务id
    public String date = "";
    public String group = "";
    public String lx = "";
    public String name = "";
    public double mj;
    public String kz = "";
}
