/*
 * Plain public-field record for one aggregate content row with a float percent.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class AggregateContentEntity {
    public String field1="";
    public String field2="";
    public double mj;
    public float percent;
}
