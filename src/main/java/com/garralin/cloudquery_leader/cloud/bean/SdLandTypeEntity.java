/*
 * Land classification row with id, task id, name, code, mj and percent; only date starts null.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 属地土地分类
 */
public class SdLandTypeEntity {
    public String id = "";
    public String cloudId = "";
    public String date;
    public String name = "";
    public String code = "";
    public double mj;
    public float percent;
}
