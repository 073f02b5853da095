/*
 * Holds the action string used for share-related broadcasts.
 */
package com.garralin.cloudquery_leader.workmate.bean;

public class Constant {
    public final static String BROADCAST_SHARE_OPER = "share.oper";
}
