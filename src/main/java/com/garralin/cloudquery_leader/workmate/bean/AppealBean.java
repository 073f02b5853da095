/*
 * Serializable holder for a DicBean, a description, a list of Media, a user name and a boolean
 * flag, read and written only through getters and setters.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppealBean implements Serializable {

    private DicBean dicBean;

    private String desc;

    /**
     * Starts as an empty list, but setMedias stores whatever it is given, including null. Java
     * serialization of this object also needs DicBean and Media to be serializable.
     */
    private List<Media> medias = new ArrayList<>();

    private String userName;

    public String getDesc() {
        return desc;
    }

    public DicBean getDicBean() {
        return dicBean;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public String getUserName() {
        return userName;
    }

    private boolean isTrue;

    public boolean isTrue() {
        return isTrue;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDicBean(DicBean dicBean) {
        this.dicBean = dicBean;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    public void setTrue(boolean aTrue) {
        isTrue = aTrue;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
