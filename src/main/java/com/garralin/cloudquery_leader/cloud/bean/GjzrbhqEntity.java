/*
 * Public-field row with a name, lx, area mj and percent. Strings start empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class GjzrbhqEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String name = "";
    public String lx = "";

    public double mj;
    public float percent;
}
