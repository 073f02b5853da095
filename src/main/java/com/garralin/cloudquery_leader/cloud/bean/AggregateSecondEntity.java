/*
 * Named second-level aggregate row with a double percent, nested under AggregateFirstEntity.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class AggregateSecondEntity {
    public String name = "";
    public double mj;
    public double percent;
}
