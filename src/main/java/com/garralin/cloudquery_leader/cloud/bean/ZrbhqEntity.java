/*
 * Extends ValueEntity with an id and seven string attributes, all starting empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class ZrbhqEntity extends ValueEntity {
    public String id = "";
    public String gnfq = "";
    public String sf = "";
    public String lx = "";
    public String sn = "";
    public String xjbpz = "";
    public String tzpz = "";
    public String dj = "";
}
