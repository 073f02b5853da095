package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.Channel;

import java.util.List;

public interface OnSearchChannelListener {
    /**
     * Receives a page of a channel search: the channels, how many came back and how many match.
     */
    void onChannelFinish(int code, List<Channel> list, int offset, int length);
}
