/*
 * Gathers the static constants used for cloud query results: date and number formats, default
 * strings, analysis names as the server returns them and as the screen shows them, broadcast
 * actions, timing values and picture sizes. Three lookups build on these constants.
 * getCloudAnalyzeModeByName sorts an analysis name into a mode from -1 to 4. getLandOwnerCharater
 * turns an ownership code into its name through a map that getLandOwnerCharacter fills on first
 * use, and getLocalIdFieldName picks which id field a query item uses.
 */
package com.garralin.cloudquery_gansu.cloud.bean;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class Constant {
	/**
	 * Full timestamp pattern using the device's default locale, unlike the Locale.CHINA formatters
	 * below.
	 */
	public static final SimpleDateFormat SDF_CLOUD_ERROR_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	// SimpleDateFormat用于展示
	public static final SimpleDateFormat SDF_CLOUD_ERROR_DISPLAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	/**
	 * Same pattern as SDF_CLOUD_ERROR_SERVER but fixed to Locale.CHINA; its display partner
	 * SDF_REQUESTTIME_DISPLAY drops the seconds and uses slashes.
	 */
	public static final SimpleDateFormat SDF_REQUESTTIME_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public static final SimpleDateFormat SDF_REQUESTTIME_DISPLAY = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);

	public static final SimpleDateFormat SDF_TEMPORAL_SERVER = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Compact form of SDF_TEMPORAL_SERVER's date, so parsing with one and formatting with the
	 * other converts between dashed and compact text.
	 */
	public static final SimpleDateFormat SDF_TEMPORAL_EXCHANGE = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

	/**
	 * Always prints two decimals with at least one integer digit, so 3.456 shows as 3.46 and 0.5
	 * as 0.50.
	 */
	public static final DecimalFormat DF_Province_RESULT_DISPLAY = new DecimalFormat("#0.00");
	/**
	 * Prints one decimal place, so 12.34 shows as 12.3 and 7 as 7.0.
	 */
	public static final DecimalFormat DF_CLOUD_RESULT_DISPLAY = new DecimalFormat("#0.0");

	// 存储默认字符串时的字串默认串
	public static final String CLOUD_RESULT_MJ_INVAL = "0.0";
	/**
	 * Count default; its area twin above equals what DF_CLOUD_RESULT_DISPLAY prints for zero.
	 */
	public static final String CLOUD_RESULT_COUNT_INVAL = "0";

	/**
	 * getCloudAnalyzeModeByName reads indexes 0 to 3 directly, so this array must keep at least
	 * four entries or that method throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] CLOUD_ANALYZE_TYPE = { "地类分析", "权属分析", "基本农田分析", "规划分析", };

	/**
	 * Holds the same four names as CLOUD_ANALYZE_TYPE joined with the ideographic comma; nothing
	 * links the two, so they must be edited together.
	 */
	public static final String INIT_ANALYZE_TYPES = "地类分析、权属分析、基本农田分析、规划分析";

	public static final String STR_NO_LANDGRADE = "非耕地";

	public static final int CLOUD_POINT_LENGTH = 400;
	public static final int MAP_CLOUD_TIP_TIME = 3000;
	/**
	 * FAIL_RESULT_INTERVAL below is fifteen times this value.
	 */
	public static final int GET_CLOUD_RESULT_INTERVAL = 20000;
	public static final int FAIL_RESULT_INTERVAL = 300000;// 取消轮询之前重新轮询间隔
	public static final int MAX_CLOUD_QUERY_MJ = 1000;

	// 广播
	public static final String BROADCAST_NO_CLOUD_RESULT = "cloud.result.none";
	/**
	 * Intent actions match by exact string, so sender and receiver must use the same constant.
	 */
	public static final String BROADCAST_ANALYZE_TYPE_CHANGE = "analyze.type.change";
	public static final String BROADCAST_NEW_CLOUD_BASIC = "basic.cloud.add";
	public static final String BROADCAST_NEW_CLOUD_VIP = "vip.cloud.add";
	public static final String BROADCAST_NEW_CLOUD_RESULT = "new.cloud.result";
	public static final String BROADCAST_RENAME_CLOUD = "cloud.rename";

	// ---------------------------------云查询返回值类型-----------------------------------------
	public static final String ANALYZE_TYPE_EXCHANGE_DZFX = "地灾风险等级分析";
	/**
	 * These exact texts drive getCloudAnalyzeModeByName and the switch labels in
	 * getLocalIdFieldName, so changing one changes how a result is classified; OWNERSHIP,
	 * PRIMEFARM, PLAN and LAND equal entries of CLOUD_ANALYZE_TYPE.
	 */
	public static final String ANALYZE_TYPE_EXCHANGE_DZYH = "地灾隐患分析";
	public static final String ANALYZE_TYPE_EXCHANGE_JBNTBH = "基本农田保护";
	public static final String ANALYZE_TYPE_EXCHANGE_KQSP = "矿权审批分析";
	public static final String ANALYZE_TYPE_EXCHANGE_NDJCCG = "年度监测成果";
	public static final String ANALYZE_TYPE_EXCHANGE_OWNERSHIP = "权属分析";
	public static final String ANALYZE_TYPE_EXCHANGE_PRIMEFARM = "基本农田分析";
	public static final String ANALYZE_TYPE_EXCHANGE_PLAN = "规划分析";
	public static final String ANALYZE_TYPE_EXCHANGE_SPBA = "审批备案分析";
	public static final String ANALYZE_TYPE_EXCHANGE_LAND = "地类分析";
	public static final String ANALYZE_TYPE_EXCHANGE_LANDGRADE = "耕地等别分析";
	public static final String ANALYZE_TYPE_EXCHANGE_ZRBHQ = "自然保护区分析";
	public static final String ANALYZE_TYPE_EXCHANGE_REMOTE = "遥感影像分析";
	public static final String ANALYZE_TYPE_EXCHANGE_PROOF = "举证成果分析";
	public static final String ANALYZE_TYPE_EXCHANGE_AreaPiecePrice = "区块地价分析";
	public static final String ANALYZE_TYPE_EXCHANGE_Slope = "坡度分析";
	public static final String ANALYZE_TYPE_EXCHANGE_UniteAnnualOutput = "统一年产值分析";
	public static final String ANALYZE_TYPE_EXCHANGE_LandUseZone = "土地用途区分析";
	public static final String ANALYZE_TYPE_EXCHANGE_QLSNationalBoundary = "祁连山国家界限分析";
	public static final String ANALYZE_TYPE_EXCHANGE_ForestryData = "林业数据分析";

	public static final String ANALYZE_TYPE_EXCHANGE_GJZRBHQ = "国家自然保护区分析";
	public static final String ANALYZE_TYPE_EXCHANGE_GJFJQ = "国家风景区分析";
	public static final String ANALYZE_TYPE_EXCHANGE_GJGY = "国家公园分析";
	public static final String ANALYZE_TYPE_EXCHANGE_WFYDFX = "违法用地分析";
	public static final String ANALYZE_TYPE_EXCHANGE_STHX = "生态红线分析";
	public static final String ANALYZE_TYPE_EXCHANGE_GQZRBHQ = "国情自然保护区分析";

	// ---------------------------------云分析项目类型-----------------------------------------
	public static final String ANALYZE_TYPE_SHOW_ZRBHQ = "自然保护地";
	/**
	 * Screen labels, kept apart from the server names above; PROOF and WFYDFX use identical text
	 * in both sets.
	 */
	public static final String ANALYZE_TYPE_SHOW_PLAN = "土地规划";
	public static final String ANALYZE_TYPE_SHOW_SPBA = "审批备案";
	public static final String ANALYZE_TYPE_SHOW_LAND = "土地分类";
	public static final String ANALYZE_TYPE_SHOW_LANDGRADE = "耕地等别";
	public static final String ANALYZE_TYPE_SHOW_REMOTE = "最新影像";
	public static final String ANALYZE_TYPE_SHOW_PROOF = "举证成果分析";
	public static final String ANALYZE_TYPE_SHOW_PRIMEFARM = "基本农田";
	public static final String ANALYZE_TYPE_SHOW_OWNERSHIP = "土地权属";

	public static final String ANALYZE_TYPE_SHOW_NDJCCG = "监测成果";

	public static final String ANALYZE_TYPE_SHOW_WFYDFX = "违法用地分析";
	public static final String ANALYZE_TYPE_SHOW_DZYH = "地灾隐患点";
	public static final String ANALYZE_TYPE_SHOW_DZFX = "地灾风险等级";
	public static final String ANALYZE_TYPE_SHOW_GJZRBHQ = "国家自然保护区";
	public static final String ANALYZE_TYPE_SHOW_GJFJQ = "国家风景区";
	public static final String ANALYZE_TYPE_SHOW_GJGY = "国家公园";
	public static final String ANALYZE_TYPE_SHOW_STHX = "生态红线";
	public static final String ANALYZE_TYPE_SHOW_GQZRBHQ = "保护区(国情)";

	public static final String ANALYZE_TYPE_SHOW_JBNTBH = "综合分析";

	public static final String ANALYZE_TYPE_SHOW_MULTIYEAR_LAND = "多年现状";
	public static final String ANALYZE_TYPE_SHOW_MULTIYEAR_REMOTE = "多年影像";
	public static final String ANALYZE_TYPE_SHOW_MULTIYEAR_FARM = "多年基本农田";
	public static final String ANALYZE_TYPE_SHOW_MULTIYEAR_PLAN = "多年土地规划";

	/**
	 * Integer division truncates: 2659 / 10 is 265, not 265.9.
	 */
	public static final int PIC_WIDTH = 2659 / 10;
	public static final int PIC_HEIGHT = 213;
	public static final int PIC_DIST_SCALE = 2;

	/**
	 * Starts empty and is filled only by getLandOwnerCharacter.
	 */
	private static HashMap<String, String> landOwnerCharacterMap = new HashMap<>();

	// 按分析名称返回分析模式，名称为空时返回-1
	public static int getCloudAnalyzeModeByName(String name) {
		// TextUtils.isEmpty covers both null and the empty string.
		if (TextUtils.isEmpty(name)) {
			return -1;
		}
		// An exact match on any of the four basic names gives mode 1.
		if (name.equals(Constant.CLOUD_ANALYZE_TYPE[0]) //
				|| name.equals(Constant.CLOUD_ANALYZE_TYPE[1]) //
				|| name.equals(Constant.CLOUD_ANALYZE_TYPE[2]) //
				|| name.equals(Constant.CLOUD_ANALYZE_TYPE[3])) {
			return 1;
		} else if (name.equals(Constant.ANALYZE_TYPE_EXCHANGE_SPBA) || //
				name.equals(Constant.ANALYZE_TYPE_EXCHANGE_ZRBHQ) || //
				name.equals(Constant.ANALYZE_TYPE_EXCHANGE_REMOTE) || //
				name.equals(Constant.ANALYZE_TYPE_EXCHANGE_NDJCCG) || //
				name.equals(Constant.ANALYZE_TYPE_EXCHANGE_PROOF)) {
			// An exact match on one of these five server names gives mode 2.
			return 2;
		} else if (name.startsWith(Constant.ANALYZE_TYPE_EXCHANGE_REMOTE) || name.startsWith(ANALYZE_TYPE_EXCHANGE_LAND)) {
			// Branch order matters here: exact 遥感影像分析 already returned 2 and exact 地类分析 returned
			// 1, so only longer names starting with either prefix reach mode 3.
			return 3;
		} else {
			// Every other non-empty name, for example 坡度分析 or 地灾隐患分析, gives mode 4.
			return 4;
		}
	}

	/**
	 * 权属性质代码 -> 权属性质名称
	 */
	public static HashMap<String, String> getLandOwnerCharacter() {
		// Fills only when the map is empty; the live map is returned, so a caller that clears it
		// triggers a refill and a caller that adds keys changes later lookups.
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
	 * Returns null for a null or empty code and for an unknown one: lx31 gives 村民小组, while lx35
	 * gives null.
	 */
	public static String getLandOwnerCharater(String ownerCharacterCode) {
		String value = null;
		if (!TextUtils.isEmpty(ownerCharacterCode)) {
			// The map stays empty until getLandOwnerCharacter runs, so this call must come before
			// the lookup.
			getLandOwnerCharacter();
			if (landOwnerCharacterMap.keySet().contains(ownerCharacterCode)) {
				value = landOwnerCharacterMap.get(ownerCharacterCode);
			}
		}
		return value;
	}

	/**
	 * Returns null when the item or its name is null or empty.
	 */
	public static String getLocalIdFieldName(CloudQueryItem cloudQueryItem) {
		String fieldName = null;
		if (cloudQueryItem != null && !TextUtils.isEmpty(cloudQueryItem.getName())) {
			// A string switch compares with equals, so the name must match a label exactly; any
			// extra text falls to the default.
			switch (cloudQueryItem.getName()) {
			/** 地类分析、权属分析、基本农田分析、规划分析、审批备案分析使用id字段 */
			case Constant.ANALYZE_TYPE_EXCHANGE_LAND:
			case Constant.ANALYZE_TYPE_EXCHANGE_OWNERSHIP:
			case Constant.ANALYZE_TYPE_EXCHANGE_PRIMEFARM:
			case Constant.ANALYZE_TYPE_EXCHANGE_PLAN:
			case Constant.ANALYZE_TYPE_EXCHANGE_SPBA:
				fieldName = "id";
				break;
			default:
				// Any other name, such as 坡度分析, uses cloudId.
				fieldName = "cloudId";
				break;
			}
		}
		return fieldName;
	}
}
