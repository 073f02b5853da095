/*
 * Land type row for a task with name, code, mj and percent; date starts null.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class LandTypeEntity {
    public String cloudId = ""; //任务id
    public String name = "";

    public String code = "";


    public double mj;
    public float percent;
    public String date;
}
