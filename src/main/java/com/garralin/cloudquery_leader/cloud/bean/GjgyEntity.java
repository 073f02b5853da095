/*
 * Public-field row with a name, area mj and percent. Strings start empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class GjgyEntity {
    public String id="";
    public String cloudId="";
    public String date = "";
    public String name = "";

    public double mj;
    public float percent;
}
