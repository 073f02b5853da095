/*
 * Reads the same four role ids as DczfLevelDef but gives sequential ranks, 1 for nation through 4
 * for county. Here a smaller number means a higher rank, not a bit value.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class LzgdLevelDef {
    public static final int LEVEL_NATION = 0x01;
    public static final int LEVEL_PROVINCE = 0x02;
    public static final int LEVEL_CITY = 0x03;
    public static final int LEVEL_COUNTY = 0x04;

    public static int getFromRoleId(String roleId) {
        if (roleId == null) {
            return 0;
        }
        // A null or unknown role id gives 0, which is outside the 1 to 4 range.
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
        // The highest rank is tested first, so a string containing "10018" and "10003" yields
        // LEVEL_PROVINCE (2).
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
