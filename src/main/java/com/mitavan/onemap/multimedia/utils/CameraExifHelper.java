package com.mitavan.onemap.multimedia.utils;

import android.media.ExifInterface;

import com.mitavan.zxjg.common.business.data.FiveParams;
import com.orhanobut.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * The EXIF record of an evidence file: where, when, which way and by whom it was taken, with the
 * device's certificate code (ZSDM). The record is kept as JSON with the field names the UAV app
 * uses for its own files (Longitude, Latitude, PSGD height, PSJD heading, PSFYJ pitch, PSHGJ roll,
 * PSSJ time); photos also carry it in their EXIF tags.
 */
public class CameraExifHelper {
    private static final CameraExifHelper INSTANCE = new CameraExifHelper();

    private String certificateCodeTemp = "";

    public static CameraExifHelper getInstance() {
        return INSTANCE;
    }

    /** The certificate code that the next record carries. */
    public CameraExifHelper setCertificateCodeTemp(String certificateCode) {
        this.certificateCodeTemp = certificateCode == null ? "" : certificateCode;
        return this;
    }

    public String getExifString(FiveParams params, String userName, int width, int height, boolean isPhoto) {
        JSONObject json = new JSONObject();
        try {
            json.put("Longitude", params.getLon());
            json.put("Latitude", params.getLat());
            json.put("PSGD", params.getHeight());
            json.put("PSJD", params.getAzimuth());
            json.put("PSFYJ", params.getPitch());
            json.put("PSHGJ", params.getRoll());
            json.put("PSSJ", params.getDatetime());
            json.put("UserName", userName);
            json.put("Width", width);
            json.put("Height", height);
            json.put("Type", isPhoto ? "IMAGE" : "VIDEO");
            json.put("ZSDM", certificateCodeTemp);
        } catch (JSONException e) {
            Logger.t("CameraExifHelper").e(e.toString());
        }
        return json.toString();
    }

    /**
     * Writes the record into the photo's EXIF tags (position, time, author, size, and the whole
     * record as the user comment) and returns it. A file whose tags cannot be written keeps its
     * bytes; the record is returned all the same.
     */
    public String writeExif(File file, FiveParams params, String userName, int width, int height) {
        String record = getExifString(params, userName, width, height, true);
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRationalDms(params.getLat()));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, params.getLat() >= 0 ? "N" : "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRationalDms(params.getLon()));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, params.getLon() >= 0 ? "E" : "W");
            String datetime = params.getDatetime();
            if (datetime != null) {
                // EXIF writes dates as yyyy:MM:dd HH:mm:ss
                exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, datetime.replace('-', ':'));
            }
            exif.setAttribute(ExifInterface.TAG_ARTIST, userName);
            exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
            exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, record);
            exif.saveAttributes();
        } catch (IOException e) {
            Logger.t("CameraExifHelper").e(e.toString());
        }
        return record;
    }

    /** Degrees as EXIF's degrees/minutes/seconds rationals, e.g. 116.5 gives "116/1,30/1,0/1000". */
    private static String toRationalDms(double degrees) {
        double abs = Math.abs(degrees);
        int d = (int) abs;
        double minutes = (abs - d) * 60;
        int m = (int) minutes;
        long milliSeconds = Math.round((minutes - m) * 60 * 1000);
        return d + "/1," + m + "/1," + milliSeconds + "/1000";
    }

    /**
     * The record of a file the UAV app made: its own fields, with the user and the certificate code.
     */
    public String getExifStringByUav(JSONObject uavInfo, String userName) throws JSONException {
        JSONObject json = new JSONObject();
        Iterator<String> keys = uavInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            json.put(key, uavInfo.get(key));
        }
        json.put("UserName", userName);
        json.put("ZSDM", certificateCodeTemp);
        return json.toString();
    }
}
