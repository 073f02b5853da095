/*
 * Public-field row with a level, area mj and percent. Strings start empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class DzfxEntity {
    public String id="";
    public String cloudId="";
    public String date = "";
    public String level = "";

    public double mj;
    public float percent;
}
