/*
 * Field type codes held as strings of digits, so they must be compared with equals rather than as
 * numbers. TYPE_SIGN is "10", which sorts before "2" as text, and TYPE_BH has no note.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class FieldTypeDef {
    public static final String TYPE_LONG_TEXT = "1"; // 长文本
    public static final String TYPE_SHORT_TEXT = "2"; // 短文本
    public static final String TYPE_NUMBER = "3"; // 数字
    public static final String TYPE_DATE = "4"; // 日期
    public static final String TYPE_TIME = "5"; // 时间
    public static final String TYPE_BH = "6";
    public static final String TYPE_AREA = "7"; // 面积
    public static final String TYPE_INT = "8"; // 整数
    public static final String TYPE_GEOMETRY = "9"; // 坐标
    public static final String TYPE_SIGN = "10"; // 签名
}
