/*
 * Column names as public static strings, each prefixed with "f_", so other code can name shared
 * table columns through one constant instead of repeating the literal.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

public class BaseField {
    public static String fid= "f_id";
    public static String frequestid="f_requestid";
    public static String fismy="f_ismy";
    public static String fismycreate="f_ismycreate";
    public static String fstatus="f_status";
    /**
     * 创建时间
     */
    public static String fcreatetime="f_createtime";
    public static String fshape="f_shape";
    public static String fshape1="f_shape1";

    public static String fxmid = "f_xmid";

    public static String fsign = "f_sign";

}
