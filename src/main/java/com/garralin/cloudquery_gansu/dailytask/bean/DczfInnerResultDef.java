/*
 * Translates the inner-check result between codes "1" to "3" and their display labels, in both
 * directions.
 */
package com.garralin.cloudquery_gansu.dailytask.bean;

public class DczfInnerResultDef {
    public static final String WTXM_CODE = "1";
    public static final String YSWTXM_CODE = "2";
    public static final String WWT_CODE = "3";
    
    public static final String WTXM_VALUE = "问题项目，纳入台账处置";
    public static final String YSWTXM_VALUE = "疑似问题项目，需外业核实";
	public static final String WWT_VALUE = "无问题";

	/**
	 * Exact-match lookup; null or any label not listed gives null.
	 */
	public static String getInnderResultCode(String value) {
		String code = null;
		if (value != null) {
			switch (value) {
				case WTXM_VALUE:
					code = WTXM_CODE;
					break;
				case YSWTXM_VALUE:
					code = YSWTXM_CODE;
					break;
				case WWT_VALUE:
					code = WWT_CODE;
					break;
				default:
					break;
			}
		}
		return code;
	}

	/**
	 * Null or an unknown code gives null, so callers must handle a missing label.
	 */
	public static String getInnderResultValue(String code) {
		String value = null;
		if (code != null) {
			switch (code) {
				case WTXM_CODE:
					value = WTXM_VALUE;
					break;
				case YSWTXM_CODE:
					value = YSWTXM_VALUE;
					break;
				case WWT_CODE:
					value = WWT_VALUE;
					break;
				default:
					break;
			}
		}
		return value;
	}
}
