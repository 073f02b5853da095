/*
 * Turns role ids into an int user level, either from a single id or by picking the highest-ranked
 * id found in a combined string. Each level constant is a distinct power of two: 0x01, 0x02, 0x04,
 * 0x08 and 0x10.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class DczfLevelDef {
    public static final int LEVEL_PROVINCE = 0x04;
    public static final int LEVEL_CITY = 0x02;
    public static final int LEVEL_COUNTY = 0x01;
    public static final int LEVEL_NATION = 0x10;
    public static final int LEVEL_DCJ = 0x08;

    public static int getFromRoleId(String roleId) {
        if (roleId == null) {
            return 0;
        }
        // A null id or an id outside the four cases returns 0, which equals none of the level
        // constants.
        int level = 0;
        switch (roleId) {
            case "10019"://县（市）级调查员
                level = LEVEL_COUNTY;
                break;
            case "10018"://市（州）级调查员
                level = LEVEL_CITY;
                break;
            case "10003"://省（自治区）级调查员
                level = LEVEL_PROVINCE;
                break;
            case "10012"://国家级调查员
                level = LEVEL_NATION;
                break;
        }
        return level;
    }

    public static int getFromRoleIds(String roleIds) {
        if (roleIds == null) {
            return 0;
        }
        // Checks run from the highest rank down, so a string holding both "10019" and "10012"
        // yields LEVEL_NATION (0x10). The contains calls ignore separators and position.
        int level = 0;
        //按最大权限作为等级
        if (roleIds.contains("10012")) {
            level = LEVEL_NATION;
        } else if (roleIds.contains("10003")) {
            level = LEVEL_PROVINCE;
        } else if (roleIds.contains("10018")) {
            level = LEVEL_CITY;
        } else if (roleIds.contains("10019")) {
            level = LEVEL_COUNTY;
        }
        return level;
    }
}
