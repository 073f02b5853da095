/*
 * Adds a metadata string to ImageEntity and keeps its wkt decoding and corner building.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 服务器遥感地块图片
 */
public class RemoteImageEntity extends ImageEntity{
    public String metaInfo = "";//图片元数据信息
}
