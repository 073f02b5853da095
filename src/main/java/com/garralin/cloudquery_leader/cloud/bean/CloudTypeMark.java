/*
 * Three integer codes, 0 to 2, named for query, analyse and TYPE_TUBAN record kinds.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class CloudTypeMark {

	public static final int TYPE_QUERY = 0;
	public static final int TYPE_ANALYSE = 1;
	public static final int TYPE_TUBAN = 2;

}
