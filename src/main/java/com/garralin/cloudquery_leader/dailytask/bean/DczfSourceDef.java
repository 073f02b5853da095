/*
 * Maps the three task-source labels to int codes 1 to 3 and back, returning -1 or null when
 * nothing matches.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class DczfSourceDef {
    public static final int SOURCE_WYXZ_CODE = 1;
    public static final String SOURCE_WYXZ_VALUE = "外业APP新增";
    public static final int SOURCE_NYXF_CODE = 2;
    public static final String SOURCE_NYXF_VALUE = "内业web端下发";
    public static final int SOURCE_WTXS_CODE = 3;
    public static final String SOURCE_WTXS_VALUE = "问题线索";

    //根据名称获取代码
    public static int getSourceCode(String value) {
        // -1 marks an unmatched label and stays apart from the valid codes 1 to 3.
        int code = -1;
        // This method has no null guard, so value must be non-null; a null here makes the String
        // switch throw NullPointerException.
        switch (value) {
            case SOURCE_WYXZ_VALUE:
                code = SOURCE_WYXZ_CODE;
                break;
            case SOURCE_NYXF_VALUE:
                code = SOURCE_NYXF_CODE;
                break;
            case SOURCE_WTXS_VALUE:
                code = SOURCE_WTXS_CODE;
                break;
        }
        return code;
    }

    //根据代码获取名称
    public static String getSourceValue(int code) {
        // An int switch needs no null check; any code outside 1 to 3, for example 0, returns null.
        String value = null;
        switch (code) {
            case SOURCE_WYXZ_CODE:
                value = SOURCE_WYXZ_VALUE;
                break;
            case SOURCE_NYXF_CODE:
                value = SOURCE_NYXF_VALUE;
                break;
            case SOURCE_WTXS_CODE:
                value = SOURCE_WTXS_VALUE;
                break;
        }
        return value;
    }
}
