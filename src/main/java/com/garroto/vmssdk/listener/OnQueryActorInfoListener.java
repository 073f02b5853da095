/*
 * Callback with a result code and the ActorInfo returned by the query.
 */
package com.garroto.vmssdk.listener;

import com.garroto.vmssdk.Model.ActorInfo;

public interface OnQueryActorInfoListener {
    void onActorFinish(int result, ActorInfo actorInfo);
}
