/*
 * An ImageEntity that also carries a metaInfo string, empty by default.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class RemoteImageEntity extends ImageEntity {
	public String metaInfo = "";// sensor,product
}
