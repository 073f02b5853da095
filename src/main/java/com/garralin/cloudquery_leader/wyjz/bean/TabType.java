package com.garralin.cloudquery_leader.wyjz.bean;

/**
 * Reordering these changes ordinal() for each tab.
 */
public enum TabType {
    MY, // 我的任务
    YJZ, // 已举证
    WJZ //未举证
}
