/*
 * Groups HistoryImageEntity items under one date string and carries a selection flag for the whole
 * group. The list starts as an empty ArrayList, but setImgs replaces the reference. getImgs
 * therefore returns whatever list was last set, which may be null.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.ArrayList;
import java.util.List;

public class GroupHistoryImg {

    /*数据*/
    private List<HistoryImageEntity> imgs = new ArrayList<>();
    /*分组*/
    private String date;
    /*是否选中*/
    private boolean isSel = false;

    public String getDate() {
        return date;
    }

    public List<HistoryImageEntity> getImgs() {
        return imgs;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImgs(List<HistoryImageEntity> imgs) {
        this.imgs = imgs;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }
}
