package com.garralin.cloudquery_leader.wyjz.bean;

/**
 * 描述：加载状态
 */
public class LoadStatusDef {
    //需要加载
    public static final int TO_LOAD = 1;
    //已经加载
    public static final int LOADED = 2;
    //需要更新，即原图斑有变化
    public static final int TO_UPDATE = 3;
}
