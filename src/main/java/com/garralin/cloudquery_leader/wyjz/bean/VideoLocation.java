/*
 * Public-field record of video start, end, sampling interval and sample positions.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

import java.util.List;

public class VideoLocation {
    public double starttime;
    public double endtime;
    public int timeinterval;//采样间隔
    public List<Item> itemsList;

    /**
     * Inner class, not static, so each Item needs an enclosing VideoLocation instance.
     */
    public class Item{
        public double x;
        public double y;
        public double altitude;
        public int position;
        public double angel;
        public double yuntai;//云台角度
    }
}
