/*
 * Gathers the constants for cloud queries: area and point limits, intervals in milliseconds, date
 * and number formatters, broadcast action strings, and two sets of analysis-type names. The SHOW
 * names are display labels. The EXCHANGE names are the ones getLocalIdFieldName compares with a
 * CloudQueryItem's name. Static helpers read these names and codes: one picks an id field name,
 * one maps a name to a mode number, and one looks up an ownership code in a shared map filled on
 * first use. All members are static, so every caller shares the same formatter and map instances.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class Constant {

    /**
     * The four names of CLOUD_ANALYZE_TYPE, joined into one string with the enumeration comma 、.
     */
    public static final String INIT_ANALYZE_TYPES = "地类分析、权属分析、基本农田分析、规划分析";
    //云查询单次查询的最大面积
    public static final int MAX_CLOUD_QUERY_MJ = 1000;
    //云查询次数结果时空值
    public static final String CLOUD_RESULT_COUNT_INVAL = "0";
    /**
     * Area counterpart of CLOUD_RESULT_COUNT_INVAL, written as a decimal string rather than "0".
     */
    public static final String CLOUD_RESULT_MJ_INVAL = "0.0";
    //非耕地
    public static final String STR_NO_LANDGRADE = "非耕地";
    //上图云查询定时器时长
    public static final int MAP_CLOUD_TIP_TIME = 3000;
    //申请云查询点数的最大值
    public static final int CLOUD_POINT_LENGTH = 400;

    //是否需要根据分析类型来查询结果的间隔时间
    public static final int GET_CLOUD_RESULT_INTERVAL = 1000 * 20;
    //不需要再去根据失败的分析类型去查询服务端结果的间隔时间(5分钟)
    public static final int FAIL_RESULT_INTERVAL = 1000 * 60 * 5;

    /**
     * These four names are exactly the ones getCloudAnalyzeModeByName maps to mode 1. They are
     * also four of the five names for which getLocalIdFieldName returns "id".
     */
    public static final String[] CLOUD_ANALYZE_TYPE = {"地类分析", "权属分析", "基本农田分析", "规划分析"};

    public static final int PIC_WIDTH = 265;
    public static final int PIC_HEIGHT = 213;
    public static final int PIC_DIST_SCALE = 2;


    /**
     * Starts empty and is filled by the first call to getLandOwnerCharacter. Being static, it is
     * shared by all callers.
     */
    private static HashMap<String, String> landOwnerCharacterMap = new HashMap<>();

    /***************************************日期相关***********************************************/
    public static final SimpleDateFormat SDF_CLOUD_ERROR_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Keeps only the date part of the server pattern above. Parsing with SDF_CLOUD_ERROR_SERVER
     * and formatting with this drops the time of day.
     */
    public static final SimpleDateFormat SDF_CLOUD_ERROR_DISPLAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Fixed to Locale.CHINA, unlike the two error formats above, which use the device's default
     * locale.
     */
    public static final SimpleDateFormat SDF_REQUESTTIME_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Display form uses slashes and omits seconds, so formatting a stored time loses its seconds.
     */
    public static final SimpleDateFormat SDF_REQUESTTIME_DISPLAY = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);

    /**
     * This dashed pattern and the compact one below differ only in separators. A temporal date
     * converts by parsing with one and formatting with the other.
     */
    public static final SimpleDateFormat SDF_TEMPORAL_SERVER = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final SimpleDateFormat SDF_TEMPORAL_EXCHANGE = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    /**
     * Always two decimals and at least one integer digit: 3.14159 becomes 3.14 and 0.5 becomes
     * 0.50.
     */
    public static final DecimalFormat DF_CLOUD_RESULT_DISPLAY = new DecimalFormat("#0.00");

    /**
     * Broadcast action strings. The sender and the receiver must use the same constant for a
     * broadcast to match.
     */
    public static final String BROADCAST_NEW_CLOUD_RESULT = "new.cloud.result";
    public static final String BROADCAST_NEW_CLOUD_RESULT_DETAIL = "new.cloud.result.detail";
    public static final String BROADCAST_ANALYZE_TYPE_CHANGE = "analyze.type.change";
    public static final String BROADCAST_NO_CLOUD_RESULT = "cloud.result.none";
    public static final String BROADCAST_RENAME_CLOUD = "cloud.rename";
    public static final String BROADCAST_NEW_CLOUD_VIP = "vip.cloud.add";

    public static final String BROADCAST_NEW_CLOUD_BASIC = "basic.cloud.add";

    /*************************
     * 云查询分析类型名称
     **************/
    //地类分析
    public static final String ANALYZE_TYPE_SHOW_LAND = "土地分类";
    //权属分析
    public static final String ANALYZE_TYPE_SHOW_OWNERSHIP = "土地权属";
    //基本农田分析
    public static final String ANALYZE_TYPE_SHOW_PRIMEFARM = "基本农田";
    //规划分析
    public static final String ANALYZE_TYPE_SHOW_PLAN = "土地规划";
    //审批备案
    public static final String ANALYZE_TYPE_SHOW_SPBA = "审批备案";
    //自然保护区分析
    public static final String ANALYZE_TYPE_SHOW_ZRBHQ = "自然保护地";
    //遥感影像分析
    public static final String ANALYZE_TYPE_SHOW_REMOTE = "最新影像";
    //年度监测分析
    public static final String ANALYZE_TYPE_SHOW_NDJCCG = "监测成果";
    //举证成果分析
    public static final String ANALYZE_TYPE_SHOW_PROOF = "举证成果分析";
    //国家自然保护区分析
    public static final String ANALYZE_TYPE_SHOW_GJZRBHQ = "国家自然保护区";
    //地灾风险分析
    public static final String ANALYZE_TYPE_SHOW_DZFX = "地灾风险等级";
    //地灾隐患分析
    public static final String ANALYZE_TYPE_SHOW_DZYH = "地灾隐患点";
    //国家风景区分析
    public static final String ANALYZE_TYPE_SHOW_GJFJQ = "国家风景区";
    //国家公园分析
    public static final String ANALYZE_TYPE_SHOW_GJGY = "国家公园";
    //国情自然保护区
    public static final String ANALYZE_TYPE_SHOW_GQZRBHQ = "保护区(国情)";
    //生态红线分析
    public static final String ANALYZE_TYPE_SHOW_STHX = "生态红线";
    //基本农田保护区分析
    public static final String ANALYZE_TYPE_SHOW_JBNTBH = "综合分析";
    //耕地等别分析
    public static final String ANALYZE_TYPE_SHOW_LANDGRADE = "耕地等别";
    //历年现状
    public static final String ANALYZE_TYPE_SHOW_HISTORYYEAR_LAND = "历年现状";
    //时序影像
    public static final String ANALYZE_TYPE_SHOW_HISTORYYEAR_REMOTE = "时序影像";
    //多年基本农田
    public static final String ANALYZE_TYPE_SHOW_MULTIYEAR_FARM = "多年基本农田";
    //多年现状
    public static final String ANALYZE_TYPE_SHOW_MULTIYEAR_LAND = "多年现状";
    //多年土地规划
    public static final String ANALYZE_TYPE_SHOW_MULTIYEAR_PLAN = "多年土地规划";
    //多年影像
    public static final String ANALYZE_TYPE_SHOW_MULTIYEAR_REMOTE = "多年影像";
    //违法用地分析
    public static final String ANALYZE_TYPE_SHOW_WFYDFX = "违法用地分析";

    //采矿权审批
    public static final String ANALYZE_TYPE_EXCHANGE_KQSP = "矿权审批分析";
    //地灾隐患分析
    public static final String ANALYZE_TYPE_EXCHANGE_DZYH = "地灾隐患分析";
    //地灾风险分析
    public static final String ANALYZE_TYPE_EXCHANGE_DZFX = "地灾风险等级分析";
    //建设用地供应
    public static final String ANALYZE_TYPE_EXCHANGE_CQJSYDGY = "建设用地供应";
    //建设用地批准
    public static final String ANALYZE_TYPE_EXCHANGE_CQJSYDPZ = "建设用地批准";
    //土地储备分析
    public static final String ANALYZE_TYPE_EXCHANGE_CQTDCB = "土地储备分析";
    //遥感影像分析
    public static final String ANALYZE_TYPE_EXCHANGE_REMOTE = "遥感影像分析";
    //审批备案
    public static final String ANALYZE_TYPE_EXCHANGE_SPBA = "审批备案分析";
    //自然保护地
    public static final String ANALYZE_TYPE_EXCHANGE_ZRBHQ = "自然保护区分析";
    //地类分析
    public static final String ANALYZE_TYPE_EXCHANGE_LAND = "地类分析";
    //权属分析
    public static final String ANALYZE_TYPE_EXCHANGE_OWNERSHIP = "权属分析";
    //基本农田分析
    public static final String ANALYZE_TYPE_EXCHANGE_PRIMEFARM = "基本农田分析";
    //规划分析
    public static final String ANALYZE_TYPE_EXCHANGE_PLAN = "规划分析";
    //举证成果分析
    public static final String ANALYZE_TYPE_EXCHANGE_PROOF = "举证成果分析";
    //监测成果
    public static final String ANALYZE_TYPE_EXCHANGE_NDJCCG = "年度监测成果";
    //生态红线
    public static final String ANALYZE_TYPE_EXCHANGE_STHX = "生态红线分析";
    //综合分析
    public static final String ANALYZE_TYPE_EXCHANGE_JBNTBH = "基本农田保护";
    //耕地等别分析
    public static final String ANALYZE_TYPE_EXCHANGE_LANDGRADE = "耕地等别分析";
    //国家风景区分析
    public static final String ANALYZE_TYPE_EXCHANGE_GJFJQ = "国家风景区分析";
    //国情自然保护区
    public static final String ANALYZE_TYPE_EXCHANGE_GQZRBHQ = "国情自然保护区分析";
    //国家公园分析
    public static final String ANALYZE_TYPE_EXCHANGE_GJGY= "国家公园分析";
    //国家自然保护区分析
    public static final String ANALYZE_TYPE_EXCHANGE_GJZRBHQ= "国家自然保护区分析";
    //自然保护地分析
    public static final String ANALYZE_TYPE_EXCHANGE_KEYAREA = "自然保护地(地方报备)分析";
    //自然保护区(水)
    public static final String ANALYZE_TYPE_EXCHANGE_KEYAREAWATER= "自然保护地_水(涉密)分析";
    //违法用地分析
    public static final String ANALYZE_TYPE_EXCHANGE_WFYDFX = "违法用地分析";




    /**
     * Returns "id" for the land, ownership, prime farmland, planning and approval-filing exchange
     * names, and "cloudId" for any other non-empty name, such as 生态红线分析. A null item or an empty
     * name returns null, so callers must check the result before using it as a field name.
     */
    public static String getLocalIdFieldName(CloudQueryItem cloudQueryItem) {
        if (cloudQueryItem == null || TextUtils.isEmpty(cloudQueryItem.getName()))
            return null;
        // A String switch compares with equals, so a name must match the constant exactly,
        // including the 分析 suffix. For example, 审批备案 alone falls to the default and gets
        // "cloudId".
        switch (cloudQueryItem.getName()) {
            case Constant.ANALYZE_TYPE_EXCHANGE_LAND:
                //地类分析
                return "id";
            case Constant.ANALYZE_TYPE_EXCHANGE_OWNERSHIP:
                //权属分析
                return "id";
            case Constant.ANALYZE_TYPE_EXCHANGE_PRIMEFARM:
                //基本农田分析
                return "id";
            case Constant.ANALYZE_TYPE_EXCHANGE_PLAN:
                //规划分析
                return "id";
            case Constant.ANALYZE_TYPE_EXCHANGE_SPBA:
                //审批备案
                return "id";
            default:
                return "cloudId";

        }
    }


    /**
     * Maps an analysis name to a mode: -1 for null or empty, 1 for the four basic analyses, 2 for
     * five fixed names, 3 for longer names that start with 遥感影像分析 or 地类分析, and 4 for anything
     * else.
     */
    public static int getCloudAnalyzeModeByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        if (name.equals("地类分析") || name.equals("权属分析")
                || name.equals("基本农田分析") || name.equals("规划分析")) {
            return 1;
        } else if (name.equals("审批备案分析") || name.equals("自然保护区分析") || name.equals("遥感影像分析")
                || name.equals("年度监测成果") || name.equals("举证成果分析")) {
            return 2;
        } else if (name.startsWith("遥感影像分析") || name.startsWith("地类分析")) {
            // Exact matches of these prefixes were already caught above (遥感影像分析 gives 2, 地类分析
            // gives 1). Only longer names reach here; for example, 地类分析 followed by more text
            // gives 3.
            return 3;
        }

        // Every other non-empty name gives 4, including 生态红线分析 and 审批备案 without its suffix.
        return 4;
    }


    /**
     * Fills the map only while it is empty, then returns the shared map itself. Changes a caller
     * makes to the returned map affect every later lookup, and clearing it causes a refill on the
     * next call.
     */
    public static HashMap<String, String> getLandOwnerCharacter() {
        if (landOwnerCharacterMap.isEmpty()) {
            landOwnerCharacterMap.put("lx10", "国有土地所有权");
            landOwnerCharacterMap.put("lx20", "国有土地使用权");
            landOwnerCharacterMap.put("lx30", "集体土地所有权");
            landOwnerCharacterMap.put("lx31", "村民小组");
            landOwnerCharacterMap.put("lx32", "村集体经济组织");
            landOwnerCharacterMap.put("lx33", "乡集体经济组织");
            landOwnerCharacterMap.put("lx34", "其他农民集体经济组织");
            landOwnerCharacterMap.put("lx40", "集体土地使用权");
        }
        return landOwnerCharacterMap;
    }

    /**
     * Translates an ownership code into its label, e.g. lx31 gives 村民小组. Null, empty or unknown
     * codes such as lx35 return null.
     */
    public static String getLandOwnerCharater(String type) {
        if (TextUtils.isEmpty(type)) return null;
        // Called only for its side effect of filling the map before the lookup below.
        getLandOwnerCharacter();
        if (landOwnerCharacterMap.keySet().contains(type)) {
            return landOwnerCharacterMap.get(type);
        }
        return null;
    }

}
