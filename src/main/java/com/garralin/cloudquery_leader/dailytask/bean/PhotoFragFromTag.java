package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * Declaration order fixes ordinal(). Add new sources at the end so existing ordinals keep their
 * meaning.
 */
public enum PhotoFragFromTag {
    FROM_SNAP,//拍摄
    FROM_TASK,//本地图斑
    FROM_CLOUD,//公共图斑
    FROM_LZGD_TASK//流转轨迹任务
}
