/*
 * Intent-extra keys, state codes and size limits for photo and video capture, plus one shared
 * temp-file path for video recording. HD photo limits of 4000x3000 give 12,000,000 pixels, twice
 * the 6,000,000-pixel MIN_PIC_PIXEL floor. SD limits of 1920x1080 give 2,073,600 pixels. Short
 * videos are 480x320 at 15 frames per second. The temp video file stays null until init runs.
 */
package com.mitavan.onemap.multimedia.config;

import android.content.Context;

import java.io.File;

public class MultiMediaConfig {
    public static final String TB_YWLX = "TB_YWLX";

    public static final String TB_BSM = "TB_BSM";


    /**
     * 照片最小界限
     */
    public static final int MIN_PIC_PIXEL = 6000000;

    /**
     * The map-request states are stored in JsMapApi.locationRequestState. FiveParamsManager skips
     * updates while the state is MAP_DOING, and FiveParamsView sets MAP_DOING_SUCCESS when a map
     * result arrives.
     */
    public static final int MAP_DOING_DEFAULT = 0;
    public static final int MAP_DOING = 1;
    public static final int MAP_DOING_SUCCESS = 2;
    /**
     * These photo states use the same values 0, 1 and 2, and FiveParamsManager.takePhotoStatus
     * starts at 0, the default state.
     */
    public static final int TAKE_PHOTO_DEFAULT = 0;
    public static final int TAKE_PHOTO = 1;
    public static final int TAKE_PHOTO_SUCCESS = 2;

    public static final String IS_HAWKEYE_SHOW = "IS_HAWKEYE_SHOW";


    public static final String IS_PIC_AND_VIDEO = "IS_PIC_AND_VIDEO";
    public static final String KINGO_BUNDLE = "LAND_BUNDLE";

    /**
     * These two keys differ in case, so extras stored under one key are not found under the other.
     */
    public static final String DEVICEID = "DEVICEID";
    public static final String DEVICEID2 = "DeviceID";

    public static final String IS_TAKE_PICTURE = "IS_TAKE_PICTURE";
    public static final String PHOTOINFO = "PHOTOINFO";
    public static final String YX_PATH = "YX_PATH";
    public static final String SUBTYPE = "SUBTYPE";
    public static final String FJ_SUBTYPE = "FJ_SUBTYPE";

    /**
     * UUID
     */
    public static final String TAKE_PHOTO_UUID = "UUID";
    /**
     * 最多照片数量
     */
    public static final String PIC_FJ_MAX = "PIC_FJ_MAX";
    /**
     * 已经拍摄照片数量
     */
    public static final String PIC_FJ_CURRENT = "FJ_LIMIT_QUANTITY";
    /**
     * 已经拍摄视频数量
     */
    public static final String VIDEO_FJ_CURRENT = "FJ_CURRENT_QUANTITY";
    /**
     * 最多视频数量
     */
    public static final String VIDEO_FJ_MAX = "VIDEO_FJ_MAX";

    /**
     * 存放照片路径的目录
     */
    public static final String PHOTO_PATH = "PHOTO_PATH";
    public static final String PHOTO_DIR = "PHOTO_DIR";
    public static final String SHAPE_PATH = "SHAPE_PATH";

    public static final String PHOTO_EXIF = "PHOTO_EXIF";
    public static final String SHAPE = "SHAPE";

    /**
     * 录制视频的临时文件
     */
    public static File sTempRecordVideoFile=null;

    public static final String LON = "LON";
    public static final String LAT = "LAT";
    /**
     * 用户名
     */
    public static final String USERNAME = "USERNAME";
    public static final String CHECKCODE = "CHECKCODE";

    /**
     * 短视频相关参数
     */
    //视频宽度
    public static final int VIDEO_WIDTH = 480;
    //视频高度
    public static final int VIDEO_HEIGHT = 320;
    //视频帧率
    public static final int VIDEO_FRAME = 15;

    /**
     * 照片相关参数(高清照片)
     */
    //照片最大高度
    public static final int HD_MAX_PIC_HEIGHT = 3000;
    //照片最大宽度
    public static final int HD_MAX_PIC_WIDTH = 4000;

    /**
     * 照片相关参数(标清照片)
     */
    //照片最大高度
    public static final int SD_MAX_PIC_HEIGHT = 1080;
    //照片最大宽度
    public static final int SD_MAX_PIC_WIDTH = 1920;

    /**
     * Call this before reading sTempRecordVideoFile. It builds only the path,
     * cacheDir/tempRecordVideo.mp4, and does not create the file. Calling it again gives a new
     * File object for the same path.
     */
    public static void init(Context context){
        sTempRecordVideoFile=new File(context.getCacheDir()+ File.separator+"tempRecordVideo.mp4");
    }
}
