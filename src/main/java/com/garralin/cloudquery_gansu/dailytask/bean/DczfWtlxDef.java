/*
 * Converts the wtlx category between codes "1" to "4" and the labels for classes one to four.
 */
package com.garralin.cloudquery_gansu.dailytask.bean;

public class DczfWtlxDef {
    public static final String ONE_CODE = "1";
    public static final String TWO_CODE = "2";
    public static final String THREE_CODE = "3";
    public static final String FOUR_CODE = "4";
    
    public static final String ONE_VALUE = "一类";
    public static final String TWO_VALUE = "二类";
    public static final String THREE_VALUE = "三类";
    public static final String FOUR_VALUE = "四类";
    
    /**
     * Null or any label outside the four listed gives null.
     */
    public static String getWtlxCode(String value) {
    	String code = null;
    	if(value != null) {
    		switch(value) {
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
    			default:
    			break;
    		}
    	}
    	return code;
    }
    
    /**
     * Reverse of getWtlxCode; null or unknown codes give null, so a round trip keeps only the four
     * known values.
     */
    public static String getWtlxValue(String code) {
    	String value = null;
    	if(code != null) {
    		switch(code) {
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
    		default:
    			break;
    		}
    	}
    	return value;
    }
}
