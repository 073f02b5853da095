/*
 * Converts the kgdl land category between codes "1" to "3" and the labels for farmland, unused
 * land and construction land.
 */
package com.garralin.cloudquery_gansu.dailytask.bean;

public class DczfKgdlDef {
    public static final String NYD_CODE = "1";
    public static final String WLYD_CODE = "2";
    public static final String JSYD_CODE = "3";
    
    public static final String NYD_VALUE = "农用地";
    public static final String WLYD_VALUE = "未利用地";
    public static final String JSYD_VALUE = "建设用地";
    
    /**
     * Matching is exact, so a label with extra spaces gives null, as do null and unknown labels.
     */
    public static String getKgdlCode(String value) {
    	String code = null;
    	if(value != null) {
    		switch(value) {
    			case NYD_VALUE:
    				code = NYD_CODE;
    			break;
    			case WLYD_VALUE:
    				code = WLYD_CODE;
    			break;
    			case JSYD_VALUE:
    				code = JSYD_CODE;
    			break;
    			default:
    			break;
    		}
    	}
    	return code;
    }
    
    /**
     * Code to label; null or unknown codes give null.
     */
    public static String getKgdlValue(String code) {
    	String value = null;
    	if(code != null) {
    		switch(code) {
    		case NYD_CODE:
    			value = NYD_VALUE;
    			break;
    		case WLYD_CODE:
    			value = WLYD_VALUE;
            	break;
    		case JSYD_CODE:
    			value = JSYD_VALUE;
    			break;
    		default:
    			break;
    		}
    	}
    	return value;
    }
}
