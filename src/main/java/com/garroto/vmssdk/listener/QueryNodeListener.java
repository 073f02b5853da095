/*
 * Callback with a result code, the Session and the Node returned.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.Node;
import com.garroto.vmssdk.Model.Session;

public interface QueryNodeListener {
    void onNodeFinish(int ret, Session session, Node node);
}
