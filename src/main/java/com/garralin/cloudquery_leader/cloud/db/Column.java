/*
 * Describes one table column by name, type and an int notnull flag.
 */
package com.garralin.cloudquery_leader.cloud.db;

public class Column {
    public String name;
    public String type;
    public int notnull;
}
