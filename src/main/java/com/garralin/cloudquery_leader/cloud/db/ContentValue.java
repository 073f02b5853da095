/*
 * Holds a name, a type string and a value of any Object type.
 */
package com.garralin.cloudquery_leader.cloud.db;

public class ContentValue {
    public String name;
    public String type;
    public Object value;
}
