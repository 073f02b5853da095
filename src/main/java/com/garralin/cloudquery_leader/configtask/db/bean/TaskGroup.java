/*
 * A node in a tree of task groups. Each group carries its own attributes, a parentId, a selection
 * flag, child groups in taskGroups and an optional list of BizRoot entries.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;

import java.util.ArrayList;
import java.util.List;

public class TaskGroup {
    public String id;
    public String name;
    public String parentId;
    public String userId;
    public String createDate;
    public String enable;
    public String pacName;
    public String args;
    public String remark;
    public String imgUrl;

    public boolean isSelected;
    /**
     * Starts empty, while bizRoots stays null until assigned.
     */
    public List<TaskGroup> taskGroups = new ArrayList<>();
    public List<BizRoot> bizRoots;

    @Override
    public String toString() {
        // Prints the whole subtree, because each child list's toString calls toString on every
        // child group in turn.
        return "TaskGroup{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", parentId='" + parentId + '\'' +
                ", userId='" + userId + '\'' +
                ", createDate='" + createDate + '\'' +
                ", enable='" + enable + '\'' +
                ", pacName='" + pacName + '\'' +
                ", args='" + args + '\'' +
                ", remark='" + remark + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", isSelected=" + isSelected +
                ", taskGroups=" + taskGroups +
                ", bizRoots=" + bizRoots +
                '}';
    }
}
