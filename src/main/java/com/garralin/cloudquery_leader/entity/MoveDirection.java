package com.garralin.cloudquery_leader.entity;

/**
 * Ordinals follow the order TOP, BOTTOM, LEFT, RIGHT, and reordering changes them.
 */
public enum  MoveDirection {
    TOP, // 向上移动
    BOTTOM, // 向下移动
    LEFT, // 向左移动，斜率0时可用
    RIGHT, // 向右移动、斜率0时可用
}
