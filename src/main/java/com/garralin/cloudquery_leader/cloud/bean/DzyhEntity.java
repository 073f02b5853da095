/*
 * Public-field row with a name, lx and an integer count. Strings start empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class DzyhEntity {
    public String id = "";
    public String cloudId = "";
    public String date = "";
    public String name ="";
    public String lx ="";

    public int count;
}
