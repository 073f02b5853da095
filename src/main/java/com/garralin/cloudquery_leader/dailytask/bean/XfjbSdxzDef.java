/*
 * Defines six code-and-name pairs and converts between them with two switch statements over the
 * constants: getSdxzCode maps a name to its code and getSdxzStr maps a code to its name. Both
 * switches list the same pairs, so a new pair needs its constants plus a case in each switch to
 * keep round trips working.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

/**
 * 性质编码与名称定义
 *
 */

public class XfjbSdxzDef {
    // 别墅
    public final static String SDXZ_BS_JYXM_CODE = "JYBS";
    /**
     * These constants double as case labels, so they must stay compile-time constants and distinct
     * within each group.
     */
    public final static String SDXZ_BS_JYXM_STR = "具有别墅风格的经营性项目";
    public final static String SDXZ_BS_BSLFDC_CODE = "BS";
    public final static String SDXZ_BS_BSLFDC_STR = "别墅类房地产";
    public final static String SDXZ_BS_SRZY_CODE = "SJZY";
    public final static String SDXZ_BS_SRZY_STR = "私家庄园";
    public final static String SDXZ_BS_SRBS_CODE = "SRBS";
    public final static String SDXZ_BS_SRBS_STR = "私人别墅";


    // 非别墅
    public final static String SDXZ_FBS_CODE = "NMZJF";
    public final static String SDXZ_FBS_STR = "农民自建房等非别墅";

    // 线索不足
    public final static String SDXZ_XSBZ_CODE = "XSBZ";
    public final static String SDXZ_XSBZ_STR = "线索不足，需进一步核实";

    /**
     * 性质名称转编码
     *
     * @return 编码，未知或为空时返回 null
     */
    public static String getSdxzCode(String sdxz) {
        // Needed because switching on a null String throws NullPointerException.
        if (sdxz == null)
            return null;

        // Matching is exact: SDXZ_BS_SRBS_STR gives "SRBS", while the same text with a trailing
        // space falls through to null.
        switch (sdxz) {
            case SDXZ_BS_JYXM_STR:
                return SDXZ_BS_JYXM_CODE;
            case SDXZ_BS_BSLFDC_STR:
                return SDXZ_BS_BSLFDC_CODE;
            case SDXZ_BS_SRZY_STR:
                return SDXZ_BS_SRZY_CODE;
            case SDXZ_BS_SRBS_STR:
                return SDXZ_BS_SRBS_CODE;
            case SDXZ_FBS_STR:
                return SDXZ_FBS_CODE;
            case SDXZ_XSBZ_STR:
                return SDXZ_XSBZ_CODE;
        }

        return null;
    }

    /**
     * 性质编码转名称
     *
     * @return 名称，未知编码时返回 null
     */
    public static String getSdxzStr(String sdxzcode) {

        // sdxzcode must be non-null, since a String switch throws NullPointerException; an unknown
        // code such as "bs" returns null.
        switch (sdxzcode) {
            case SDXZ_BS_JYXM_CODE:
                return SDXZ_BS_JYXM_STR;
            case SDXZ_BS_BSLFDC_CODE:
                return SDXZ_BS_BSLFDC_STR;
            case SDXZ_BS_SRZY_CODE:
                return SDXZ_BS_SRZY_STR;
            case SDXZ_BS_SRBS_CODE:
                return SDXZ_BS_SRBS_STR;
            case SDXZ_FBS_CODE:
                return SDXZ_FBS_STR;
            case SDXZ_XSBZ_CODE:
                return SDXZ_XSBZ_STR;
        }

        return null;
    }
}
