/*
 * Holds role ID strings and maps a few display names to their IDs.
 */
package com.garralin.cloudquery_leader.app;

public class RoleIdDef
{
    public static final String ROLE_TIANG="10032";//田管
    public static final String ROLE_TIANC="10031";//田长
    //管理员
    public static final String ROLE_ADMIN="10022";

    //联络员
    public static final String ROLE_LIANLUOYUAN="10020";

    public static final String ROLE_PUBLIC = "10007";  //公众角色ID
    public static final String ROLE_NATION = "10012";//国家级管理员ID
    public static final String ROLE_CITY = "10018"; //市级角色ID
    public static final String ROLE_COUNTY = "10019";
    public static final String ROLE_PROVINCE = "10003";//省级管理员ID

    /**
     * Only 联络员, 田长 and 田管员 map to an ID, e.g. 田长 gives "10031". Any other name gives an empty
     * string, and a null name throws NullPointerException from the String switch.
     */
    public static String getRoleIdFromName(String name)
    {
        String tag = "";
        switch (name)
        {
            case "联络员":
                tag = ROLE_LIANLUOYUAN;
                break;
            case "田长":
                tag = ROLE_TIANC;
                break;
            case "田管员":
                tag = ROLE_TIANG;
                break;
            default:
                tag = "";
                break;
        }
        return tag;
    }
}
