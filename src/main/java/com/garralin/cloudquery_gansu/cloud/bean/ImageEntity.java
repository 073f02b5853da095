/*
 * Image record tagged by imageType as normal (0) or thematic (1); layerPic starts null and the
 * strings start empty.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

public class ImageEntity {
	public static final int IMAGE_TYPE_NORMAL = 0x00;
	public static final int IMAGE_TYPE_THEMATIC = 0x01;

	public String id = "";
	public String cloudId = "";
	public String date = "";
	public String imgPath = "";
	public byte[] layerPic;
	public String wkt = "";
	public int imageType = IMAGE_TYPE_NORMAL;
}
