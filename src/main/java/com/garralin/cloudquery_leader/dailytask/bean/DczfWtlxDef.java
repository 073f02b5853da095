/*
 * Translates the four problem-category labels into the string codes "1" to "4" and back. Each
 * direction is a switch over the constant pairs, and null or unmatched input gives null.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class DczfWtlxDef {
    public static final String ONE_VALUE = "一类";
    public static final String ONE_CODE = "1";
    public static final String TWO_VALUE = "二类";
    public static final String TWO_CODE = "2";
    public static final String THREE_VALUE = "三类";
    public static final String THREE_CODE = "3";
    public static final String FOUR_VALUE = "四类";
    public static final String FOUR_CODE = "4";

    //根据名称获取代码
    public static String getWtlxCode(String value) {
        // Null input returns null at once, so the String switch below never sees null.
        if (value == null) {
            return null;
        }
        String code = null;
        // A label that is none of the four constants leaves code null.
        switch (value) {
            case ONE_VALUE:
                code = ONE_CODE;
                break;
            case TWO_VALUE:
                code = TWO_CODE;
                break;
            case THREE_VALUE:
                code = THREE_CODE;
                break;
            case FOUR_VALUE:
                code = FOUR_CODE;
                break;
        }
        return code;
    }

    //根据代码获取名称
    public static String getWtlxValue(String code) {
        if (code == null) {
            return null;
        }
        String value = null;
        // Codes are compared by String equality, so "01" or " 1" match nothing and return null.
        switch (code) {
            case ONE_CODE:
                value = ONE_VALUE;
                break;
            case TWO_CODE:
                value = TWO_VALUE;
                break;
            case THREE_CODE:
                value = THREE_VALUE;
                break;
            case FOUR_CODE:
                value = FOUR_VALUE;
                break;
        }
        return value;
    }
}
