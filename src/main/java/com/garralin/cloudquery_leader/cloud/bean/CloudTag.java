/*
 * Declares the tag strings that group CloudQueryItem entries, and holds one tag group for a node
 * with its items and selection flags. Some constants share the same text: TAG_SHIXU with
 * NATION_TAG_SHIXU, and NATION_TAG_DNXZ_SHOW with NATION_TAG_DNXZ_EXCHANGE. Comparing a tag string
 * therefore cannot tell those pairs apart, while the SXYX show and exchange forms differ.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.List;

public class CloudTag {
    public static final String TAG_SHIXU = "时序查询";
    public static final String TAG_GAOJI = "高级查询";
    public static final String TAG_JICHU = "基础查询";
    public static final String TAG_ZHUANTI = "专题";
    public static final String TAG_SJ_JICHU = "省级基础";
    public static final String TAG_SJ_GAOJI = "省级高级";
    public static final String TAG_SJ_SHIXU = "省级时序";
    public static final String NATION_TAG_SHIXU = "时序查询";
    public static final String NATION_TAG_DNXZ_SHOW = "多年现状";
    public static final String NATION_TAG_SXYX_SHOW = "时序影像";
    public static final String NATION_TAG_DNXZ_EXCHANGE = "多年现状";
    public static final String NATION_TAG_SXYX_EXCHANGE = "多年影像";

    public static final String TAG_HISTORY_PHOTOS = "历史照片";


    private String nodeId;
    private String tag;

    /**
     * Not initialised, so getItems returns null until setItems runs.
     */
    private List<CloudQueryItem> items;
    //是否已选中,是否可切换选中状态
    private boolean isSel;
    private boolean canChangeSel;

    public List<CloudQueryItem> getItems() {
        return items;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getTag() {
        return tag;
    }

    public boolean isCanChangeSel() {
        return canChangeSel;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setCanChangeSel(boolean canChangeSel) {
        this.canChangeSel = canChangeSel;
    }

    public void setItems(List<CloudQueryItem> items) {
        this.items = items;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setSel(boolean sel) {
        isSel = sel;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
