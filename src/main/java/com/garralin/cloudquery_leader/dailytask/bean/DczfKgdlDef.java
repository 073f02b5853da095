/*
 * Converts in both directions between the three land-class labels and their one-digit string
 * codes, using the constant pairs declared below. Both lookups are plain switches on those
 * constants, so a new class needs a constant pair and a case in each method.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class DczfKgdlDef {
    public static final String NYD_VALUE = "农用地";
    public static final String NYD_CODE = "1";
    public static final String WLYD_VALUE = "未利用地";
    public static final String WLYD_CODE = "2";
    public static final String JSYD_VALUE = "建设用地";
    public static final String JSYD_CODE = "3";

    //根据名称获取代码
    public static String getKgdlCode(String value) {
        // A null label is returned as null before the switch, because switching on a null String
        // throws NullPointerException.
        if (value == null) {
            return null;
        }
        String code = null;
        // A label that does not equal one of the constants exactly leaves code null.
        switch (value) {
            case NYD_VALUE:
                code = NYD_CODE;
                break;
            case WLYD_VALUE:
                code = WLYD_CODE;
                break;
            case JSYD_VALUE:
                code = JSYD_CODE;
                break;
        }
        return code;
    }

    //根据代码获取名称
    public static String getKgdlValue(String code) {
        if (code == null) {
            return null;
        }
        String value = null;
        // The same rule applies in reverse: null gives null, and an unknown code such as "4" also
        // gives null.
        switch (code) {
            case NYD_CODE:
                value = NYD_VALUE;
                break;
            case WLYD_CODE:
                value = WLYD_VALUE;
                break;
            case JSYD_CODE:
                value = JSYD_VALUE;
                break;
        }
        return value;
    }
}
