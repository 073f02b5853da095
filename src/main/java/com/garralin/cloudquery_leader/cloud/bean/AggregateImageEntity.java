/*
 * Public-field record tying an image, by imgPath or raw layerPic bytes, to one service and
 * analysis name.
 */
package com.garralin.cloudquery_leader.cloud.bean;

public class AggregateImageEntity {
    public String id = "";
    public String cloudId = "";//服务id
    public String analyzeName = "";//分析类型名称
    public String imageType="";
    public String imgPath="";
    public byte[] layerPic;
    public int imageSubType=0;
}
