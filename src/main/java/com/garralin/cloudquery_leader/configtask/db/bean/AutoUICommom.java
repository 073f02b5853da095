/*
 * Int codes for each kind of input control. They are public static but not final, so any code can
 * reassign them, and every later comparison sees the new value.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class AutoUICommom {
    //编辑框
    public static int EDITE_TYPE = 1 ;
    //时间选择器
    public static int TIME_TYPE = 2 ;
    //单选按钮
    public static int RADIO_TYPE = 3 ;
    //底部弹窗
    public static int BOTTOM_DIGLOG_TYPE = 4 ;
    //单选一级
    public static int SING_ONE_LEVEL = 5 ;
    //多选复选框
    public static int MULTI_CHECK_BOX_LEVEL = 6 ;
    //多选底部弹窗
    public static int MULTI_BOTTOM_DIGLOG_TYPE = 7 ;
    //多选一级
    public static int MULTI_ONE_LEVEL = 8 ;
    //签字
    public static int SIGN_TYPE = 9 ;
    //日期
    public static int DATE_TYPE = 10 ;

    public static int SING_TWO_LEVEL = 30 ;

    public static int MULTI_TWO_LEVEL = 50 ;
    //文本域
    public static int TEXT_TYPE = 0 ;
}
