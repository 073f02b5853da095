/*
 * One time phase of an analysis type, with its display format; it is enabled unless isEnabled is
 * cleared.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class AnalyzeTypeTemporal {
    public String analyzeName="";
    public String time="";
    public String displayFormat="";
    public boolean isEnabled=true;
}
