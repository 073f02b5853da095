/*
 * Int codes for who fills in a field. FIELD_SYS_OUTER and FIELD_SYS share the value 4, so a stored
 * 4 matches both.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class FieldInnerOuterSysDef {
    //1代表默认为程序内字段2代表系统填写提交字段端必须填写3代表系统和用户都可以修改字段端可以选填4代表外业字段且可修改需要填写（根据筛选条件确定字段范围
   // 5系统填写提交字段端可以选填
    public static final int FIELD_INNER =  1 ;
    public static final int FIELD_OUTER =  2 ;
    public static final int FIELD_INNER_OUTER =  3 ;
    public static final int FIELD_SYS_OUTER =  4 ;
    public static final int FIELD_SYS =  4 ;

    public static final int FIELD_SYS_INNER =  5 ;
}
