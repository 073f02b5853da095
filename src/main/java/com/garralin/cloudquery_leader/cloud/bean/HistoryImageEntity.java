/*
 * Public-field record of one imported image: the linked business id and name, shooting point and
 * azimuth, a time value, the importing user, raw layer picture bytes and an image path. Strings
 * start empty.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.Arrays;

public class HistoryImageEntity {

    //关联上图图斑Id
    public String bizId = "";
    public String bizName = "";

    //拍摄点经度
    public double lon;
    //拍摄点纬度
    public double lat;
    public double azimuth;

    //图片保存的时间
    public long time;
    //导入用户名
    public String userName = "";

    /**
     * Raw picture bytes. This stays null until assigned.
     */
    public byte[] layerPic;
    //影像图片路径
    public String imgPath = "";

    @Override
    public String toString() {
        return "HistoryImageEntity{" +
                "bizId='" + bizId + '\'' +
                ", bizName='" + bizName + '\'' +
                ", lon=" + lon +
                ", lat=" + lat +
                ", azimuth=" + azimuth +
                ", time=" + time +
                ", userName='" + userName + '\'' +
                ", layerPic=" + Arrays.toString(layerPic) +
                ", imgPath='" + imgPath + '\'' +
                '}';
    }
}
