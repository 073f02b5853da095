/*
 * Media carries the metadata of one media item (photo, video, drone capture, 3D package or
 * document). getInfoFromCursor fills it from a database row. Its state is written back out as
 * org.json payloads with hand-picked keys, or whole through fastjson into the photo's EXIF
 * UserComment by writeIntoExif. A check code is a comma-joined string of the SM3 file hash,
 * capture time, position, rounded attitude angles, the user name and a certificate code; it is
 * hashed with SM3 and signed with SM2. Type predicates read both type and deviceSource, so both
 * must be set before asking them. calAndSetCheckCode needs hash_sm3, time, lon, lat and the angle
 * strings filled first.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;

import app.crypto.Sm2Signature;

import app.hash.Sm3Util;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;
import org.json.JSONException;
import org.json.JSONObject;

import app.base64.SignatureUtil;

/**
 * 媒体的bean
 */
public class Media implements Serializable  {

    public static final int F_TYPE_TYPE_DEFAULT = 0;
    public static final int F_TYPE_TYPE_FW = 201;
    public static final int F_TYPE_TYPE_ZDFT = 202;
    public static final int F_TYPE_TYPE_FWFT = 203;
    public static final int F_TYPE_TYPE_ZS = 204;
    public static final int F_TYPE_TYPE_SFZ = 205;
    public static final int F_TYPE_TYPE_ZZQ = 101;
    public static final int F_TYPE_TYPE_ZZH = 102;


    /**
     * Values for deviceSource. The type predicates compare only against SOURCE_PLANE, so any other
     * value, not just 0, is handled as a phone capture.
     */
    public static final int SOURCE_PHONE = 0;//手机
    public static final int SOURCE_PLANE = 1;//无人机


    public static final int VERIRY_SUCCESS = 1; //核验成功
    public static final int VERIRY_FAIL = 2;


    /**
     * TYPE_* values go in type. The predicates consult only PHOTO, VIDEO, 2DFLY, PLANE_VEDIO and
     * 3DTITLE, and getShareJsonString adds lens fields for PHOTO alone.
     */
    public static final int TYPE_SIGN_PHOTO = 13; //不是拍摄的类型，而是指签字图片
    //拍照，视频统一
    public static final int TYPE_PHOTO = 1;
    /**
     * VIDEO also makes the deprecated calCheckCode add videorecord to its signed JSON.
     */
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_3DTITLE = 4;//3D包
    /**
     * Counts as a plane video only when deviceSource is not SOURCE_PLANE; a plane-sourced item
     * uses TYPE_VIDEO instead.
     */
    public static final int TYPE_PLANE_VEDIO = 7;//无人机视频

    public static final int TYPE_SCREENSHOT = 6; //截屏
    public static final int TYPE_PDF = 8;
    public static final int TYPE_TXT = 9;
    public static final int TYPE_WORD = 10;
    public static final int TYPE_EXCEL = 11;
    public static final int TYPE_PPT = 12;


    /**
     * Counts as a plane photo only when deviceSource is not SOURCE_PLANE; a plane-sourced item
     * uses TYPE_PHOTO instead.
     */
    public static final int TYPE_2DFLY = 5;


    //-------------摄影图库/我的资源------------
    public static final int VIEW_TYPE_YJ = 1;
    public static final int VIEW_TYPE_JJ = 2;
    public static final int VIEW_TYPE_TZ = 3;
    //-------------------------------------

    @JSONField(serialize = false)
    private boolean isSelected;

    /**
     * Fields and getters marked serialize=false are left out of the fastjson string that
     * writeIntoExif stores in UserComment. The org.json builders below choose their keys by hand
     * and ignore this annotation.
     */
    @JSONField(serialize = false)
    private boolean isStart;//是否是起飞位置

    /**
     * Together with isCloud this makes needCloudTag true, which blocks canDel and excludes the
     * item from isLocalPlanePhoto and isLocalPlaneVideo.
     */
    @JSONField(serialize = false)
    private boolean isApplied = false; //是否有申请

    /**
     * Read from f_typetype and written under the key typetype in the operation and share JSON.
     */
    private int typeType;

    /**
     * The signs choose the EXIF reference letters in writeIntoExif. Exactly 0 counts as W or S
     * because only values above 0 give E or N.
     */
    private double lon;
    private double lat;

    /**
     * Angles are kept as strings and parsed with StringUtil.getFloat (default 0) each time they
     * are rounded for the check code, JSON or EXIF.
     */
    private String azimuth = "";
    private String psfyj = "";
    private String roll = "";

    /**
     * Stored as given. File access in this class reads it through getLocalPath(), while toString
     * prints the raw field.
     */
    @JSONField(serialize = false)
    private String localPath = "";
    /**
     * If this is empty when writeIntoExif runs, it may be filled from signUrl there, and the
     * UserComment JSON then carries that value.
     */
    private String zsdm;
    private String pitch = "";
    private double yuntai;
    private double altitude;
    private String modify_info;//修改信息
    @JSONField(serialize = false)
    private String shape = "";

    /**
     * Included in the deprecated check-code JSON only when type is TYPE_VIDEO.
     */
    private String videorecord = "";
    /**
     * setVideoLonLat copies the first point of a VideoLocation into lon and lat without storing it
     * here.
     */
    private VideoLocation videoLocation;

    /**
     * May be a relative object key or a full URL. setFullServerPath(oss) turns a key into an http
     * URL, and getServerPathWithoutKey drops any query part.
     */
    private String serverpath = "";


    /**
     * fastjson writes this field under the name tbId, while the org.json builders use galleryid or
     * f_galleryid.
     */
    @JSONField(name = "tbId")
    private String galleryOrDailyTaskId = "";//摄影图库Id/小班Id/项目名称id

    @JSONField(serialize = false)
    private String fileId = "";
    @JSONField(serialize = false)
    private String downloadUrl = "";

    private boolean isMark;

    /**
     * Marks the item as held in the cloud. With isApplied it feeds needCloudTag.
     */
    @JSONField(serialize = false)
    private boolean isCloud = false;

    private int timeLength;
    private double mediaSize;

    /**
     * isSelf matches the logged-in name against this or against psry.
     */
    private String rname = "";//上传人

    //文件hash相关
    private String hash;
    /**
     * The first element of the check-code source string; a null value is appended by StringBuilder
     * as the text null.
     */
    private String hash_sm3;//sm3

    /**
     * Interpreted together with deviceSource. The same number can mean a phone or a plane item, as
     * the predicates below show.
     */
    private int type;
    private int viewType;
    /**
     * Held as a string of epoch milliseconds. calCheckCode and printA parse it with
     * StringUtil.getLong into a Date.
     */
    private String time = "";

