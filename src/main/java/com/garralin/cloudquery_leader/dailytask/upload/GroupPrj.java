/*
 * Mutable holder for a named group of TaskPrj items with a selection flag and an int type code
 * that starts at 909 and can be overwritten. The list is kept by reference, so edits made through
 * the getter change this group.
 */
package com.garralin.cloudquery_leader.dailytask.upload;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;

import java.util.List;

public class GroupPrj {
    private String groupName;

    private boolean isSelect;

    private List<TaskPrj> taskPrjList;

    private int GALLERY_TYPE = 909;

    public String getGroupName() {
        return groupName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public List<TaskPrj> getTaskPrjList() {
        return taskPrjList;
    }

    public int getGALLERY_TYPE() {
        return GALLERY_TYPE;
    }

    public void setGALLERY_TYPE(int GALLERY_TYPE) {
        this.GALLERY_TYPE = GALLERY_TYPE;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTaskPrjList(List<TaskPrj> taskPrjList) {
        this.taskPrjList = taskPrjList;
    }

}
