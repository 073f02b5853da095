/*
 * Public-field row with a datatype, a name and area mj, but no percent. Strings start empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class GqzrbhqEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String datatype = "";
    public String name = "";

    public double mj;
}
