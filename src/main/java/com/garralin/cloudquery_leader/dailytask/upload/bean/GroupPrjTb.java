/*
 * Pairs a single TaskPrj with its own Gallery list and a selection flag. Unlike GroupPrj, it wraps
 * one project rather than a list of them.
 */
package com.garralin.cloudquery_leader.dailytask.upload.bean;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;

import java.util.List;

/**
 * 功能：单项的项目对象
 */
public class GroupPrjTb {
    /**
     * False until setPrjSel is called, because no constructor sets it.
     */
    private boolean isPrjSel;
    private TaskPrj prj;
    private List<Gallery> galleryList;

    public List<Gallery> getGalleryList() {
        return galleryList;
    }

    public TaskPrj getPrj() {
        return prj;
    }


    public boolean isPrjSel() {
        return isPrjSel;
    }

    public void setGalleryList(List<Gallery> galleryList) {
        this.galleryList = galleryList;
    }

    public void setPrj(TaskPrj prj) {
        this.prj = prj;
    }

    public void setPrjSel(boolean prjSel) {
        isPrjSel = prjSel;
    }
}