    private double focusLength;
    /**
     * Whole millimetres. getInfoFromCursor reads the column as a double and truncates it, so 35.9
     * becomes 35.
     */
    private int focusLength_35mm;
    private int dimWidth;
    private int dimHeight;

    private String signFieldName;

    private String coverRange = "";//影像覆盖范围

    //-----------------3D模型专用-------------------
    @JSONField(serialize = false)
    private String _3DdownLoadUrl;
    @JSONField(serialize = false)
    private double _3DtotalSize;//3d模型总大小
    @JSONField(serialize = false)
    private String _3dUnzipPath;//3d解压后的名字
    @JSONField(serialize = false)
    private int _3DdataLoadState;//3D模型的数据加载状态
    @JSONField(serialize = false)
    private int _3DzipState;  //3D压缩包下载解压状态
    @JSONField(serialize = false)
    private double _3DdownSize;//3D模型已下载大小
    public static final int _3DSTATE_PASUE = 91;
    public static final int _3DSTATE_DOWNLOAD_ERROR = 92;
    public static final int _3DSTATE_UNZIPERROR = 93;
    public static final int _3DSTATE_UNZIPED = 94;
    public static final int _3DSTATE_UNZIPING = 95;
    public static final int _3DSTATE_UNZIP = 96;
    public static final int _3DSTATE_DODOWN = 97;
    public static final int _3DSTATE_DOWNLOING = 98;
    public static final int _3DSTATE_NODOWN = 99;

    //--------------------------------------------

    @JSONField(serialize = false)
    private String flyViewUrl = "";
    @JSONField(serialize = false)
    private String flyViewUrlSign = "";
    @JSONField(serialize = false)
    private String flyFormat = "";
    @JSONField(serialize = false)
    private boolean isFlyNeedProgrees;

    //上传相关
    private String writeUrl = "";
    private String readUrl = "";
    private String header = "";


    //设备来源,0 手机 1 无人机
    private int deviceSource = SOURCE_PHONE;
    private double am;
    private double an;

    //无人机起飞点信息
    private double takeOffRelHeight;
    private double takeOffAltitude;
    private double takeOffLon;
    private double takeOffLat;

    /**
     * Written as f_username or username in JSON. The share string omits it when it is empty.
     */
    private String psry = "";//拍摄人员
    private String xdgd = "";
    
    /**
     * Excluded from the fastjson output, but getOperJsonString and getShareJsonString put it
     * explicitly as f_jym and jym.
     */
    @JSONField(serialize =  false)
    private String checkCode = "";//房屋拍摄核验码

    private String qkldm = "";

    /**
     * The fourth MakerNote element in writeIntoExif, with at most 2 decimals; also sent as jdgd
     * through format2.
     */
    private double jdgd;

    private StringBuilder sb = new StringBuilder();

    private String psxzqdm = "";

    public Media() {

    }

    private boolean genJymInC = false;//jym是否在c++计算


    /**
     * 计算校验码并设置
     *
     * @param context
     */
    public void calAndSetCheckCode(Context context) {
        // Overwrites checkCode even when signing fails, in which case it becomes null. Call it
        // after hash_sm3, time, lon, lat and the angle strings are set, since all of them go into
        // the signed source.
        checkCode = calCheckCode(context);
    }

    /**
     * Builds the comma-joined source and signs it. Example: lon 116.0, lat 39.12345678 and psfyj
     * "-12.5" give the parts 116, 39.1234568 and -13, because the formatters round half-up away
     * from zero and strip trailing zeros.
     */
    private String calCheckCode(Context context) {
        // This local shadows the zsdm field, so the certificate element of the source is this
        // literal and not the value read from f_zsdm.
        String zsdm = "YOUR_CERT_CODE";
        // SimpleDateFormat uses the device's default time zone, so the same timestamp yields a
        // different source string, and thus a different code, on devices set to other zones.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // An empty stored name leaves an empty element between two commas instead of failing.
        String person = (String) SharedPrefrencesUtil.getData(context, "user", "rname", "");

        //sm3,时间,经度，纬度，飞行高度，航向角，横滚角，巡查人员，证书
        StringBuilder sb = new StringBuilder();
        sb.append(hash_sm3).append(",");
        sb.append(format.format(new Date(StringUtil.getLong(time)))).append(",");
        // format7Str keeps up to 7 decimals: 116.39123456 becomes 116.3912346, and 116.0 becomes
        // 116.
        sb.append(format7Str(lon)).append(",");
        sb.append(format7Str(lat)).append(",");
        // Angles become whole numbers rounded half-up away from zero: 12.5 gives 13 and -12.5
        // gives -13. Unparsable text gives 0.
        sb.append(format0Str(StringUtil.getFloat(psfyj, 0))).append(",");
        sb.append(format0Str(StringUtil.getFloat(azimuth, 0))).append(",");
        sb.append(format0Str(StringUtil.getFloat(roll, 0))).append(",");
        sb.append(person).append(",");
        sb.append(zsdm);

        Log.d("jymtest", "calCheckCode id: " + id + ",  source: " + sb);
        // The application context is passed on; the signing overload returns null on any failure.
        return calCheckCode(context.getApplicationContext(), sb.toString(),0);

    }


    public double getAm() {
        return am;
    }

    public void setAm(double am) {
        this.am = am;
    }

    public double getAn() {
        return an;
    }

