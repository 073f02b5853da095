/*
 * Maps the three hsjg results between stored string codes and their Chinese display labels, in
 * both directions.
 */
package com.garralin.cloudquery_gansu.dailytask.bean;

public class DczfHsjgDef {
    public static final String WHS_CODE = "";
    public static final String YWT_CODE = "3";
    public static final String WWT_CODE = "4";
    
    public static final String WHS_VALUE = "未核实";
    public static final String YWT_VALUE = "有问题";
    public static final String WWT_VALUE = "无问题";
    
    /**
     * Exact match on the label; null or an unlisted label gives null, and the unverified label
     * maps to WHS_CODE.
     */
    public static String getHsjgCode(String value) {
    	String code = null;
    	if(value != null) {
    		switch(value) {
    			case WHS_VALUE:
    				code = WHS_CODE;
    			break;
    			case YWT_VALUE:
    				code = YWT_CODE;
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
     * Unlike getHsjgCode, this falls back to WHS_VALUE for null or an unknown code, so a non-null
     * label is always returned.
     */
    public static String getHsjgValue(String code) {
    	String value = WHS_VALUE;
    	if(code == null) {
    		return value;
    	}
    	switch(code) {
    	case WHS_CODE:
    		value = WHS_VALUE;
    		break;
    	case YWT_CODE:
    		value = YWT_VALUE;
        	break;
    	case WWT_CODE:
    		value = WWT_VALUE;
    		break;
    	default:
    		break;
    	}
    	return value;
    }
}
