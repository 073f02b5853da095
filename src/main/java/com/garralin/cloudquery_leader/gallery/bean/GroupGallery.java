/*
 * Pairs a group name and a list of Gallery objects with a gallery-type code and a selection flag,
 * so galleries can be handled group by group.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import java.util.List;

public class GroupGallery {
    private String groupName;
    private List<Gallery> galleries;
    /**
     * The type code defaults to Gallery.GALLERY_TYPE_SNAP, while galleries stays null until
     * setGalleries stores the caller's list reference.
     */
    private int GALLERY_TYPE = Gallery.GALLERY_TYPE_SNAP;
    private boolean isSelect;

    public int getGALLERY_TYPE() {
        return GALLERY_TYPE;
    }

    public List<Gallery> getGalleries() {
        return galleries;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setGALLERY_TYPE(int GALLERY_TYPE) {
        this.GALLERY_TYPE = GALLERY_TYPE;
    }

    public void setGalleries(List<Gallery> galleries) {
        this.galleries = galleries;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
