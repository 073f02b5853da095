/*
 * Plain data holder for one record tied to a task by cloudId, with a numeric mj.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class KeyAreaEntity {
    public String id = "";
    public String cloudId = ""; //任务id
    public String date = "";
    public String lx = "";
    public double mj;
    public String bhqmc = "";
}
