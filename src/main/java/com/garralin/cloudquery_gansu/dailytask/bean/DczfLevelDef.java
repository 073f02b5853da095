/*
 * Derives a numeric level from role ids; each level is a distinct power of two.
 */
package com.garralin.cloudquery_gansu.dailytask.bean;

public class DczfLevelDef {
    public static final int LEVEL_COUNTY = 1;
    public static final int LEVEL_CITY = 2;
    public static final int LEVEL_PROVINCE = 4;
    public static final int LEVEL_DCJ = 8;  //调查局
    public static final int LEVEL_NATION = 16;
    
    /**
     * Exact match on one role id; null or an unknown id gives 0, and LEVEL_DCJ is never returned.
     */
    public static int getFromRoleId(String id) {
    	int level = 0;
    	if(id != null) {
    		switch(id) {
    		case "10019":
    			level = LEVEL_COUNTY;
    			break;
    		case "10018":
    			level = LEVEL_CITY;
    			break;
    		case "10003":
    			level = LEVEL_PROVINCE;
    			break;
    		case "10012":
    			level = LEVEL_NATION;
    			break;
    		}
    	}
    	return level;
    }
    
    /**
     * Substring search in a combined string, checked from the highest level down, so "10019,10003"
     * gives LEVEL_PROVINCE. A longer id that contains one of these digit runs also matches.
     */
    public static int getFromRoleIds(String ids) {
    	int level = 0;
    	if(ids != null) {
    		if(ids.contains("10012")) {
    			level = LEVEL_NATION;
    		}else if(ids.contains("10003")) {
    			level = LEVEL_PROVINCE;
    		}else if(ids.contains("10018")) {
    			level = LEVEL_CITY;
    		}else if(ids.contains("10019")) {
    			level = LEVEL_COUNTY;
    		}
    	}
    	return level;
    }
}
