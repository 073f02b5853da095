/*
 * Maps the image judgment between codes "1" to "3" and the labels for suspected villa, farmers'
 * self-built house and non-construction land.
 */
package com.garralin.cloudquery_gansu.dailytask.bean;

public class JudgeResultImageDef {
    public static final String IMAGE_YSBS_CODE = "1";
    public static final String IMAGE_NMZJF_CODE = "2";
    public static final String IMAGE_FJSYD_CODE = "3";
    
    public static final String IMAGE_YSBS_STR = "疑似别墅";
    public static final String IMAGE_NMZJF_STR = "农民自建房等非别墅";
    public static final String IMAGE_FJSYD_STR = "非建设用地";
    
    /**
     * Exact match; null or unknown labels give null.
     */
    public static String getImageCode(String str) {
    	String code = null;
    	if(str != null) {
    		switch(str) {
    			case IMAGE_YSBS_STR:
    				code = IMAGE_YSBS_CODE;
    			break;
    			case IMAGE_NMZJF_STR:
    				code = IMAGE_NMZJF_CODE;
    			break;
    			case IMAGE_FJSYD_STR:
    				code = IMAGE_FJSYD_CODE;
    			break;
    			default:
    			break;
    		}
    	}
    	return code;
    }
    
    /**
     * Unlike getImageCode, a null or unknown code yields a non-null fallback string instead of
     * null.
     */
    public static String getImageStr(String code) {
    	String str = "";
    	if(code == null) {
    		return str;
    	}
    	switch(code) {
    	case IMAGE_YSBS_CODE:
    		str = IMAGE_YSBS_STR;
    		break;
    	case IMAGE_NMZJF_CODE:
    		str = IMAGE_NMZJF_STR;
        	break;
    	case IMAGE_FJSYD_CODE:
    		str = IMAGE_FJSYD_STR;
    		break;
    	default:
    		break;
    	}
    	return str;
    }
}
