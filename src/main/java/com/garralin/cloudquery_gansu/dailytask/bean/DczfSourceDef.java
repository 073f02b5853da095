/*
 * Maps the record source between int codes 1 to 3 and their display labels.
 */
package com.garralin.cloudquery_gansu.dailytask.bean;

public class DczfSourceDef {
	// 图斑来源
	public static final int SOURCE_WYXZ_CODE = 1; //外业APP新增
	public static final int SOURCE_NYXF_CODE = 2; //内业web端下发
	public static final int SOURCE_WTXS_CODE = 3; //问题线索
	
	public static final String SOURCE_WYXZ_VALUE = "外业APP新增";
	public static final String SOURCE_NYXF_VALUE = "内业web端下发";
	public static final String SOURCE_WTXS_VALUE = "问题线索";
	
	/**
	 * A switch on a null String throws NullPointerException; unknown labels give -1.
	 */
	public static int getSourceCode(String value) {
		int code = -1;
		switch(value) {
			case SOURCE_WYXZ_VALUE:
				code = SOURCE_WYXZ_CODE;
				break;
			case SOURCE_NYXF_VALUE:
				code = SOURCE_NYXF_CODE;
				break;
			case SOURCE_WTXS_VALUE:
				code = SOURCE_WTXS_CODE;
				break;
			default:
				break;
		}
		return code;
	}
	
	/**
	 * Unknown codes, including the -1 from getSourceCode, give null.
	 */
	public static String getSourceValue(int code) {
		String value = null;
		switch(code) {
			case SOURCE_WYXZ_CODE:
				value = SOURCE_WYXZ_VALUE;
				break;
			case SOURCE_NYXF_CODE:
				value = SOURCE_NYXF_VALUE;
				break;
			case SOURCE_WTXS_CODE:
				value = SOURCE_WTXS_VALUE;
				break;
			default:
				break;
		}
    	return value;
	}
}
