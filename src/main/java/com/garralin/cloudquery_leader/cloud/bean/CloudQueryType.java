/*
 * Integer codes for point queries (1) and polygon queries (2).
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class CloudQueryType {
	public static final int POINT = 1;
	public static final int POLYGON = 2;
}
