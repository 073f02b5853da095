package com.garralin.cloudquery_leader.wyjz.bean;

/**
 * 描述：文件操作状态
 */
public class MediaOperateState {
    // 默认状态
    public static final int DEFAULT = 0;
    // 新文件
    public static final int NEW = 1;
    // 文件被修改
    public static final int CHANGE = 2;
    // 文件被删除
    public static final int DEL = 3;
}
