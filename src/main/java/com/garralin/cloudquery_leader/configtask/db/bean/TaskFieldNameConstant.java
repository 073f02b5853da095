/*
 * Gathers the fixed column names used for task fields as string constants in one place. Each value
 * is the lowercase form of its constant's name.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class TaskFieldNameConstant {

    public static final String F_ISMY = "f_ismy";
    public static final String F_XSRWID = "f_xsrwid"; //任务id
    public static final String F_REQUESTID = "f_requestid"; //唯一属性id
    public static final String F_ISMYCREATE = "f_ismycreate";
    /**
     * F_SHAPE and F_SHAPE1 name two separate columns, so code must use the one it means.
     */
    public static final String F_SHAPE = "f_shape";
    public static final String F_SHAPE1 = "f_shape1";
    public static final String F_ID = "f_id";
    public static final String F_TBBH = "f_tbbh"; //图斑编号
    public static final String F_TBMC = "f_tbmc";
    public static final String F_TBMJ = "f_tbmj";
    public static final String F_CJSJ = "f_cjsj";
    public static final String F_XZQDMSYS = "f_xzqdmsys";
    public static final String F_XZQDM = "f_xzqdm";
    public static final String F_CREATETIME = "f_createtime"; //上报时间
    public static final String F_LON = "f_lon"; //经度
    public static final String F_LAT = "f_lat"; //纬度
    public static final String F_STATUS = "f_status"; //状态
}
