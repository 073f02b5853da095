/*
 * Holds one named group of work: a group name, a selection flag, a list of TaskPrj items and a
 * list of Gallery items. Every field is reached only through plain getters and setters with no
 * checks, and the setters keep each list by the reference passed in.
 */
package com.garralin.cloudquery_leader.dailytask.upload.bean;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;

import java.util.List;

public class GroupPrj {
    /**
     * Starts at 909 for each new instance. Despite its constant-style name, setGALLERY_TYPE can
     * change it on any object.
     */
    private int GALLERY_TYPE = 909;
    private String groupName;
    private boolean isSelect;
    private List<TaskPrj> taskPrjList;
    private List<Gallery> jflzFwList;

    public int getGALLERY_TYPE() {
        return GALLERY_TYPE;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<Gallery> getJflzFwList() {
        return jflzFwList;
    }

    public List<TaskPrj> getTaskPrjList() {
        return taskPrjList;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setGALLERY_TYPE(int GALLERY_TYPE) {
        this.GALLERY_TYPE = GALLERY_TYPE;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setJflzFwList(List<Gallery> jflzFwList) {
        this.jflzFwList = jflzFwList;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTaskPrjList(List<TaskPrj> taskPrjList) {
        this.taskPrjList = taskPrjList;
    }
}
