/*
 * Two-way mapping between the three internal verification result codes and their display texts.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 调查走访内业核实结果定义
 */
public class DczfInnerResultDef {
    public static final String WTXM_CODE = "1", YSWTXM_CODE = "2", WWT_CODE = "3";
    public static final String WTXM_VALUE = "问题项目，纳入台账处置", YSWTXM_VALUE = "疑似问题项目，需外业核实", WWT_VALUE = "无问题";

    /**
     * Matches the display text exactly through a string switch; null or unrecognised text returns
     * null.
     */
    public static String getInnderResultCode(String value) {
        if (value == null) {
            return null;
        }

        switch (value) {
            case DczfInnerResultDef.WTXM_VALUE:
                return DczfInnerResultDef.WTXM_CODE;
            case DczfInnerResultDef.WWT_VALUE:
                return DczfInnerResultDef.WWT_CODE;
            case DczfInnerResultDef.YSWTXM_VALUE:
                return DczfInnerResultDef.YSWTXM_CODE;
            default:
                break;
        }

        return null;
    }

    /**
     * Unlike DczfHsjgDef.getHsjgValue, a null or unknown code yields null rather than a default
     * text, so callers must handle a null result.
     */
    public static String getInnderResultValue(String code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case DczfInnerResultDef.WTXM_CODE:
                return DczfInnerResultDef.WTXM_VALUE;
            case DczfInnerResultDef.WWT_CODE:
                return DczfInnerResultDef.WWT_VALUE;
            case DczfInnerResultDef.YSWTXM_CODE:
                return DczfInnerResultDef.YSWTXM_VALUE;
            default:
                break;
        }
        return null;
    }
}
