/*
 * Serializable snapshot of one service's id, bh, request time and state, using the
 * CloudServiceState codes.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.io.Serializable;

public class CloudServiceReportBean implements Serializable {
    public int state = 4; //默认未请求
    public String id;
    public String bh;
    public String requestTime;
}
