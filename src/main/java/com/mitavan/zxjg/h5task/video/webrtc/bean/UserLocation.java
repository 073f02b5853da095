/*
 * Location payload with no fields, so Gson ignores every key in the Data it decodes.
 */
package com.mitavan.zxjg.h5task.video.webrtc.bean;

public class UserLocation extends BaseData {
}
