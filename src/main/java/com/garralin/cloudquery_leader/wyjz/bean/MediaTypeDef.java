package com.garralin.cloudquery_leader.wyjz.bean;

/**
 * Media type codes of a mission's media (MissionMedia.type): photos, scanned documents, videos.
 */
public class MediaTypeDef {
    public static final int MEDIA_PHOTO = 1;
    public static final int MEDIA_SCAN = 2;
    public static final int MEDIA_VIDEO = 3;

    /**
     * Returns "" for codes outside 1 to 3, like PhotoTypeDef.photoTypeCodeToStr.
     */
    public static final String mediaTypeCodeToStr(int code) {
        switch (code) {
            case MEDIA_PHOTO:
                return "照片";
            case MEDIA_SCAN:
                return "扫描件";
            case MEDIA_VIDEO:
                return "视频";
            default:
                return "";
        }
    }
}
