/*
 * Central holder for app-wide settings and shared helpers: configuration flags, timing and size
 * limits, broadcast action strings, map tile URL templates, and small lookups that turn draw-index
 * codes into labels or drawable resources. Most members are constants, but several static fields
 * are mutable process-wide state. The MissionMedia holders let one screen store a selection that
 * another screen reads back later. The two color caches are filled on their first call from the
 * Context passed in and reused after that. The user-related helpers read values from
 * SharedPreferences, so their answers depend on what has been saved there before the call.
 */
package com.garralin.cloudquery_leader.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.bean.Task;
import com.garralin.mobile.core.MapPos;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class Common {

    public static String AREACODE = "620000";       // 甘肃地区

    /**
     * Mutable, unlike PRODUCT_ID_CESHI and PRODUCT_ID_ZHENGSHI below, so the product in use can be
     * switched at runtime by assigning one of those two constants.
     */
    public static String PRODUCT_ID = "gs-test1";    // 甘肃真实环境：gansu-gzpt01   甘肃测试环境：gs-test1

    //初始化背景颜色
    public static boolean IS_RED_BG = false;
    public static final boolean IS_OPEN_LOG = false;
    public static final String PRODUCT_ID_CESHI = "gs-test1"; //测试环境
    public static final String PRODUCT_ID_ZHENGSHI = "gansu-gzpt01"; //正式环境


    public static final int MAX_VALID_LOC_ACCURACY = 200;       // 最大有效定位精度
    /**
     * 60 * 1000 = 60000 ms, so a fix older than one minute falls outside this window.
     */
    public static final int LOCATE_VALID_LENGTH = 60 * 1000;    // 定位信息最大有效长度（毫秒）
    public static final int ON_LINE_INTERVAL = 60000;
    /**
     * 10 * 60 * 1000 = 600000 ms, i.e. ten minutes between message fetches.
     */
    public static final int GET_MESSAGE_INTERVAL = 10 * 60 * 1000;

    /**
     * 20 * 60 * 1000 = 1200000 ms, i.e. twenty minutes.
     */
    public static final int EXIT_APP_TIME = 20 * 60 * 1000;    //  退出程序时间间隔（毫秒）

    public static final int MAX_VALID_PICTOLOC_DIST = 5000;       // 最大有效定位精度 - 图片位置 米
    /**
     * Plain distance limit in the same meter scale as MAX_VALID_PICTOLOC_DIST, one tenth of that
     * value.
     */
    public static final int MAX_VALID_DISTANCE = 500;

    /**
     * 10 * 1000 = 10000, twenty times MAX_VALID_DISTANCE.
     */
    public static final int CHECK_INVENTED_DISTANCE = 10 * 1000;        // 伪造定位判定距离

    public static final String SP_NAME = "user"; //app信息配置文件
    public static final String SP_HAS_NEW_BIZ = "SP_HAS_NEW_BIZ"; //APP是否有需要反馈或处理的数据，true为有，false为无

    /**
     * 真假版本控制
     */
    public static final boolean IS_CHANGE_VERSION = false; //底图不一样

    public static final boolean IS_WGS84 = false; //地图坐标系
    public static final int COMPRESS_QUALITY_NORMAL = 100; //正常压缩比例
    public static final int COMPRESS_QUALITY_THUMB = 100; //缩放图片压缩比例
    /**
     * An inSampleSize of 1 decodes at full size, while 2 (the thumb value below) halves each
     * dimension, so a 4000x3000 image decodes to 2000x1500.
     */
    public static final int INSAMPLESIZE_NORMAL = 1; //原图缩放大小
    public static final int INSAMPLESIZE_THUMB = 2; //缩放图片大小
    public static final int MAX_PIC_SIZE_WY = 200; //网元核实图片大小
    /**
     * 15500 ms leaves a 500 ms margin over a 15 s clip, so a recording that stops slightly late is
     * still accepted.
     */
    public static final int MAX_VIDEO_LENGTH_WY = 15500; // 网元核实最大视频长度，毫秒，略大于15秒
    public static final int MAX_PIC_SIZE_GALLERY = 1024; //图片回填图片大小
    public static final int MAX_VIDEO_LENGTH_GALLERY = 15500; // 图片回填最大视频长度，毫秒，略大于15秒
    /**
     * 12 * 1024 = 12288 bytes; an image smaller than this is below the valid-size threshold.
     */
    public static final int MIN_VALID_CLOUD_IMAGE_SIZE = 12 * 1024;    // 有效的云查皮肤图片最小字节数（12K）
    public static final String IP_VERSION = "2";// 云平台通讯接口规范的版本

    public static final String STR_TEMPORAL = "拍摄时间";       // 时序化标识字符串
    public static final String STR_IMAGE_SOURCE = "卫星";        // 影像底图来源 属性标识字符串

    // 系统配置相关 begin
    public static boolean IS_LOCATE_BY_CELL = true; // 是否允许利用基站定位, false: 不允许   true：允许

    /**
     * Unlike SHOW_TERRAIN below, this field is not final, so runtime code can switch it off after
     * a device failure.
     */
    public static boolean IS_LOCATE_BY_WONCAN = true; // 是否优先使用外接高精度定位设备的位置，设备出错时置为false
    public static final boolean SHOW_TERRAIN = true; // WGS84坐标系下是否提供地形底图
    public static final String INITIAL_PASSWORD = "a1234567"; // 新建账号的初始密码
    // 姓名：汉字，可含少数民族姓名的间隔点
    public static final Pattern CHINESE_XINJIANG_PATTERN = Pattern.compile("^[\\u4e00-\\u9fa5·•]*$");

    /**
     * Calling equals on the constant means a null password simply returns false rather than
     * throwing.
     */
    public static boolean isInitialPassword(String password) {
        return INITIAL_PASSWORD.equals(password);
    }

    // 请求头Referer：服务器地址的协议、主机和端口
    public static String Referer = "";

    public static String getRefererFromServerUrl(String serverUrl) {
        // Null and "" both return "" before URL parsing, so callers never receive null.
        if (TextUtils.isEmpty(serverUrl)) {
            return "";
        }
        try {
            // URL needs a scheme to parse, so addresses without "://" are assumed to be http.
            // Without that prefix, "myhost:8080" would be read with "myhost" as the protocol and
            // then rejected.
            java.net.URL url = new java.net.URL(serverUrl.contains("://") ? serverUrl : "http://" + serverUrl);
            return url.getProtocol() + "://" + url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "");
        } catch (java.net.MalformedURLException e) {
            // An unparseable address gives "" as well, so an empty string is the only failure
            // signal.
            return "";
        }
    }
    public static final int GET_TRJ_INTERVA = 60 * 1000;
    // 系统配置相关 end

    // BroadCast ACTION
    public static final String BROADCAST_TASK_ADD = "task.add";
    public static final String BROADCAST_TASK_CHANGE = "task.change";
    public static final String BROADCAST_TASK_DELETE = "task.delete";
    public static final String BROADCAST_USER_IMG_UPDATE = "user.img.update";
    public static final String BROADCAST_CURRENT_BIZ_CHANGE = "current.biz.change";
    public static final String BROADCAST_NEW_MSG = "new.msg";
    public static final String BROADCAST_NEW_MSG_CONFIG = "new.msg.config";
    public static final String BROADCAST_REVOKE_MSG_PUSH = "revoke.msg.push";
    public static final String BROADCAST_CLIENTID = "getui.clientId";
    public static final String BROADCAST_NEW_MSG_PUSH = "new.msg.push";
    public static final String BROADCAST_TO_TASK = "to.task";
    public static final String BROADCAST_CHAT_BACK = "chat.back";
    public static final String BROADCAST_NEW_MSG_DCZF = "new.msg.dczf";
    public static final String BROADCAST_CLOUD_CALL = "cloud.call";
    // 云查询唯一标识
    public static String CLOUD_TAG = "";

    //pref
    public static final String TASK_LAYER_KEY = "task_layer_key";
    public static final String TASK_LAYER_FILENAME = "task_layer_filename";
    //intent
    public static final String TASK_TB_CLICK_KEY = "GRALLER_KEY";
    public static final String TASK_TB_CLICK_PRJ_ID = "PRJ_ID";
    public static final String TASK_TB_CLICK_BIZ_ID = "BIZ_ID";
    public static final String TASK_LAYER_RECIVER_STR = "TASK_LAYER_RECIVER_STR";
    /**
     * Request code that pairs with the TASK_LAYER_RECIVER_STR intent key above.
     */
    public static final int TASK_LAYER_RECIVER = 95271;
    //时间戳
    public static final SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    /**
     * Count of days; with sdfTime (yyyy/MM/dd) the granularity is whole days.
     */
    public static final int SAVE_TIME_LENGTH = 365;
    /**
     * Formats with at most two decimals and drops trailing zeros: 3.456 gives "3.46", 2.0 gives
     * "2".
     */
    public static final DecimalFormat df = new DecimalFormat("0.##");
    // DrawIndex
    public static final int DrawInex_1 = 1001;
    /**
     * Codes 1001 to 1010 form one series and 2001 to 2004 a second. getBzStr, getXSXG and the star
     * lookups below switch on these values.
     */
    public static final int DrawInex_2 = 1002;
    public static final int DrawInex_3 = 1003;
    public static final int DrawInex_4 = 1004;
    public static final int DrawInex_5 = 1005;
    public static final int DrawInex_6 = 1006;
    public static final int DrawInex_7 = 1007;
    public static final int DrawInex_8 = 1008;
    public static final int DrawInex_9 = 1009;
    public static final int DrawInex_10 = 1010;
    /**
     * The yellow star is never matched by a case in the star lookups; it is reached through their
     * default branch instead.
     */
    public static final int DrawInex_21 = 2001;//黄星
    public static final int DrawInex_22 = 2002;//红星
    public static final int DrawInex_23 = 2003;//蓝星
    public static final int DrawInex_24 = 2004;//绿星
    public static final int GET_NEW_CLOUD_RESULT_INTERVAL = 2000;
    // 前后反馈照片的个数
    public static final int PHOTO_FAR_MIN_NUM = 1;
    public static final int PHOTO_FAR_MAX_NUM = 6;
    public static final int PHOTO_NEAR_MIN_NUM = 1;
    public static final int PHOTO_NEAR_MAX_NUM = 9;
    public static final int PHOTO_FEATURE_MIN_NUM = 1;
    public static final int PHOTO_FEATURE_MAX_NUM = 5;
    /**
     * Overall cap of 20, smaller than the sum of the far, near and feature maxima (6 + 9 + 5 = 20
     * is equal), so all three groups at their maximum exactly fill it.
     */
    public static final int PHOTO_MAX_NUM = 20;
    // 移动视频最大数量
    public static final int VIDEO_MAX_NUM = 9;
    // 问题照片数量
    public static final int QUESTION_PHOTO_MAX_NUM = 6;
    // 扫一扫照片数量
    public static final int SCAN_MAX_NUM = 9;
    // 离线登录专用
    public static final int ID_APP_USER = 1001;
    public static String VERSION_BETA = "版本：Beta V";
    //拍照、影像、本地文件的最大备份数量
    public static final int BACKUP_MAX_NUM = 3;
    public static final float MAPVIEW_DPI_SCALE = 0.75f;
    /**
     * 选中的MissionMedia
     */
    private static MissionMedia missionMedia = null;
    /**
     * 编辑模式，之前存在的MissionMedia
     */
    private static List<MissionMedia> missionMedias = new ArrayList<>();
    /**
     * 要删除的MissionMedia
     */
    private static MissionMedia delMedia = null;

    // 专家回答的问题的图片最大数量
    public static final int ANSWER_PHOTO_MAX_NUM = 6;

    /**
     * The tk argument below is filled from this key by String.format when the class is
     * initialized.
     */
    public static final String KEY_TIANDITU = "YOUR_TIANDITU_KEY";

    // 影像
    public static final String Url_Google_Img = "http://mt0.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}";
    /**
     * The four street and image fields differ only in the host number 0 to 3; {x}, {y} and {z}
     * remain literal so the tile loader can fill them per tile.
     */
    public static final String Url_Google_Img1 = "http://mt1.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}";
    public static final String Url_Google_Img2 = "http://mt2.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}";
    public static final String Url_Google_Img3 = "http://mt3.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}";
    // 电子图
    public static final String Url_Google_Street = "http://mt0.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile";
    public static final String Url_Google_Street1 = "http://mt1.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile";
    public static final String Url_Google_Street2 = "http://mt2.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile";
    public static final String Url_Google_Street3 = "http://mt3.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile";

    // 影像
    public static final String Url_Satellite_Mercator = String.format("https://t%d.tianditu.gov.cn/DataServer?T=img_w&x={x}" +
            "&y={y}&l={z}&tk=%s", new Random().nextInt(7), KEY_TIANDITU);
    /**
     * Fixed map position in the Mercator coordinate space used by the *_Mercator URLs.
     */
    public static final MapPos bjMapPos_Mercator = new MapPos(12956554.372173242, 4852413.45415569);
    /**
     * Each String.format call draws its own nextInt(7), so every layer picks a host t0 to t6
     * independently and only once, at class load; String.format substitutes only %d and %s and
     * leaves the brace placeholders untouched.
     */
    public static final String Url_Satellite_Label_Mercator = String.format("https://t%d.tianditu.gov.cn/DataServer?T=cia_w&x={x}" +
            "&y={y}&l={z}&tk=%s", new Random().nextInt(7), KEY_TIANDITU);
    // 电子图
    public static final String Url_Street_Mercator = String.format("https://t%d.tianditu.gov.cn/DataServer?T=vec_w&x={x}" +
            "&y={y}&l={z}&tk=%s", new Random().nextInt(7), KEY_TIANDITU);
    public static final String Url_Street_Lable_Mercator = String.format("https://t%d.tianditu.gov.cn/DataServer?T=cva_w&x={x}" +
            "&y={y}&l={z}&tk=%s", new Random().nextInt(7), KEY_TIANDITU);


    /*地图坐标系*/

    // 影像
    public static final String Url_Satellite_Wgs84 = String.format("https://t%d.tianditu.gov.cn/DataServer?T=img_c&x={x}" +
            "&y={y}&l={z}&tk=%s", new Random().nextInt(7), KEY_TIANDITU);
    /**
     * The *_Wgs84 fields repeat the Mercator set, with the T layer code ending in _c instead of
     * _w.
     */
    public static final String Url_Satellite_Label_Wgs84 = String.format("https://t%d.tianditu.gov.cn/DataServer?T=cia_c&x={x}" +
            "&y={y}&l={z}&tk=%s", new Random().nextInt(7), KEY_TIANDITU);
    // 电子图
    public static final String Url_Street_Wgs84 = String.format("https://t%d.tianditu.gov.cn/DataServer?T=vec_c&x={x}" +
            "&y={y}&l={z}&tk=%s", new Random().nextInt(7), KEY_TIANDITU);
    /**
     * Url_Terrain below exists only in the _c form; SHOW_TERRAIN governs its use.
     */
    public static final String Url_Street_Lable_Wgs84 = String.format("https://t%d.tianditu.gov.cn/DataServer?T=cva_c&x={x}" +
            "&y={y}&l={z}&tk=%s", new Random().nextInt(7), KEY_TIANDITU);
    // 地形图
    public static final String Url_Terrain = String.format("https://t%d.tianditu.gov.cn/DataServer?T=ter_c&x={x}" +
            "&y={y}&l={z}&tk=%s", new Random().nextInt(7), KEY_TIANDITU);

    //网络连接的错误
    public static final String ERROR_NO_CONNECT = "当前网络连接不可用，请打开网络后再重试！";
    public static final String ERROR_NET_LOW = "网络连接较慢";

    public static final String ERROR_SYSTEM_MAINTENANCE = "系统维护中，部分功能暂停使用";
    /**
     * Pairs with ERROR_SYSTEM_MAINTENANCE as the code and text for the same condition.
     */
    public static final int ERROR_SYSTEM_MAINTENANCE_CODE = 404;

    public static final String KEY_UAV = "YOUR_UAV_KEY"; //无人机
    /**
     * Private, and exposed only through getKey(), unlike KEY_UAV and KEY_TIANDITU, which are
     * public.
     */
    private static final String KEY = "YOUR_APP_KEY";

    public static final String ERROR_OFFLINE = "离线登录状态，不支持使用该功能!";


    /**
     * Applies a shared loading look to a caller-owned dialog without showing it; the caller still
     * calls show().
     */
    public static void SetProgressDialog(ProgressDialog mProgressDialog, int ProgressStyle) {
        // A null dialog is ignored silently.
        if (mProgressDialog != null) {
            mProgressDialog.setProgressStyle(ProgressStyle);
            mProgressDialog.setTitle("加载中");
            mProgressDialog.setMessage("请等待......");
            // Back-press cannot dismiss the dialog, so the caller must dismiss it when loading
            // ends.
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * The three setters below write process-wide fields; whatever one screen stores stays visible
     * to every later caller until it is overwritten.
     */
    public static void setDelMedia(MissionMedia delMedia) {
        Common.delMedia = delMedia;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * are seen through getPrevMissionMedias. Passing null replaces the initial empty list.
     */
    public static void setPrevMissionMedias(List<MissionMedia> missionMedias) {
        Common.missionMedias = missionMedias;
    }

    public static void setMissionMedia(MissionMedia missionMedia) {
        Common.missionMedia = missionMedia;
    }

    public static MissionMedia getMissionMedia() {
        return missionMedia;
    }

    /**
     * 拍照时间编号规则
     *
     * @return 精确到秒的拍照时间编号
     */
    public static String getTimeCatalog() {
        // A new formatter is built on each call, so concurrent callers do not share formatter
        // state.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // The result is always 14 digits; two calls within the same second return the same string,
        // so it alone cannot tell such photos apart.
        Date currentDate = new Date(System.currentTimeMillis());
        return df.format(currentDate);
    }

    /**
     * Returns the same list instance that was stored, not a copy; before any set call it is the
     * empty list created at class load.
     */
    public static List<MissionMedia> getPrevMissionMedias() {
        return missionMedias;
    }

    public static MissionMedia getDelMedia() {
        return delMedia;
    }

    public static boolean isExpert(Context context) {
        // Reads key "type" from the "man" preference store with a default of false, so the answer
        // is false when nothing has been saved.
        return (Boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
    }

    /**
     * 区分国家级国网专家
     */
    public static boolean isExpertNational(Context context) {
        // Same check as isExpert; the role test below runs only for users already flagged there.
        if ((Boolean) SharedPrefrencesUtil.getData(context, "type", "man", false)) {
            // Role names come from the SP_NAME store, defaulting to "" when absent.
            String roles = (String) SharedPrefrencesUtil.getData(context, SP_NAME, "roleNames", "");
            // Requires an exact match with the text for code 3 or code 1; a roleNames value that
            // combines several roles will not match.
            if (roles.equals(PubDef.ExpertYhlb.getStrFromCode(3)) ||
                    roles.equals(PubDef.ExpertYhlb.getStrFromCode(1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为吉林省用户
     */
    public static boolean isJilinUser(Context context) {
        String province = (String) SharedPrefrencesUtil.getData(context, SP_NAME, "provinces", "");
        // A substring test, so a list of several province codes passes as long as one contains the
        // code; a null value yields false.
        return province != null && province.contains("220000");
    }

    public static String getUserId(Context context) {
        // Opens the same "user" file as SP_NAME, but reads it directly rather than through
        // SharedPrefrencesUtil; the default is "".
        SharedPreferences sharedPref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return sharedPref.getString("userId", "");
    }

    public static String getKey() {
        return KEY;
    }

    /**
     * 获取每种图片的最大数量
     *
     * @param type       图片类型
     * @param mediaIndex 子分类
     * @return 每种图片最大数量
     */
    public static int maxMediaNum(int type, int mediaIndex) {
        // Only type 1 has per-subcategory limits: mediaIndex 1 gives 6, 2 gives 9, and any other
        // index gives 5, so maxMediaNum(1, 7) returns 5.
        if (type == 1) {
            if (mediaIndex == 1) {
                return PHOTO_FAR_MAX_NUM;
            } else if (mediaIndex == 2) {
                return PHOTO_NEAR_MAX_NUM;
            } else {
                return PHOTO_FEATURE_MAX_NUM;
            }
        }
        // Every type other than 1 shares a flat limit of 9, whatever the mediaIndex.
        return 9;
    }

    /**
     * Filters on both type and subType, keeping the input order in a new list; the input is not
     * modified, and a null list throws NullPointerException.
     */
    public static List<MissionMedia> getMediaBySubType(List<MissionMedia> medias, int type, int subTpye) {
        List<MissionMedia> mediaList = new ArrayList<>();
        for (MissionMedia media : medias) {
            if (media.type == type && media.subType == subTpye) {
                mediaList.add(media);
            }
        }
        return mediaList;
    }

    /**
     * 获取标注类型的字符串
     */
    public static String getBzStr(int bzType) {
        String bzTypeStr = "";
        // Only 1001 and 1002 have labels; every other code returns "".
        switch (bzType) {
            case DrawInex_1:
                bzTypeStr = "标注";
                break;
            case DrawInex_2:
                bzTypeStr = "不标注";
                break;
        }
        return bzTypeStr;
    }

    /**
     * 根据DrawIndex获取星标选择器
     */
    public static int getDrawSelectorFromDrawIndex(int drawIndex) {
        // Starts from the yellow selector, so DrawInex_21 and any unknown code return it.
        int resId = R.drawable.star_yellow_selector;
        switch (drawIndex) {
            case DrawInex_22:
                resId = R.drawable.star_red_selector;
                break;
            case DrawInex_23:
                resId = R.drawable.star_blue_selector;
                break;
            case DrawInex_24:
                resId = R.drawable.star_green_selector;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * 根据DrawIndex获取星标普通图
     */
    public static int getNormalDrawFromDrawIndex(int drawIndex) {
        // Same mapping as getDrawSelectorFromDrawIndex, but returns the normal drawables instead
        // of the selectors.
        int resId = R.drawable.star_yellow_normal;
        switch (drawIndex) {
            case DrawInex_22:
                resId = R.drawable.star_red_normal;
                break;
            case DrawInex_23:
                resId = R.drawable.star_blue_normal;
                break;
            case DrawInex_24:
                resId = R.drawable.star_green_normal;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Lazily built cache of the 34 tab colors.
     */
    private static int[] colors;

    /**
     * Returns a new array holding the first count cached colors. The cache is resolved once, from
     * the first caller's Context; a count above 34 throws ArrayIndexOutOfBoundsException and a
     * negative count throws NegativeArraySizeException.
     */
    public static int[] getColors(Context context, int count) {
        // The null check is the only guard, so the table is built just once per process.
        if (colors == null) {
            colors = new int[]{
                    context.getResources().getColor(R.color.pic_tab01),
                    context.getResources().getColor(R.color.pic_tab02),
                    context.getResources().getColor(R.color.pic_tab03),
                    context.getResources().getColor(R.color.pic_tab04),
                    context.getResources().getColor(R.color.pic_tab05),
                    context.getResources().getColor(R.color.pic_tab06),
                    context.getResources().getColor(R.color.pic_tab07),
                    context.getResources().getColor(R.color.pic_tab08),
                    context.getResources().getColor(R.color.pic_tab09),
                    context.getResources().getColor(R.color.pic_tab10),
                    context.getResources().getColor(R.color.pic_tab11),
                    context.getResources().getColor(R.color.pic_tab12),
                    context.getResources().getColor(R.color.pic_tab13),
                    context.getResources().getColor(R.color.pic_tab14),
                    context.getResources().getColor(R.color.pic_tab15),
                    context.getResources().getColor(R.color.pic_tab16),
                    context.getResources().getColor(R.color.pic_tab17),
                    context.getResources().getColor(R.color.pic_tab18),
                    context.getResources().getColor(R.color.pic_tab19),
                    context.getResources().getColor(R.color.pic_tab20),
                    context.getResources().getColor(R.color.pic_tab21),
                    context.getResources().getColor(R.color.pic_tab22),
                    context.getResources().getColor(R.color.pic_tab23),
                    context.getResources().getColor(R.color.pic_tab24),
                    context.getResources().getColor(R.color.pic_tab25),
                    context.getResources().getColor(R.color.pic_tab26),
                    context.getResources().getColor(R.color.pic_tab27),
                    context.getResources().getColor(R.color.pic_tab28),
                    context.getResources().getColor(R.color.pic_tab29),
                    context.getResources().getColor(R.color.pic_tab30),
                    context.getResources().getColor(R.color.pic_tab31),
                    context.getResources().getColor(R.color.pic_tab32),
                    context.getResources().getColor(R.color.pic_tab33),
                    context.getResources().getColor(R.color.pic_tab34),
            };
        }
        // A fresh copy each call, so callers may modify the result without touching the cache.
        int[] latestColors = new int[count];
        for (int i = 0; i < latestColors.length; i++) {
            latestColors[i] = colors[i];
        }
        return latestColors;
    }

    /**
     * Keys have the form name_code; getColor matches only on the name part before the underscore.
     */
    private static Map<String, Integer> nameToColor;

    /**
     * 获取地类图斑颜色
     */
    public static int getColor(Context context, String zlmc) {
        // Built on the first call, from that call's Context, and reused for every later call.
        if (nameToColor == null) {
            nameToColor = new HashMap<>();
            nameToColor.put("水田_011", context.getResources().getColor(R.color.水田_011));
            nameToColor.put("水浇地_012", context.getResources().getColor(R.color.水浇地_012));
            nameToColor.put("旱地_013", context.getResources().getColor(R.color.旱地_013));
            nameToColor.put("果园_021", context.getResources().getColor(R.color.果园_021));
            nameToColor.put("茶园_022", context.getResources().getColor(R.color.茶园_022));
            nameToColor.put("其它园地_023", context.getResources().getColor(R.color.其它园地_023));
            nameToColor.put("有林地_031", context.getResources().getColor(R.color.有林地_031));
            nameToColor.put("灌木林地_032", context.getResources().getColor(R.color.灌木林地_032));
            nameToColor.put("其他林地_033", context.getResources().getColor(R.color.其他林地_033));
            nameToColor.put("天然牧草地_041", context.getResources().getColor(R.color.天然牧草地_041));
            nameToColor.put("人工牧草地_042", context.getResources().getColor(R.color.人工牧草地_042));
            nameToColor.put("其他草地_043", context.getResources().getColor(R.color.其他草地_043));
            nameToColor.put("铁路用地_101", context.getResources().getColor(R.color.铁路用地_101));
            nameToColor.put("公路用地_102", context.getResources().getColor(R.color.公路用地_102));
            nameToColor.put("农村道路_104", context.getResources().getColor(R.color.农村道路_104));
            nameToColor.put("机场用地_105", context.getResources().getColor(R.color.机场用地_105));
            nameToColor.put("港口码头用地_106", context.getResources().getColor(R.color.港口码头用地_106));
            nameToColor.put("管道运输用地_107", context.getResources().getColor(R.color.管道运输用地_107));
            nameToColor.put("河流水面_111", context.getResources().getColor(R.color.河流水面_111));
            nameToColor.put("湖泊水面_112", context.getResources().getColor(R.color.湖泊水面_112));
            nameToColor.put("水库水面_113", context.getResources().getColor(R.color.水库水面_113));
            nameToColor.put("坑塘水面_114", context.getResources().getColor(R.color.坑塘水面_114));
            nameToColor.put("沿海滩涂_115", context.getResources().getColor(R.color.沿海滩涂_115));
            nameToColor.put("内陆滩涂_116", context.getResources().getColor(R.color.内陆滩涂_116));
            nameToColor.put("沟渠_117", context.getResources().getColor(R.color.沟渠_117));
            nameToColor.put("水工建筑用地_118", context.getResources().getColor(R.color.水工建筑用地_118));
            nameToColor.put("冰川及永久积雪_119", context.getResources().getColor(R.color.冰川及永久积雪_119));
            nameToColor.put("设施农用地_122", context.getResources().getColor(R.color.设施农用地_122));
            nameToColor.put("田坎_123", context.getResources().getColor(R.color.田坎_123));
            nameToColor.put("盐碱地_124", context.getResources().getColor(R.color.盐碱地_124));
            nameToColor.put("沼泽地_125", context.getResources().getColor(R.color.沼泽地_125));
            nameToColor.put("沙地_126", context.getResources().getColor(R.color.沙地_126));
            nameToColor.put("裸地_127", context.getResources().getColor(R.color.裸地_127));
            nameToColor.put("城市_201", context.getResources().getColor(R.color.城市_201));
            nameToColor.put("建制镇_202", context.getResources().getColor(R.color.建制镇_202));
            nameToColor.put("村庄_203", context.getResources().getColor(R.color.村庄_203));
            nameToColor.put("采矿用地_204", context.getResources().getColor(R.color.采矿用地_204));
            nameToColor.put("风景名胜及特殊用地_205", context.getResources().getColor(R.color.风景名胜及特殊用地_205));
        }
        for (String key : nameToColor.keySet()) {
            // The part before "_" is the land-type name; for "水田_011" the name is "水田".
            String zm = key.split("_")[0];
            // A substring test, so a zlmc with extra text still matches. If zlmc contains the
            // names of several keys, the winner depends on HashMap iteration order, not on
            // insertion order; a null zlmc throws NullPointerException here.
            if (zlmc.contains(zm)) {
                return nameToColor.get(key);
            }
        }
        // Falls back to the first tab color when no name matches.
        return context.getResources().getColor(R.color.pic_tab01);
    }

    /**
     * 返回简化版任务显示名
     */
    public static String getTaskShowName(Task task) {
        // A null task gives "" rather than throwing.
        if (task == null) {
            return "";
        }
        String name = "";
        // A non-empty name always wins; the code is used only when the name is null or "".
        if (!TextUtils.isEmpty(task.getName())) {
            name = task.getName();
            return name;
        }
        // When both name and code are empty, the result is "".
        if (!TextUtils.isEmpty(task.getCode())) {
            name = task.getCode();
            return name;
        }
        return name;
    }

    /**
     * Selects a marker mipmap by a type code (DrawInex_3, then DrawInex_2, then DrawInex_1) and an
     * index code 1001 to 1005. For example, getXSXG(1002, 1004) returns all_color_sign_bts_4.
     */
    public static int getXSXG(int type, int index) {
        if (type == DrawInex_3) {
            if (index == DrawInex_1) {
                return R.mipmap.all_color_sign_btm_1;
            } else if (index == DrawInex_2) {
                return R.mipmap.all_color_sign_btm_2;
            } else if (index == DrawInex_3) {
                return R.mipmap.all_color_sign_btm_3;
            } else if (index == DrawInex_4) {
                return R.mipmap.all_color_sign_btm_4;
            } else if (index == DrawInex_5) {
                return R.mipmap.all_color_sign_btm_5;
            }
        } else if (type == DrawInex_2) {
            if (index == DrawInex_1) {
                return R.mipmap.all_color_sign_bts_1;
            } else if (index == DrawInex_2) {
                return R.mipmap.all_color_sign_bts_2;
            } else if (index == DrawInex_3) {
                return R.mipmap.all_color_sign_bts_3;
            } else if (index == DrawInex_4) {
                return R.mipmap.all_color_sign_bts_4;
            } else if (index == DrawInex_5) {
                return R.mipmap.all_color_sign_bts_5;
            }
        } else if (type == DrawInex_1) {
            if (index == DrawInex_1) {
                return R.mipmap.all_color_sign_1;
            } else if (index == DrawInex_2) {
                return R.mipmap.all_color_sign_2;
            } else if (index == DrawInex_3) {
                return R.mipmap.all_color_sign_3;
            } else if (index == DrawInex_4) {
                return R.mipmap.all_color_sign_4;
            } else if (index == DrawInex_5) {
                return R.mipmap.all_color_sign_5;
            }
        }
        // -1 marks any type or index outside these three-by-five combinations, for instance an
        // index of 1006; it is not a valid resource id, so callers must check for it.
        return -1;
    }

}
