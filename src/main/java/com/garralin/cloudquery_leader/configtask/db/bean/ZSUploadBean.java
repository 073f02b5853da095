/*
 * Holds a type name with its MediaMeta list, built either empty and then filled by the setters, or
 * filled at once by the two-argument constructor.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

public class ZSUploadBean {
    private String typeName;

    private List<MediaMeta> metas;

    public ZSUploadBean() {
    }

    /**
     * Keeps the given list reference as it is, without copying it.
     */
    public ZSUploadBean(String typeName, List<MediaMeta> metas) {
        this.typeName = typeName;
        this.metas = metas;
    }

    public List<MediaMeta> getMetas() {
        return metas;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setMetas(List<MediaMeta> metas) {
        this.metas = metas;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
