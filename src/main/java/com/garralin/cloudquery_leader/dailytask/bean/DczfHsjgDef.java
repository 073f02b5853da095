/*
 * Converts verification results between display text and stored code for three outcomes: no
 * problem, unverified and has problem.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 调查走访核实结果定义
 */
public class DczfHsjgDef {
    public static final String WWT_CODE = "4",WHS_CODE = "";
    public static final String WWT_VALUE = "无问题",WHS_VALUE = "未核实",YWT_CODE = "3", YWT_VALUE = "有问题";

    /**
     * Returns the code for an exact display text match. Null or unknown text gives null, and the
     * unverified text gives WHS_CODE.
     */
    public static String getHsjgCode(String value) {
        if (value == null) {
            return null;
        }

        switch (value) {
            case DczfHsjgDef.WWT_VALUE:
                return DczfHsjgDef.WWT_CODE;
            case DczfHsjgDef.WHS_VALUE:
                return DczfHsjgDef.WHS_CODE;
            case DczfHsjgDef.YWT_VALUE:
                return DczfHsjgDef.YWT_CODE;
            default:
                break;
        }

        return null;
    }

    /**
     * The reverse lookup falls back to the unverified text for null or for any code other than
     * WWT_CODE and YWT_CODE. That fallback is how WHS_CODE maps back as well.
     */
    public static String getHsjgValue(String code) {
        if (code == null) {
            return DczfHsjgDef.WHS_VALUE;
        }
        switch (code) {
            case DczfHsjgDef.WWT_CODE:
                return DczfHsjgDef.WWT_VALUE;
            case DczfHsjgDef.YWT_CODE:
                return DczfHsjgDef.YWT_VALUE;
            default:
                break;
        }
        return DczfHsjgDef.WHS_VALUE;
    }
}
