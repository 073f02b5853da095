/*
 * Legend item pairing a code and name with picture bytes that stay null until set.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class LegendEntity {
    public String code = "";
    public String name = "";
    public byte[] pic = null;
}
