package com.garroto.vmssdk.Model;

import java.io.Serializable;

/**
 * 平台通知: one notification the native side fills when polled; rebroadcast as "notify_body".
 */
public class ICNotify implements Serializable {
}
