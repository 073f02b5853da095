/*
 * Holds shared constants: placeholder layer codes and names for new and all polygons, the grid
 * column count, a submit count of 10, and the action strings of app broadcasts. DataLoadActivity
 * registers receivers for BROADCAST_MISSION_LOAD and BROADCAST_MISSION_NEW.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

/**
 * Receivers match action strings exactly, so each value must stay identical to the one senders
 * use; the layer codes "-1" and "-2" must also stay distinct.
 */
public class Constant {
    //新建任务图层编码
    public static final String NEW_LAYER_CODE = "-2";

    //新建任务图层名称
    public static final String NEW_LAYER_NAME = "新增图斑";

    //所有图层图层编号
    public static final String ALL_LAYER_CODE = "-1";

    //所有图层名称
    public static final String ALL_LAYER_NAME = "全部图斑";

    //gridview的列数
    public static final int GRID_COLUMN = 3;

    //提交图斑个数
    public static final int SUBMIT_NUM = 10;

    //广播：任务加载
    public static final String BROADCAST_MISSION_LOAD = "mission.load";
    //广播：地图数据删除
    public static final String BROADCAST_MISSION_DEL = "mission.del";
    //广播：离线地图变化
    public static final String BROADCAST_OFFLINE_MAP_CHANGE = "offlienmap.change";
    //广播：任务创建
    public static final String BROADCAST_MISSION_ADD = "mission.add";
    //广播：地图数据删除(服务端删除本地同步)
    public static final String BROADCAST_MISSION_SOURCE_DEL = "source.mission.del";
    //广播：任务数据删除(服务端删除本地同步)
    public static final String BROADCAST_TASK_SOURCE_DEL = "source.task.del";
    //广播：新数据状态变化
    public static final String BROADCAST_MISSION_STATE_CHANGE = "mission.state.change";
    //广播：新地图数据创建成功
    public static final String BROADCAST_MISSION_NEW = "mission.new";
    //广播：图斑撤销
    public static final String BROADCAST_MISSION_REVOKE = "mission.revoke";
    //广播：任务提交
    public static final String BROADCAST_TASK_SUBMIT = "task.submit";
    //广播：任务划定变更
    public static final String BROADCAST_TASK_AREA_CHANGE = "task.area.change";
    //广播：行政区范围变更
    public static final String BROADCAST_REGION_CHANGE = "region.change";
}
