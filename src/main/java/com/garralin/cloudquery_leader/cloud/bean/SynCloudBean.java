/*
 * Pairs an id with a database url, and both start null.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class SynCloudBean {
    public String id;
    public String dbUrl;
}
