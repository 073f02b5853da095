/*
 * Record for one named item of a task, with lx, mj and percent; its strings start empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class SthxEntity {
    public String id = "";
    public String cloudId = ""; //任务id
    public String date = "";
    public String name = "";
    public String lx = "";
    public double mj;
    public float percent;
}
