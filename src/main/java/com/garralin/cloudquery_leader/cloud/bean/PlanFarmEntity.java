/*
 * Plan-farm row for a task holding type, codeName, mj and percent; date starts null.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class PlanFarmEntity {
    public String cloudId = ""; //任务id
    public String type = "";
    public String codeName = ""; //名称--名称

    public double mj;
    public float percent;
    public String date;
}
