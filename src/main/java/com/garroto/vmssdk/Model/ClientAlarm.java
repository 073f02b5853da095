package com.garroto.vmssdk.Model;

/**
 * 客户端报警: the alarm a client triggers; filled by the caller and read by the native side.
 */
public class ClientAlarm {
}
