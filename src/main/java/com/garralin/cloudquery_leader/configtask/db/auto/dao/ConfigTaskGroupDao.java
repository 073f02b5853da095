package com.garralin.cloudquery_leader.configtask.db.auto.dao;

import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;

import java.util.List;

/**
 * T is the row type for one group record. getTabInfos and getTabInfo always use TabTaskInfo,
 * whatever T is. Only the TAB group code feeds the tab-page methods.
 */
public interface ConfigTaskGroupDao<T> {

    /**
     * 检测表中第分组信息
     * @return boolean [true 任务组信息存在，false 任务组信息不存在]
     */
    boolean checkGroupExist();

    /**
     * 获取所有的任务组信息
     * @return List<T>
     */
    List<T> getAllTaskGroupInfos();

    /**
     * 获取当前分组表 f_groupcode = tab 的tab页信息
     * @return List<TabTaskInfo>
     */
    List<TabTaskInfo> getTabInfos();

    /**
     * 获取符合tab名称有有tab页内容
     * @return TabTaskInfo
     */
    TabTaskInfo getTabInfo(String tabName);

    /**
     * 根据GroupCode 获得任务组信息
     *
     * @param groupCode {@link GroupCode}
     * @return List<T>
     */
    List<T> getTaskGroupInfosByGroupCode(GroupCode groupCode);

    /**
     * 根据GroupCode 获得任务组信息,按 f_fieldorder 排序
     * @param groupCode {@link GroupCode}
     * @return List<T>
     */
    List<T> getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode groupCode);

    /**
     * 根据id 获得任务组信息
     *
     * @param id String
     * @return T
     */
    T getGroupInfoById(String id);

    /**
     * 判断是否存在分组信息的记录
     * @return boolean
     */
    boolean isGroupRecord();
}
