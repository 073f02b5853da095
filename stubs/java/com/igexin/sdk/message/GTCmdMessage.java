// Stand-in for the Getui push SDK (see PushManager): the answer to a command (action 10009 tags,
// 10010 bind alias, 10011 unbind alias).
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