    public void setAn(double an) {
        this.an = an;
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    /**
     * A blank stored user name never matches, even when rname or psry on the item is also blank.
     */
    public boolean isSelf(Context context) {
        String rname = (String) SharedPrefrencesUtil.getData(context, "user", "rname", "");
        if (TextUtils.isEmpty(rname)) return false;
        return rname.equals(getRname()) || rname.equals(getPsry());
    }

    /**
     * Items in the cloud or applied for can never be deleted here, whoever owns them.
     */
    public boolean canDel(Context context) {
        if (needCloudTag()) return false;
        return isSelf(context);
    }

    public boolean needCloudTag() {
        return isCloud || isApplied;
    }

    public void calAndSetShape() {
    }


    /**
     * Builds polygon WKT from map points, closing the ring by repeating the first point. An empty
     * list gives null. JTS rejects rings of 1 to 3 coordinates, so lists of one or two points
     * throw IllegalArgumentException; three points give a 4-coordinate ring.
     */
    private String getWkt(List<MapPos> list) {
        if (list.size() == 0) {
            return null;
        }
        GeometryFactory factory = new GeometryFactory();
        Coordinate[] coords = new Coordinate[list.size() + 1];
        for (int i = 0; i < list.size(); i++) {
            Coordinate coordinate = new Coordinate(list.get(i).getX(), list.get(i).getY());
            coords[i] = coordinate;
        }
        // A LinearRing must end on its first coordinate, so the extra slot reuses coords[0].
        coords[list.size()] = coords[0];
        LinearRing ring = factory.createLinearRing(coords);
        Geometry polygon = factory.createPolygon(ring, null);
        Log.i("shape", "-->" + polygon.toText());
        return polygon.toText();
    }


    /**
     * Rounds half-up to an integer through toFixed; intValue keeps only the low 32 bits if the
     * result is out of int range.
     */
    public static int format0(double num) {
        BigDecimal bigDecimal = BigDecimal.valueOf(num);

        return toFixed(bigDecimal, 0).intValue();
    }


    public static String format0Str(double num) {
        BigDecimal bigDecimal = BigDecimal.valueOf(num);
        return toFixed(bigDecimal, 0).toPlainString();
    }

    /**
     * BigDecimal.valueOf works from the double's decimal string, so 2.005 rounds to 2.01 rather
     * than suffering binary error; 3.14159 gives 3.14, and 2.5 stays 2.5.
     */
    public static double format2(double num) {
        BigDecimal bigDecimal = BigDecimal.valueOf(num);

        return toFixed(bigDecimal, 2).doubleValue();
    }

    public static String format2Str(double num) {
        BigDecimal bigDecimal = BigDecimal.valueOf(num);
        return toFixed(bigDecimal, 2).toPlainString();
    }

    /**
     * Same rounding as format7Str, but it returns a double and logs input and result on every
     * call.
     */
    public static double format7(double num) {
        BigDecimal bigDecimal = BigDecimal.valueOf(num);
        double result = toFixed(bigDecimal, 7).doubleValue();
        Log.d("jymtest","format7: "+num+", result: "+result);

        return result;
    }

    public static String format7Str(double num) {
        BigDecimal bigDecimal = BigDecimal.valueOf(num);
        return toFixed(bigDecimal, 7).toPlainString();
    }


    /**
     * 除去浮点数尾部的0
     *
     * @param num
     * @return
     */
    private static BigDecimal delEndZero(BigDecimal num) {
        // Drops one trailing zero per pass while a decimal point remains: 2.500 becomes 2.50 and
        // then 2.5, and 3.0 becomes 3. with scale 0, which prints as 3. Numbers without a point,
        // such as 100, are never touched.
        while (num.toPlainString().contains(".") && num.toPlainString().endsWith("0")) {
            String plainStr = num.toPlainString();
            String sub = plainStr.substring(0, plainStr.length() - 1);
            num = new BigDecimal(sub);
        }
        return num;
    }


    /**
     * @param num   num为原始的数字
     * @param count
     * @return
     * @desc toFixed (四舍五入，并去掉尾部的0)
     */
    public static BigDecimal toFixed(BigDecimal num, int count) {
        // Counts fraction digits in the plain string and rounds HALF_UP only when there are more
        // than count. Either way trailing zeros are removed. With count 2, 1.2345 becomes 1.23,
        // 1.20 becomes 1.2, -1.235 becomes -1.24, and integers are returned unchanged.
        String s = num.toPlainString();
        if (s.indexOf(".") != -1) {
            if (s.substring(s.indexOf(".") + 1).length() > count) {
                BigDecimal bigDecimal = num.setScale(count, BigDecimal.ROUND_HALF_UP);
                return delEndZero(bigDecimal);
            } else {
                return delEndZero(num);
            }
        }
        return num;
    }


    /**
     * 计算校验
     */
    @Deprecated
    public String calCheckCode(String privateKey) {

        // Older check-code path: it puts lon and lat with 6 decimals, azimuth with 2 decimals, the
        // raw time and, for videos, videorecord into a JSON object and passes it with the local
        // file path to SignatureUtil.buildVerifyCode. The code comes back through out; a false
        // result or any exception returns null.
        long s = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        StringBuffer out = new StringBuffer();
        StringBuffer errMsg = new StringBuffer();
        try {
            json.put("longitude", String.format("%.6f", lon));
            json.put("latitude", String.format("%.6f", lat));
            json.put("azimuth", String.format("%.2f", StringUtil.getDouble(azimuth, 0d)));
            json.put("datetime", time);
            if (type == TYPE_VIDEO)
                json.put("videorecord", videorecord);

            if (!SignatureUtil.buildVerifyCode(privateKey, getLocalPath(), json, out, errMsg)) {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        Log.i("haha", "calCheckCode: " + (System.currentTimeMillis() - s) + "\n" + out);
        return out.toString();
    }

    private String calCheckCode(Context context, String sm3source,int retry) {
        //开集sm3
        String crypted_raw_result = "";
        // The SM3 digest of the source string is itself a string, and its UTF-8 bytes, not decoded
        // bytes, are what gets signed.
        String sm3 = Sm3Util.hashString(sm3source);

        try {
            // The private key is parsed from a hex literal into raw bytes for Sm2Signature.
            byte[] privatekey = ByteUtils.fromHexString("YOUR_SM2_PRIVATE_KEY_HEX");
            // The signature is rendered as upper-case hex, and that string becomes checkCode.
            crypted_raw_result = Sm2Signature.sign(privatekey, sm3.getBytes(StandardCharsets.UTF_8)).toHexString().toUpperCase();
            Log.d("jymtest","calCheckCode result: "+crypted_raw_result);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("jymtest","calCheckCode error: "+e.getMessage());
            // Any signing exception is logged and turned into null instead of being thrown.
            crypted_raw_result = null;
        }

        return crypted_raw_result;
    }

    public boolean isPhonePhoto() {
        // Plane-sourced photos are never phone photos; for any other source only TYPE_PHOTO
        // matches.
        if (deviceSource == SOURCE_PLANE) return false;
        return type == TYPE_PHOTO;
    }

    public boolean isPlanePhoto() {
        // Example: deviceSource 1 with type 1 is a plane photo, while deviceSource 1 with type 5
        // is not, because TYPE_2DFLY counts only for non-plane sources.
        if (deviceSource == SOURCE_PLANE) {
            return type == TYPE_PHOTO;
        } else {
            return type == TYPE_2DFLY;
        }
    }

    public boolean isPhoneVideo() {
        // Mirrors isPhonePhoto for video: plane-sourced items are never phone videos.
        if (deviceSource == SOURCE_PLANE) return false;
        return type == TYPE_VIDEO;
    }

    public boolean isPlaneVideo() {
        // A plane-sourced TYPE_VIDEO and a phone-sourced TYPE_PLANE_VEDIO both count as plane
        // video.
        if (deviceSource == SOURCE_PLANE) {
            return type == TYPE_VIDEO;
        } else {
            return type == TYPE_PLANE_VEDIO;
        }
    }

    public boolean isVideo ( ){
        // True for TYPE_VIDEO from any source, and for TYPE_PLANE_VEDIO when deviceSource is not
        // SOURCE_PLANE.
        return isPlaneVideo () || isPhoneVideo ();
    }

    //是否是飞机类型
    public boolean isPlane() {
        // 3D packages count as plane items whatever their deviceSource.
        return isPlanePhoto() || isPlaneVideo() || type == TYPE_3DTITLE;
    }


    //是否是本地无人机照片
    public boolean isLocalPlanePhoto() {
        // Local here means neither in the cloud nor applied for, which is the inverse of
        // needCloudTag.
        return isPlanePhoto() && (!isCloud() && !isApplied());
    }

    //是否是本地无人机视频
    public boolean isLocalPlaneVideo() {
        return isPlaneVideo() && (!isCloud() && !isApplied());
    }

    //本地文件存在且大小大于0
    @JSONField(serialize = false)
    public boolean isLocalMediaValid() {
        // fastjson builds its output from public getters as well, so the annotation keeps this
        // file check out of the EXIF JSON. An empty path, a missing file, zero size or an
        // IOException while sizing all give false.
        if (!TextUtils.isEmpty(getLocalPath()) && new File(getLocalPath()).exists()) {
            long size;
            try {
                size = FileUtil.getFileSize(getLocalPath());
            } catch (IOException e) {
                e.printStackTrace();
                size = 0;
            }
            if (size > 0) return true;
        }
        return false;
    }

    /**
     * Reads the cursor's current row; the caller must position it. Each column is copied only if
     * the cursor has it, so missing columns leave the current or default values. A null or closed
     * cursor changes nothing. Integer flag columns count as true only when they equal 1.
     */
    public void getInfoFromCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return;
        if (cursor.getColumnIndex("f_id") != -1) {
            setId(cursor.getString(cursor.getColumnIndex("f_id")));
        }
        if (cursor.getColumnIndex("f_galleryid") != -1) {
            setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
        }
        if (cursor.getColumnIndex("f_type") != -1) {
            // type must be read before the take-off block at the end, because the plane predicates
            // used there depend on it.
            setType(cursor.getInt(cursor.getColumnIndex("f_type")));
        }
        if (cursor.getColumnIndex("f_time") != -1) {
            setTime(cursor.getString(cursor.getColumnIndex("f_time")));
        }
        if (cursor.getColumnIndex("f_localpath") != -1) {
            setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
        }
        if (cursor.getColumnIndex("f_lon") != -1) {
            setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
        }
        if (cursor.getColumnIndex("f_lat") != -1) {
            setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
        }
        if (cursor.getColumnIndex("f_azimuth") != -1) {
            setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
        }
        if (cursor.getColumnIndex("f_jdgd") != -1) {
            setJdgd(cursor.getDouble(cursor.getColumnIndex("f_jdgd")));
        }
        if (cursor.getColumnIndex("f_roll") != -1) {
            setRoll(cursor.getString(cursor.getColumnIndex("f_roll")));
        }
        if (cursor.getColumnIndex("f_altitude") != -1) {
            setAltitude(cursor.getDouble(cursor.getColumnIndex("f_altitude")));
        }
        if (cursor.getColumnIndex("f_yuntai") != -1) {
            setYuntai(cursor.getDouble(cursor.getColumnIndex("f_yuntai")));
        }
        if (cursor.getColumnIndex("f_jym") != -1) {
            // f_jym holds the stored check code; it is loaded as is, not recomputed.
            setCheckCode(cursor.getString(cursor.getColumnIndex("f_jym")));
        }
        if (cursor.getColumnIndex("f_pitch") != -1) {
            setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
        }
        if (cursor.getColumnIndex("f_shape") != -1) {
            setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
        }
        if (cursor.getColumnIndex("f_videorecord") != -1) {
            setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
        }
        if (cursor.getColumnIndex("f_serverpath") != -1) {
            setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
        }
        if (cursor.getColumnIndex("f_mediatimelength") != -1) {
            setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
        }
        if (cursor.getColumnIndex("f_mediasize") != -1) {
            setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
        }
        if (cursor.getColumnIndex("f_mark") != -1) {
            setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
        }
        if (cursor.getColumnIndex("f_typetype") != -1) {
            setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
        }
        if (cursor.getColumnIndex("f_isApply") != -1) {
            setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
        }
        if (cursor.getColumnIndex("f_isCloud") != -1) {
            setCloud(cursor.getInt(cursor.getColumnIndex("f_isCloud")) == 1);
        }
        if (cursor.getColumnIndex("f_fileid") != -1) {
            setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
        }
        if (cursor.getColumnIndex("f_downloadurl") != -1) {
            setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));
        }
        if (cursor.getColumnIndex("f_hash") != -1) {
            setHash(cursor.getString(cursor.getColumnIndex("f_hash")));
        }
        if (cursor.getColumnIndex("f_sm3") != -1) {
            setHash_sm3(cursor.getString(cursor.getColumnIndex("f_sm3")));
        }
        if (cursor.getColumnIndex("f_psfyj") != -1) {
            setPsfyj(cursor.getString(cursor.getColumnIndex("f_psfyj")));
        }
        if (cursor.getColumnIndex("f_am") != -1) {
            setAm(cursor.getDouble(cursor.getColumnIndex("f_am")));
        }
        if (cursor.getColumnIndex("f_an") != -1) {
            setAn(cursor.getDouble(cursor.getColumnIndex("f_an")));
        }
        if (cursor.getColumnIndex("f_dimwidth") != -1) {
            setDimWidth(cursor.getInt(cursor.getColumnIndex("f_dimwidth")));
        }
        if (cursor.getColumnIndex("f_dimheight") != -1) {
            setDimHeight(cursor.getInt(cursor.getColumnIndex("f_dimheight")));
        }
        if (cursor.getColumnIndex("f_focal") != -1) {
            setFocusLength(cursor.getDouble(cursor.getColumnIndex("f_focal")));
        }
        if (cursor.getColumnIndex("f_35mmfocal") != -1) {
            setFocusLength_35mm((int) cursor.getDouble(cursor.getColumnIndex("f_35mmfocal")));
        }
        if (cursor.getColumnIndex("f_viewtype") != -1) {
            setViewType(cursor.getInt(cursor.getColumnIndex("f_viewtype")));
        }
        if (cursor.getColumnIndex("f_device_source") != -1) {
            // deviceSource, like type, must be set before the take-off block below runs.
            setDeviceSource(cursor.getInt(cursor.getColumnIndex("f_device_source")));
        }
        if (cursor.getColumnIndex("f_fieldname") != -1) {
            setSignFieldName(cursor.getString(cursor.getColumnIndex("f_fieldname")));
        }
        if (cursor.getColumnIndex("f_zsdm") != -1) {
            setZsdm(cursor.getString(cursor.getColumnIndex("f_zsdm")));
        }
        if (cursor.getColumnIndex("f_cover_range") != -1) {
            setCoverRange(cursor.getString(cursor.getColumnIndex("f_cover_range")));
        }
        if (cursor.getColumnIndex("f_psry") >= 0) {
            setPsry(cursor.getString(cursor.getColumnIndex("f_psry")));
        }
        if (cursor.getColumnIndex("f_psgd") >= 0) {
            // The f_psgd column fills the xdgd field, and the JSON builders write it back as psgd
            // or f_psgd.
            setXdgd(cursor.getString(cursor.getColumnIndex("f_psgd")));
        }
        //无人机起飞点信息，依赖前面读取的type和deviceSource
        if (isPlanePhoto() || isPlaneVideo()) {
            if (cursor.getColumnIndex("f_takeofflon") != -1) {
                setTakeOffLon(cursor.getDouble(cursor.getColumnIndex("f_takeofflon")));
            }
            if (cursor.getColumnIndex("f_takeofflat") != -1) {
                setTakeOffLat(cursor.getDouble(cursor.getColumnIndex("f_takeofflat")));
            }
            if (cursor.getColumnIndex("f_takeoffrelheight") != -1) {
                setTakeOffRelHeight(cursor.getDouble(cursor.getColumnIndex("f_takeoffrelheight")));
            }
            if (cursor.getColumnIndex("f_takeoffaltitude") != -1) {
                setTakeOffAltitude(cursor.getDouble(cursor.getColumnIndex("f_takeoffaltitude")));
            }
        }
        if (cursor.getColumnIndex("f_modify_info") != -1) {
            setModify_info(cursor.getString(cursor.getColumnIndex("f_modify_info")));
        }
        if (cursor.getColumnIndex("f_psxzqdm") != -1) {
            setPsxzqdm(cursor.getString(cursor.getColumnIndex("f_psxzqdm")));
        }
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setSignFieldName(String signFieldName) {
        this.signFieldName = signFieldName;
    }

    public String getSignFieldName() {
        return signFieldName;
    }

    public String getFlyFormat() {
        return flyFormat;
    }

    public void setFlyFormat(String flyFormat) {
        this.flyFormat = flyFormat;
    }

    public boolean isFlyNeedProgrees() {
        return isFlyNeedProgrees;
    }

    public void setFlyNeedProgrees(boolean flyNeedProgrees) {
        isFlyNeedProgrees = flyNeedProgrees;
    }

    public String getFlyViewUrlSign() {
        return flyViewUrlSign;
    }

    public void setFlyViewUrlSign(String flyViewUrlSign) {
        this.flyViewUrlSign = flyViewUrlSign;
    }

    public String getFlyViewUrl() {
        return flyViewUrl;
    }

    public void setFlyViewUrl(String flyViewUrl) {
        this.flyViewUrl = flyViewUrl;
    }

    public double getFocusLength() {
        return focusLength;
    }

    public void setFocusLength(double focusLength) {
        this.focusLength = focusLength;
    }

    public int getFocusLength_35mm() {
        return focusLength_35mm;
    }

    public void setFocusLength_35mm(int focusLength_35mm) {
        this.focusLength_35mm = focusLength_35mm;
    }

    public int getDimWidth() {
        return dimWidth;
    }

    public void setDimWidth(int dimWidth) {
        this.dimWidth = dimWidth;
    }

    public int getDimHeight() {
        return dimHeight;
    }

    public void setDimHeight(int dimHeight) {
        this.dimHeight = dimHeight;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isCloud() {
        return isCloud;
    }

    public void setCloud(boolean cloud) {
        isCloud = cloud;
    }

    public int getTypeType() {
        return typeType;
    }

    public void setTypeType(int typeType) {
        this.typeType = typeType;
    }

    public boolean isMark() {
        return isMark;
    }

    public void setMark(boolean mark) {
        isMark = mark;
    }

    public String getZsdm() {
        return zsdm;
    }

    public void setZsdm(String zsdm) {
        this.zsdm = zsdm;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public double getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(double mediaSize) {
        this.mediaSize = mediaSize;
    }

    public String getRname() {
        return rname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getGalleryOrDailyTaskId() {
        return galleryOrDailyTaskId;
    }

    public void setGalleryOrDailyTaskId(String galleryOrDailyTaskId) {
        this.galleryOrDailyTaskId = galleryOrDailyTaskId;
    }

    public String getRoll() {
        return roll;
    }

    public void setRoll(String roll) {
        this.roll = roll;
    }

    public String getVideorecord() {
        return videorecord;
    }

    public void setVideorecord(String videorecord) {
        this.videorecord = videorecord;
    }

    public String getServerpath() {
        return serverpath;
    }

    /**
     * 获取去掉参数的url
     *
     * @return
     */
    public String getServerPathWithoutKey() {
        // Example: a/b.jpg?sig=1 becomes a/b.jpg. A null or empty path is returned as it is, and a
        // path without ? is returned unchanged.
        if (TextUtils.isEmpty(serverpath)) return serverpath;
        int index = serverpath.indexOf("?");
        if (index >= 0) return serverpath.substring(0, index);
        return serverpath;
    }

    public void setFullServerPath(PubDef.ApplyOss oss) {
        //已经是全路径，或者路径为空，则不设置
        if (TextUtils.isEmpty(getServerpath()) ||
                getServerpath().startsWith("http") ||
                oss == null ||
                TextUtils.isEmpty(oss.bucket) ||
                TextUtils.isEmpty(oss.endpoint)) return;
        serverpath = String.format(Locale.getDefault(), "http://%s.%s/%s", oss.bucket, oss.endpoint, getServerpath());

    }

    /**
     * Unlike setServerpath, an empty argument is ignored, so an existing path is never cleared
     * through this setter.
     */
    public void setFullServerPath(String serverpath) {
        //路径为空，则不设置
        if (TextUtils.isEmpty(serverpath)) return;
        this.serverpath = serverpath;
    }

    public void setServerpath(String serverpath) {
        this.serverpath = serverpath;
    }

    public VideoLocation getVideoLocation() {
        return videoLocation;
    }

    public void setVideoLocation(VideoLocation videoLocation) {
        this.videoLocation = videoLocation;
    }

    public void setVideoLonLat(VideoLocation videoLocation) {
        // Only the first point is used, with x as longitude and y as latitude. A null location or
        // an empty item list leaves lon and lat as they were.
        if (videoLocation != null && !CollectionUtil.isEmpty(videoLocation.itemsList)) {
            setLon(videoLocation.itemsList.get(0).x);
            setLat(videoLocation.itemsList.get(0).y);
        }
    }

    /**
     * Reads one numeric key from a UserComment that holds JSON, the form writeIntoExif writes. It
     * returns null when the EXIF object is null, the comment is empty, the key is absent, the JSON
     * is invalid, or the value is not a number.
     */
    private Double getUserCommentDouble(ExifInterface longp, String name) {
        if (longp == null) return null;
        String userComment = longp.getAttribute(ExifInterface.TAG_USER_COMMENT);
        if (TextUtils.isEmpty(userComment)) return null;
        try {
            JSONObject json = new JSONObject(userComment);
            if (!json.has(name)) return null;
            return json.getDouble(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same lookup as getUserCommentDouble but returns the value as a string; every failure case
     * gives null.
     */
    private String getUserCommentString(ExifInterface longp, String name) {
        if (longp == null) return null;
        String userComment = longp.getAttribute(ExifInterface.TAG_USER_COMMENT);
        if (TextUtils.isEmpty(userComment)) return null;
        try {
            JSONObject json = new JSONObject(userComment);
            if (!json.has(name)) return null;
            return json.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public String getPsfyj() {
        return psfyj;
    }

    public void setPsfyj(String psfyj) {
        this.psfyj = psfyj;
    }

    public String getPitch() {
        return pitch;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }

    public double getYuntai() {
        return yuntai;
    }

    public void setYuntai(double yuntai) {
        this.yuntai = yuntai;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(String azimuth) {
        this.azimuth = azimuth;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }


    public String getHash_sm3() {
        return hash_sm3;
    }

    public void setHash_sm3(String hash_sm3) {
        this.hash_sm3 = hash_sm3;
    }

    public String getWriteUrl() {
        return writeUrl;
    }

    public void setWriteUrl(String writeUrl) {
        this.writeUrl = writeUrl;
    }

    public String getReadUrl() {
        return readUrl;
    }

    public void setReadUrl(String readUrl) {
        this.readUrl = readUrl;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public boolean isApplied() {
        return isApplied;
    }

    public void setApplied(boolean applied) {
        isApplied = applied;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * File access in this class reads the path through this getter: the EXIF writer, the validity
     * check, the share hashes and the deprecated signer.
     */
    public String getLocalPath() {
        return getLocalPath(localPath);
    }


    public static String getLocalPath(String path) {
        if (FileUtil.isFileExist(path) || TextUtils.isEmpty(path)) {
        } else {
            if (path.contains("media") && !path.contains("media")) {
                String media = path.replace("media", "media");
                if (FileUtil.isFileExist(media)) {
                    path = media;
                }
            } else if (path.contains("media")) {
                String media = path.replace("media", "media");
                if (FileUtil.isFileExist(media)) {
                    path = media;
                }
            }
        }
        return path;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Sent as zsdm by getShareJsonString and used by writeIntoExif as the Software value when the
     * zsdm field is empty.
     */
    private static final String signUrl = "YOUR_CERT_CODE";

    /**
     * Rebuilds a source string like calCheckCode's and only logs it. Its rounding differs:
     * DecimalFormat rounds half-even, and Math.round turns -12.5 into -12 where format0Str gives
     * -13. The last element comes from preferences rather than a literal.
     */
    public void printA(Context context) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        NumberFormat fommatter = new DecimalFormat("#.#######");
        String person = (String) SharedPrefrencesUtil.getData(context, "user", "rname", "");
        String jylm = (String) SharedPrefrencesUtil.getData(context, "user", "YOUR_CERT_CODE", "");
        StringBuilder sb = new StringBuilder();
        sb.append(hash_sm3).append(",");
        sb.append(format.format(new Date(StringUtil.getLong(time)))).append(",");
        sb.append(fommatter.format(lon)).append(",");
        sb.append(fommatter.format(lat)).append(",");
        sb.append(Math.round(StringUtil.getFloat(psfyj, 0))).append(",");
        sb.append(Math.round(StringUtil.getFloat(azimuth, 0))).append(",");
        sb.append(Math.round(StringUtil.getFloat(roll, 0))).append(",");
        sb.append(person).append(",");
        sb.append(jylm);

        Log.d("jymtest", "printA: " + sb);

    }

    /**
     * Carries only serverpath. serialize=false keeps this getter out of the fastjson EXIF output.
     */
    @JSONField(serialize = false)
    public JSONObject getNoticeJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("serverpath", StringUtil.getString(serverpath, ""));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return json;
    }

    /**
     * Most f_ keys match the column names that getInfoFromCursor reads, but mark and typetype drop
     * the prefix, psry goes out as f_username, and f_roll is a rounded integer rather than the
     * stored string. org.json drops keys whose value is null, so a null hash, sm3, jym, zsdm or
     * psgd is simply absent.
     */
    @JSONField(serialize = false)
    public String getOperJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("f_id", StringUtil.getString(id, ""));
            json.put("f_galleryid", StringUtil.getString(galleryOrDailyTaskId, ""));
            json.put("f_type", type);
            json.put("f_time", StringUtil.getString(time, ""));
            // org.json rejects NaN and infinite doubles with a JSONException, which the catch
            // turns into a null result.
            json.put("f_lon", lon);
            json.put("f_lat", lat);
            json.put("f_azimuth", StringUtil.getString(azimuth, ""));
            json.put("f_pitch", StringUtil.getString(pitch, ""));
            json.put("f_shape", StringUtil.getString(shape, ""));
            json.put("f_videorecord", StringUtil.getString(videorecord, ""));
            json.put("f_serverpath", StringUtil.getString(serverpath, ""));
            json.put("f_mediatimelength", timeLength);
            json.put("f_mediasize", mediaSize);
            json.put("f_fileid", StringUtil.getString(fileId, ""));
            json.put("f_downloadurl", StringUtil.getString(downloadUrl, ""));
            json.put("mark", isMark ? 1 : 0);
            json.put("typetype", typeType);
            json.put("f_dimwidth", dimWidth);
            json.put("f_dimheight", dimHeight);
            json.put("f_hash", hash);
            json.put("f_sm3", hash_sm3);
            json.put("f_jym", checkCode);
            // Roll is rounded half-up to a whole number here, while the other angles are sent as
            // their stored strings.
            json.put("f_roll", format0(StringUtil.getDouble(roll, 0d)));
            json.put("f_35mmfocal", focusLength_35mm);
            json.put("f_zsdm", zsdm);
            json.put("f_device_source", deviceSource);
            json.put("f_cover_range", coverRange);
            json.put("f_jdgd", jdgd);
            json.put("f_psgd", xdgd);
            json.put("f_psfyj", StringUtil.getString(psfyj, ""));
            json.put("f_username", StringUtil.getString(psry, ""));
            json.put("f_qkldm", StringUtil.getString(qkldm, ""));
            json.put("f_psxzqdm", StringUtil.getString(psxzqdm, ""));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return json.toString();
    }

    @JSONField(serialize = false)
    public JSONObject getShareJson() {
        // Sends lon, lat and the angles unrounded and carries no hashes or check code, unlike
        // getShareJsonString.
        JSONObject json = new JSONObject();
        try {
            json.put("id", StringUtil.getString(id, ""));
            json.put("galleryid", StringUtil.getString(galleryOrDailyTaskId, ""));
            json.put("type", type);
            json.put("time", StringUtil.getString(time, ""));
            json.put("lon", lon);
            json.put("lat", lat);
            json.put("azimuth", StringUtil.getString(azimuth, ""));
            json.put("pitch", StringUtil.getString(pitch, ""));

            json.put("shape", StringUtil.getString(shape, ""));
            json.put("videorecord", StringUtil.getString(videorecord, ""));
            json.put("serverpath", StringUtil.getString(serverpath, ""));
            json.put("mediatimelength", timeLength);
            json.put("mediasize", mediaSize);
            json.put("fileId", StringUtil.getString(fileId, ""));
            json.put("downloadUrl", StringUtil.getString(downloadUrl, ""));
            json.put("mark", isMark ? 1 : 0);
            json.put("typetype", typeType);

            json.put("rname", rname);
            json.put("psgd", xdgd);
            json.put("coverRange", coverRange);
            json.put("qkldm", qkldm);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return json;
    }


    @JSONField(serialize = false)
    public String getShareJsonString(Context context) {
        // Sends lon and lat rounded to 7 decimals and the four angles as whole numbers. A NaN
        // coordinate makes BigDecimal.valueOf throw, and the method then returns null.
        JSONObject json = new JSONObject();
        try {
            json.put("id", StringUtil.getString(id, ""));
            json.put("galleryid", StringUtil.getString(galleryOrDailyTaskId, ""));
            json.put("type", type);
            json.put("time", StringUtil.getString(time, ""));
            json.put("lon", format7(lon));
            json.put("lat", format7(lat));
            json.put("azimuth", format0(StringUtil.getFloat(azimuth, 0)));
            json.put("pitch", format0(StringUtil.getFloat(pitch, 0)));
            json.put("psfyj", format0(StringUtil.getFloat(psfyj, 0)));
            json.put("roll", format0(StringUtil.getFloat(roll, 0)));

            json.put("shape", StringUtil.getString(shape, ""));
            json.put("videorecord", StringUtil.getString(videorecord, ""));
            json.put("serverpath", StringUtil.getString(serverpath, ""));
            json.put("mediatimelength", timeLength);
            json.put("mediasize", mediaSize);
            json.put("fileId", StringUtil.getString(fileId, ""));
            json.put("downloadUrl", StringUtil.getString(downloadUrl, ""));
            json.put("mark", isMark ? 1 : 0);
            json.put("typetype", typeType);

            // The hashes are sent only when the local file exists, so a cloud-only item shares
            // neither hash.
            if (!TextUtils.isEmpty(getLocalPath())) {

                File file = new File(getLocalPath());
                if (file.exists()) {
                    json.put("hash", hash);
                    json.put("sm3", hash_sm3);
                }
            }


            // Lens and pixel size fields are added for photos only.
            if (type == Media.TYPE_PHOTO) {
                json.put("focal", getFocusLength());
                json.put("mmFocal", getFocusLength_35mm());
                json.put("dimWidth", getDimWidth());
                json.put("dimHeight", getDimHeight());
            }

            json.put("jym", checkCode);
            // Sends the class constant rather than the zsdm field, so a value loaded from f_zsdm
            // is not shared here.
            json.put("zsdm", signUrl);
            // jdgd is rounded to at most 2 decimals: 12.345 becomes 12.35.
            json.put("jdgd", format2(jdgd));
            json.put("psgd", xdgd);
            json.put("deviceSource", deviceSource);
            json.put("coverRange", coverRange);

            // An empty psry leaves the username key out entirely.
            if (!TextUtils.isEmpty(psry)) json.put("username", psry);
            json.put("qkldm", qkldm);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return json.toString();
    }

    public int get_3DdataLoadState() {
        return _3DdataLoadState;
    }

    public void set_3DdataLoadState(int _3DdataLoadState) {
        this._3DdataLoadState = _3DdataLoadState;
    }

    public String get_3DdownLoadUrl() {
        return _3DdownLoadUrl;
    }

    public void set_3DdownLoadUrl(String _3DdownLoadUrl) {
        this._3DdownLoadUrl = _3DdownLoadUrl;
    }

    public double get_3DtotalSize() {
        return _3DtotalSize;
    }

    public void set_3DtotalSize(double _3DtotalSize) {
        this._3DtotalSize = _3DtotalSize;
    }

    public String get_3dUnzipPath() {
        return _3dUnzipPath;
    }

    public void set_3dUnzipPath(String _3dUnzipPath) {
        this._3dUnzipPath = _3dUnzipPath;
    }

    public int get_3DzipState() {
        return _3DzipState;
    }

    public void set_3DzipState(int _3DzipState) {
        this._3DzipState = _3DzipState;
    }

    public double get_3DdownSize() {
        return _3DdownSize;
    }

    public void set_3DdownSize(double _3DdownSize) {
        this._3DdownSize = _3DdownSize;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getCoverRange() {
        return coverRange;
    }

    public void setCoverRange(String coverRange) {
        this.coverRange = coverRange;
    }

    public String getPsry() {
        return psry;
    }

    public void setPsry(String psry) {
        this.psry = psry;
    }

    public String getXdgd() {
        return xdgd;
    }

    public void setXdgd(String xdgd) {
        this.xdgd = xdgd;
    }

    public double getJdgd() {
        return jdgd;
    }

    public void setJdgd(double jdgd) {
        this.jdgd = jdgd;
    }

    public String getQkldm() {
        return qkldm;
    }

    public void setQkldm(String qkldm) {
        this.qkldm = qkldm;
    }


    public String getPsxzqdm() {
        return psxzqdm;
    }

    public void setPsxzqdm(String psxzqdm) {
        this.psxzqdm = psxzqdm;
    }

    public double getTakeOffRelHeight() {
        return takeOffRelHeight;
    }

    public void setTakeOffRelHeight(double takeOffRelHeight) {
        this.takeOffRelHeight = takeOffRelHeight;
    }

    public double getTakeOffAltitude() {
        return takeOffAltitude;
    }

    public void setTakeOffAltitude(double takeOffAltitude) {
        this.takeOffAltitude = takeOffAltitude;
    }

    public double getTakeOffLon() {
        return takeOffLon;
    }

    public void setTakeOffLon(double takeOffLon) {
        this.takeOffLon = takeOffLon;
    }

    public double getTakeOffLat() {
        return takeOffLat;
    }

    public void setTakeOffLat(double takeOffLat) {
        this.takeOffLat = takeOffLat;
    }

    public String getModify_info() {
        return modify_info;
    }

    public void setModify_info(String modify_info) {
        this.modify_info = modify_info;
    }

    //==============基础数据===============//

    private String id = "";


    @Override
    public String toString() {
        // Prints the raw localPath field rather than the resolved path. hash_sm3, psry, zsdm,
        // coverRange and the take-off fields are left out.
        return "Media{" + "id='" + id + '\'' + ", galleryOrDailyTaskId='" + galleryOrDailyTaskId + '\'' +
                ", type=" + type + ", time='" + time + '\'' + ", lon=" + lon + ", lat=" + lat + ", azimuth='" + azimuth + '\'' +
                ", psfyj='" + psfyj + '\'' + ", roll='" + roll + '\'' + ", localPath='" + localPath + '\'' + ", pitch='" + pitch + '\'' +
                ", yuntai=" + yuntai + ", altitude=" + altitude + ", shape='" + shape + '\'' + ", videorecord='" + videorecord + '\'' +
                ", videoLocation=" + videoLocation + ", serverpath='" + serverpath + '\'' + ", mediaSize=" + mediaSize +
                ", isMark=" + isMark + ", fileId='" + fileId + '\'' + ", downloadUrl='" + downloadUrl + '\'' + ", rname='" + rname +
                '\'' + ", isCloud=" + isCloud + ", isStart=" + isStart + ", typeType=" + typeType + ", isApplied=" + isApplied +
                ", isSelected=" + isSelected + ", timeLength=" + timeLength + ", flyViewUrl='" + flyViewUrl + '\'' +
                ", flyViewUrlSign='" + flyViewUrlSign + '\'' + ", flyFormat='" + flyFormat + '\'' + ", writeUrl='" + writeUrl + '\'' +
                ", readUrl='" + readUrl + '\'' + ", header='" + header + '\'' + ", hash='" + hash + '\'' + ", am=" + am + ", an=" + an +
                ", focusLength=" + focusLength + ", viewType=" + viewType + ", signFieldName='" + signFieldName + '\'' +
                ", checkCode='" + checkCode + '\'' + ", _3DdownLoadUrl='" + _3DdownLoadUrl + '\'' + ", _3DtotalSize=" +
                _3DtotalSize + ", _3dUnzipPath='" + _3dUnzipPath + '\'' + ", _3DdataLoadState=" + _3DdataLoadState +
                ", _3DzipState=" + _3DzipState + ", _3DdownSize=" + _3DdownSize + ", isFlyNeedProgrees=" + isFlyNeedProgrees + '}';
    }


    public boolean writeIntoExif(Context context, long stamp, StringBuffer out) {
        // out is cleared first, so after a false return it holds only this call's error message.
        out.setLength(0);
        try {
            // Opens the file at the resolved local path; a missing or unreadable file throws here
            // and takes the error branch.
            ExifInterface ef = new ExifInterface(getLocalPath());

            // Coordinates are rounded to 7 decimals before GeometryUtil converts them to
            // degree-minute-second text.
            ef.setAttribute("GPSLongitude", GeometryUtil.convertLonLatToDMS(format7(lon)));
            ef.setAttribute("GPSLatitude", GeometryUtil.convertLonLatToDMS(format7(lat)));
            ef.setAttribute("GPSLongitudeRef", getLon() > 0 ? "E" : "W");
            ef.setAttribute("GPSLatitudeRef", getLat() > 0 ? "N" : "S");

            String rName = (String) SharedPrefrencesUtil.getData(context, "user", "rname", "");

            // NO_WRAP keeps the Base64 of the UTF-8 name on one line, so non-ASCII names fit the
            // Artist tag.
            String encodeName = Base64.encodeToString(rName.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

            // Below Android N only the GPS position and reference tags are written before saving.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //固定成0230
                ef.setAttribute("ExifVersion", "0230");
                // The azimuth is shifted into 0 to 360 before rounding: -30 becomes 330, which is
                // written as 33000/100.
                ef.setAttribute("GPSImgDirection", format0((StringUtil.getFloat(getAzimuth(), 0)+360)%360) * 100 + "/100");
                ef.setAttribute("Artist", encodeName);
                ef.setAttribute("PixelXDimension", String.valueOf(getDimWidth()));
                ef.setAttribute("PixelYDimension", String.valueOf(getDimHeight()));
                ef.setAttribute("FocalLengthIn35mmFilm", String.valueOf(getFocusLength_35mm()));

                if (!TextUtils.isEmpty(zsdm)) {
                    ef.setAttribute("Software", zsdm);
                } else {
                    if (TextUtils.isEmpty(signUrl)) {
                        ef.setAttribute("Software", "");
                    } else {
                        // The fallback is stored in the field before the fastjson call below, so
                        // UserComment then also carries it.
                        zsdm = signUrl;
                        ef.setAttribute("Software", zsdm);
                    }
                }


                // The literal 1.75 times 100 is 175.0, which format0Str turns into 175, so the tag
                // reads 175/100.
                ef.setAttribute("GPSAltitude", format0Str((StringUtil.getFloat("1.75", 0) * 100)) + "/100");
                //顺序为【相对起飞点高度， 航向角，横滚角，绝对高度】

                ef.setAttribute("MakerNote",
                        format0Str(StringUtil.getFloat(getPsfyj(), 0)) +
                                "," + format0Str(StringUtil.getFloat(getAzimuth(), 0)) +
                                "," + format0Str(StringUtil.getFloat(getRoll(), 0)) + "," + format2Str(jdgd));

                //对象信息以json写入UserComment
                String kjzjinfo = JSON.toJSONString(this);
                // The whole bean minus its serialize=false fields and getters goes into
                // UserComment, so checkCode and localPath are not in it, and galleryOrDailyTaskId
                // appears as tbId.
                Log.i("ExifTag", "onTakePictureEnd 写入信息: " + kjzjinfo);
                ef.setAttribute(ExifInterface.TAG_USER_COMMENT, kjzjinfo);
                // The stamp is formatted with the colon-separated EXIF date pattern in the
                // device's default time zone.
                ef.setAttribute("DateTime", TimeUtil.stampToDate(stamp, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss")));
            }

            // All attributes set above are written into the file in one save; any failure is
            // reported through out and a false return.
            ef.saveAttributes();
            FileUtil.printExif(getLocalPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            out.append("write exif error: ").append(e.getMessage());
            return false;
        }
    }

    public void writeVideoInfo() {
    }
}
