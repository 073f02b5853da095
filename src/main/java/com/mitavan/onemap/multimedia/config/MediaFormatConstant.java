/*
 * File-name extension constants for saved media: photos default to .jpg with a .webp alternative,
 * audio uses .acc and video uses .mp4.
 */
package com.mitavan.onemap.multimedia.config;

/**
 * 默认的媒体格式
 */

public class MediaFormatConstant {

    /**
     * 默认照片格式 jpeg
     */
    public static final String DEFAULT_PHOTO_FORMAT = ".jpg";
    private static final String JPEG_PHOTO_FORMAT = ".jpg";
    public static final String WEBP_PHOTO_FORMAT = ".webp";


    /**
     * 默认音频格式
     */
    public static final String AUDIO_ACC_FORMAT = ".acc";

    /**
     * 默认视频格式
     */
    public static final String VIDEO_MP4_FORMAT = ".mp4";
}
