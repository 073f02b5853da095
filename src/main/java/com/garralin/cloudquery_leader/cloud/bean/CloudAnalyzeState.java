/*
 * Integer codes for analysis state. Unlike CloudServiceState, 0 here means failure and 3 means
 * analysing.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class CloudAnalyzeState {
	public static final int None=-1;
	public static final int Fail=0;
	public static final int Success=1;
	public static final int Partial_Success=2;
	public static final int Analysing=3;
}
