/*
 * Holds one group as a plain data object with getters and setters: its ids, name, owner and
 * owner's organisation, creation time, members, notices, photo count, state, the current user's
 * role and the group kind. The contact screens read the name, type and member list, and
 * ContactsFragment also inserts heading entries into the member list and sorts it in place, so a
 * group's member list must be mutable by the time it reaches those screens.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 群组基础信息
 */

public class WorkGroup implements Serializable {
    /**
     * Values for type. Groups travel between fragments in a Bundle as Serializable, so every field
     * type, including the Personal and Notice elements of the lists, must be serializable too.
     */
    public static final int TYPE_WORK = 0;//协作组
    public static final int TYPE_DEP = 1;//部门组
    public static final int TYPE_FRI = 2;//好友组

    /**
     * The ROLE_ constants are the values for myRole, from plain member (0) up to creator (2).
     */
    public static final int ROLE_NORMAL = 0;//普通用户
    public static final int ROLE_ADMIN = 1;//管理员
    public static final int ROLE_OWNER = 2;//创建者

    private String accid;//群组accid
    private String workId;//协作组id
    private String name;//群名称
    private String owner;//群创建者id
    private String ownerName;//群创建者名字
    private long createTime;
    private String workTask;//包含的任务
    /**
     * Members of the group. The contact screens sort this list in place, and ContactsFragment
     * appends heading entries whose pyTitle is set, so code that walks it for real members must
     * skip entries with a non-null pyTitle.
     */
    private List<Personal> personals;
    private String someOfmembers;//部分成员
    private List<Notice> workNoticeList;//群里面的公告

    private int picNum;//已拍摄数量

    private int state;//当前协作状态
    private int myRole;//我的角色 0 普通用户 1管理员 2创建者

    /**
     * Defaults to TYPE_WORK, so a group whose type is never set counts as a work group.
     */
    private int type = TYPE_WORK;//群组类型 0协作组 1部门组 2好友组

    private String orgIdOfOwner;//群主orgId
    private String orgNameOfOwner;//群主orgName

    public String getAccid() {
        return accid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getMyRole() {
        return myRole;
    }

    public String getName() {
        return name;
    }

    public String getOrgIdOfOwner() {
        return orgIdOfOwner;
    }

    public String getOrgNameOfOwner() {
        return orgNameOfOwner;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public List<Personal> getPersonals() {
        return personals;
    }

    public int getPicNum() {
        return picNum;
    }

    public String getSomeOfmembers() {
        return someOfmembers;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public String getWorkId() {
        return workId;
    }

    public List<Notice> getWorkNoticeList() {
        return workNoticeList;
    }

    public String getWorkTask() {
        return workTask;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMyRole(int myRole) {
        this.myRole = myRole;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgIdOfOwner(String orgIdOfOwner) {
        this.orgIdOfOwner = orgIdOfOwner;
    }

    public void setOrgNameOfOwner(String orgNameOfOwner) {
        this.orgNameOfOwner = orgNameOfOwner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * Keeps the given list object itself, so later sorting or heading insertion on the group also
     * changes the caller's list.
     */
    public void setPersonals(List<Personal> personals) {
        this.personals = personals;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    public void setSomeOfmembers(String someOfmembers) {
        this.someOfmembers = someOfmembers;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public void setWorkNoticeList(List<Notice> workNoticeList) {
        this.workNoticeList = workNoticeList;
    }

    public void setWorkTask(String workTask) {
        this.workTask = workTask;
    }
}
