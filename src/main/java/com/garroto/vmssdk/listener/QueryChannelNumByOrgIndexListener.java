package com.garroto.vmssdk.listener;

public interface QueryChannelNumByOrgIndexListener {
    /**
     * Receives the counts array the query filled (online, total).
     */
    int[] onlineAndTotalCount(int responseCode, int[] status);
}
