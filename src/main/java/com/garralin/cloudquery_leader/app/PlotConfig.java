/*
 * Global feature switches for plotting, held as public static booleans that any code can change at
 * runtime. Every reader sees a change at once, and nothing here synchronizes them.
 */
package com.garralin.cloudquery_leader.app;

public class PlotConfig {
    //需要输入长度和角度
    public static boolean need_length_and_angle = false;
    //需要自动纠角
    public static boolean need_adjust_angle = false;
    //需要自动纠长
    public static boolean need_adjust_length = false;
    //需要输入矩形的长和宽
    public static boolean need_input_rectangle_length = true;
    //需要输入正方形的长和宽
    public static boolean need_input_square_length = true;
    //矩形/正方形切换
    public static boolean need_mould = true;
    //需要修正
    public static boolean need_redraw = true;
    //多块模式
    public static boolean need_multi = false;
    //两个长度方向角输入
    public static boolean need_two_length_and_orientation = true;
    public static boolean need_turn_direction = true;
    //凸起矩形
    public static boolean need_mould_convex = false;
    //凹陷矩形
    public static boolean need_mould_spill = false;
    //矩形模式
    public static boolean need_mould_rectangle = true;
    //正方形模式
    public static boolean need_mould_square = true;
    //L矩形模式
    public static boolean need_mould_corner = false;
}
