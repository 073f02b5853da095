/*
 * Maps each group kind to the f_groupcode string stored in tbtsk_group: LIST 100, FILTER 101,
 * SEARCH 102, TAB 202.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.dao;

public enum GroupCode {

    LIST,FILTER,SEARCH,TAB;

    public static String getCode(GroupCode groupCode){
        switch (groupCode){
            case LIST:     return "100";
            case FILTER:   return "101";
            case SEARCH:   return "102";
            case TAB:      return "202";
            default:       return null;
        }
    }

}
