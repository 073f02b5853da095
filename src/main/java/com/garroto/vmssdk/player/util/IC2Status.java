package com.garroto.vmssdk.player.util;

/**
 * State of a stream thread: not started yet, or closed.
 */
public enum IC2Status {
    UnInit, Close
}
