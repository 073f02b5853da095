/*
 * String codes compared as text: three ZDLX values and two DJZL values, whose digits are kept as
 * strings.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class Constant {
    public static final String ZDLX_JB = "JB"; // 基本农田
    public static final String ZDLX_JC = "JC"; // 基础
    public static final String ZDLX_GB = "GB"; // 国办

    public static final String DJZL_S = "1"; // 土壤质量数据调查表
    public static final String DJZL_F = "2"; // 地力分级调查表
}
