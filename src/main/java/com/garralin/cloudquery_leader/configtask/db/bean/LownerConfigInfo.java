package com.garralin.cloudquery_leader.configtask.db.bean;

import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;

/**
 * Adds public fields to BizRoot (a few with accessors for the template parser). mode starts at 1 and every other number at 0.
 * enable is a string, so its 1/0 flag is compared as text.
 */
public class LownerConfigInfo extends BizRoot {
    //下级模版ID
    public String lowerId;
    public String locaDbpath;

    public String classId;
    public int myTuban;
    public int updatedTuben;
    public int totolTuben;
    public boolean isOld;
    public boolean isSelected;
    // 0表示草图模式,1表示精修模式
    public int mode = 1;

    //是否需要显示   1是，0否
    public int isShow;
    //是否有新消息
    public  int isNewMsg ;
    public long loadtime ;
    public String pacName;
    /**
     * {
     * "isCancelOperArea":1,
     * }
     */
    public String args;
    public String areaCode;
    public String workArea;
    public String parentId;
    public String tableId;
    /**
     * 任务是否启用  1启用 0的话删除
     */
    public String enable;
    public int tableVersion;

    public String configTaskName;
    public String remark;

    public String getLowerId() {
        return lowerId;
    }

    public void setLowerId(String lowerId) {
        this.lowerId = lowerId;
    }

    public void setLocaDbpath(String locaDbpath) {
        this.locaDbpath = locaDbpath;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setIsNewMsg(int isNewMsg) {
        this.isNewMsg = isNewMsg;
    }

    public void setTableVersion(int tableVersion) {
        this.tableVersion = tableVersion;
    }

    public void setConfigTaskName(String configTaskName) {
        this.configTaskName = configTaskName;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
