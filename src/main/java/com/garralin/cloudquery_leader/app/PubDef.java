/*
 * Holds the app's shared definitions: storage paths built from the device root path, database and
 * folder names, coordinate helpers and many small code tables. The coordinate helpers convert
 * between GeoPoint (integer microdegrees), GwPoint (double degrees), WGS84 MapPos and Web Mercator
 * MapPos. Several of them read the static flag Common.IS_WGS84 to decide whether map positions are
 * already degrees or Mercator. correctXY applies a per-area scale, rotation and shift that
 * AreaEntity stores as text. Each nested code class pairs int constants with a code-to-label
 * switch, usually a label-to-code switch and an ordered list of codes, so a new code must be added
 * to every one of them; the other nested classes are plain data holders.
 */
package com.garralin.cloudquery_leader.app;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.UtilsAssetsFile;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.mobile.core.BinaryData;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.projections.EPSG3857;
import com.garralin.mobile.projections.Projection;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 一些公共的定义
 *
 */
public class PubDef {
    /**
     * Folder name under the device root path; APP_PATH and most paths below are built from it, so
     * renaming it moves every file the app keeps under that root.
     */
    public static final String ROOTDIR				= "cloudquery_gansu";			//根目录
    /**
     * The log root sits directly under the device root, beside ROOTDIR rather than inside it; the
     * license folder further down reuses this name, but inside APP_PATH.
     */
    public static final String BASE_LOG_DIR_NAME	= "syslog_cloudquery_gansu";	//日志基础目录
    /**
     * Evaluated once, when PubDef is first loaded, so a root path that FileUtil reports
     * differently later is not picked up by any constant built on this one.
     */
    public static final String APP_PATH = FileUtil.getRootPath() + File.separator + ROOTDIR;
    /**
     * A sibling folder made by adding a suffix to APP_PATH, giving root/cloudquery_gansu_new next
     * to root/cloudquery_gansu.
     */
    public static final String APP_PATH_NEW = APP_PATH + "_new";

    /**
     * File name only; GARRALIN_LICESNE_PATH joins it onto the license folder.
     */
    public static final String GARRALIN_LICESNE_NAME = "cloudquery.lic";

    /**
     * These log paths name ERROR_LOG_DIR_NAME and its neighbours before those fields are declared.
     * That works because they are compile-time constant Strings whose values are inlined; a field
     * that was not a constant, referenced this way, would still be null during class setup and the
     * path would contain the text "null".
     */
    public static final String ERROR_LOG_DIR = FileUtil.getRootPath()+File.separator+BASE_LOG_DIR_NAME+File.separator+PubDef.ERROR_LOG_DIR_NAME;
    public static final String OPERATE_LOG_DIR = FileUtil.getRootPath()+File.separator+BASE_LOG_DIR_NAME+File.separator+PubDef.OPER_LOG_DIR_NAME;
    public static final String NET_LOG_DIR = FileUtil.getRootPath()+File.separator+BASE_LOG_DIR_NAME+File.separator+PubDef.NET_LOG_DIR_NAME;
    /**
     * Unlike most paths here it is built with '/' and ends in a slash, so a file name can be
     * appended without a separator.
     */
    public static final String OFFLINE_MAPS= APP_PATH + "/offlineMap/";
    /**
     * The empty string literal adds nothing; the path is APP_PATH, a separator and the folder
     * name.
     */
    public static final String REPOSITORY_PATH		= APP_PATH + "" + File.separator + "文档材料";			// 资料库
    public static final String LOGDIR			= APP_PATH + "" + File.separator + "日志";			// 日志
    /**
     * Written with '/' separators, so it nests two folders below APP_PATH.
     */
    public static final String MBTILE_PATH		= APP_PATH + "/offlinemaps/mbtiles";								//MBTiles目录
    /**
     * Backup and export folders sit under the device root, not under APP_PATH, so they are outside
     * the app folder; BACKUP_DIR_NAME and EXPORT_DIR_NAME are constants declared further down and
     * are inlined here.
     */
    public static final String BACKUP_PATH	= FileUtil.getRootPath()+"" + File.separator + PubDef.BACKUP_DIR_NAME;
    public static final String EXPORT_PATH	= FileUtil.getRootPath()+"" + File.separator + PubDef.EXPORT_DIR_NAME;
    public static final String SHAPE_PATH	= APP_PATH + "" + File.separator + "shapefile";
    /**
     * A cache folder under the device root with a trailing slash, outside APP_PATH.
     */
    public static final String GWMAP_CACHEPATH= FileUtil.getRootPath()+"/geowaymap/cache/";

    /**
     * The license folder is APP_PATH joined with BASE_LOG_DIR_NAME, a different place from the log
     * folders above, which sit under the device root.
     */
    public static final String GARRALIN_LICESNE_DIR	= APP_PATH + "" + File.separator + BASE_LOG_DIR_NAME;//cloudquery.lic存放的地方
    /**
     * Full license file path: the folder from GARRALIN_LICESNE_DIR plus GARRALIN_LICESNE_NAME,
     * spelled out again instead of reusing that constant.
     */
    public static final String GARRALIN_LICESNE_PATH	= APP_PATH + "" + File.separator + BASE_LOG_DIR_NAME+ File.separator + GARRALIN_LICESNE_NAME;    //cloudquery.lic存放地址

    /**
     * Bare file name; REGION_DIR_NAME below, despite its name, holds a full path rather than a
     * folder name.
     */
    public static final String REGION_INFO_FILENAME		= "region.cr";
    public static final String REGION_DIR_NAME		= APP_PATH + "" + File.separator + "region";					//区划信息目录名

    /**
     * File names only; no folder is attached to any of these in this class.
     */
    public static final String USER_DB_FILENAME		= "user.db";
    public static final String LEGEND_DB_FILENAME	= "legend.db";
    public static final String REGION_DB_FILENAME	= "region.db";
    public static final String CLOUD_DB_FILENAME	= "cloud.db";
    public static final String TBJT= "TBJT.db";
    public static final String MISSION_DB_FILENAME	= "wyjz.db";
    public static final String CHAT_DB_FILENAME		= "chat.db";
    public static final String HELP_DB_FILENAME		= "help.db";
    public static final String POI_DB_FILENAME=		"poi.db";
    public static final String VIDEO_DB_FILENAME=   "video.db";
    public static final String GALLERY_DB_FILENAME=		"gallery.db";
    public static final String GALLERY_LOG_DB_FILENAME="galleryLog.db";
    public static final String GALLERY_UPTMP_DB_FILENAME=		"Gallery_UPTMP.db";
    public static final String GALLERY_OPERRECORD_DB_FILENAME=		"Gallery_OperRecord.db";
    public static final String UPTMP_DB_FILENAME=		"UPTMP.db";
    public static final String DAILYTASK_DB_FILENAME = "dailytask.db";
    public static final String INTEREST_DB_FILENAME = "interest.db";
    /**
     * Spreadsheet file name with the .xls extension.
     */
    public static final String EXPORT_EXCEL_FILENAME = "图斑信息核实记录表.xls";

    /**
     * Import and export database file names; like the ones above they carry no folder.
     */
    public static final String IMPORT_DB_FILENAME = "import.db";
    public static final String EXPORT_DB_FILENAME = "export.db";
    /**
     * Folder names joined onto the device root by BACKUP_PATH and EXPORT_PATH above.
     */
    public static final String BACKUP_DIR_NAME = "智能调查备份数据2018";
    public static final String EXPORT_DIR_NAME = "智能调查导出成果2018";

    /**
     * Folder names only; none of the names from here to SATELLITE_IMAGERY_DIR is joined into a
     * path in this class.
     */
    public static final String TEMP_DIR_NAME		= "temp";			//TEMP目录名
    public static final String PIC_DIR_NAME		= "pic";										//PIC目录名
    public static final String SAVEPIC_DIR_NAME		= "savepics";									//savepics目录名
    public static final String PDF_DIR_NAME		= "pdf";												//pdf目录名
    public static final String WYJZ_DIR_NAME		= "wyjz";										//外业举证目录名
    public static final String CHAT_DIR_NAME		= "chat";											//chat目录名
    public static final String HELP_DIR_NAME		= "help";											//help目录名
    public static final String LAYER_DIR_NAME		= "layer";				//layer目录名
    public static final String _3D_DIR_NAME		= "3dtitle";						//3dtitle目录名
    public static final String SATELLITE_IMAGERY_DIR = "satelliteImageryDir";

    /**
     * These three are joined under the log root by ERROR_LOG_DIR, OPERATE_LOG_DIR and NET_LOG_DIR.
     */
    public static final String ERROR_LOG_DIR_NAME		= "errlog";							//错误日志目录名
    public static final String OPER_LOG_DIR_NAME	= "operlog";							//操作日志目录名
    public static final String NET_LOG_DIR_NAME		= "netlog";							//网络日志目录名
    public static final String SHARE_DIR_NAME		= "share";							//分享目录名

    public static final String CLOUD_DIR_NAME		= "cloud";							//云相关目录名
    public static final String SCAN_DIR_NAME				="scan";
    public static final String GALLERY_DIR_NAME		= "gallery";							//图文照片相关目录名
    public static final String SAVEMEDIAS_NAME="savemedias";
    public static final String GALLERY_MEDIA_DIR_NAME		= "media";							//图文照片媒体文件相关目录名
    public static final String DB_DIR_NAME="database";
    public static final String CONFIG_TASK_DIR_NAME="config_task";
    public static final String DAILYTASK_DIR_NAME = "dailytask";
    public static final String SCREENSHOT_DIR_NAME = "screenshot";
    public static final String VIDEO_DIR_NAME = "video";

    /**
     * SHAPE_DIR_NAME holds the same text as the literal used in SHAPE_PATH, but SHAPE_PATH does
     * not refer to it, so changing one leaves the other as it was.
     */
    public static final String ARCHIVE_DIR_NAME = "archive";
    public static final String SHAPE_DIR_NAME = "shapefile";


    public static final int INIT_LOGIN_MODE = 0; // 0是用户名密码登录 1 手机号验证码登录
    /**
     * These two carry the same values as the two modes described beside INIT_LOGIN_MODE;
     * GwLoginInfo starts from LOGIN_MODE_PASSWORD.
     */
    public static final int LOGIN_MODE_PASSWORD = 0;
    public static final int LOGIN_MODE_PHONE = 1;
    /**
     * Same folder text as the literal inside LOGDIR, which does not refer to this constant.
     */
    public static final String LOG_DIR_NAME="日志";

	/**
	 * Turns integer microdegrees into decimal degrees: a latitudeE6 of 39900000 gives dLat 39.9.
	 * Multiplying by 1.0 first forces double division so the fraction is kept instead of being cut
	 * by integer division. A null point gives null.
	 */
	public static GwPoint GeoPointToGwPoint(GeoPoint point) {
		if (point == null) {
			return null;
		}
		GwPoint gwPoint = new GwPoint();
		gwPoint.dLon = point.getLongitudeE6() * 1.0 / 1E06;
		gwPoint.dLat = point.getLatitudeE6() * 1.0 / 1E06;
		return gwPoint;
	}

	/**
	 * Builds a MapPos with x as longitude and y as latitude in degrees, the order every MapPos
	 * helper in this class expects; a null point gives null.
	 */
	public static MapPos GeoPointToMapPos84(GeoPoint point) {
		if (point == null) {
			return null;
		}
		return new MapPos(point.getLongitudeE6() * 1.0 / 1E06, point.getLatitudeE6() * 1.0 / 1E06);
	}

	/**
	 * Goes through WGS84 degrees first and then projects with a new EPSG3857 instance into Web
	 * Mercator metres; the null check returns before any projection is made.
	 */
	public static MapPos GeoPointToMapPosMec(GeoPoint point) {
		if (point == null) {
			return null;
		}
		MapPos pos = GeoPointToMapPos84(point);
		return new EPSG3857().fromWgs84(pos);
	}

	/**
	 * Converts degrees to microdegrees after moving latitude south by 0.0045 degrees; longitude is
	 * not shifted. A dLat of 30.0 becomes about 29995500, and because the cast truncates toward
	 * zero, floating error can lower the last digit by one. There is no null check, so point must
	 * not be null.
	 */
	public static GeoPoint GwPoint(GwPoint point) {
		return new GeoPoint((int) ((point.dLat - 0.0045) * 1E06), (int) (point.dLon * 1E06));
	}

	/**
	 * Moves latitude south by 2000 microdegrees, that is 0.002 degrees, and keeps longitude; the
	 * work is done in integers, so nothing is rounded. A null point gives null.
	 */
	public static GeoPoint GwPoint(GeoPoint point) {
		if (point == null) {
			return null;
		}
		return new GeoPoint(point.getLatitudeE6() - 2000, point.getLongitudeE6());
	}

	/**
	 * Plain degree-to-microdegree conversion with no offset; the cast truncates toward zero, so
	 * dLon 116.3974567 gives 116397456. GeoPoint takes latitude first, hence the argument order.
	 */
	public static GeoPoint GwPointOffGeoPoint(GwPoint point, Context context) {
		if (point == null) {
			return null;
		}
		return new GeoPoint((int) (point.dLat * 1E06), (int) (point.dLon * 1E06));
	}

	/**
	 * Same conversion as the method above: no offset, truncation toward zero, and null in gives
	 * null out.
	 */
	public static GeoPoint GwPointToGeoPoint(GwPoint point) {
		if (point == null) {
			return null;
		}
		return new GeoPoint((int) (point.dLat * 1E06), (int) (point.dLon * 1E06));
	}

	/**
	 * Passes through GeoPoint, so the position is cut to whole microdegrees before the MapPos is
	 * built; a null point stays null through both steps.
	 */
	public static MapPos GwPointToMapPos84(GwPoint point) {
		return GeoPointToMapPos84(GwPointToGeoPoint(point));
	}

	/**
	 * Reads y as latitude and x as longitude and truncates each to whole microdegrees, so
	 * 39.9999999 degrees becomes 39999999.
	 */
	public static GeoPoint MapPos84ToGeoPoint(MapPos pos) {
		if (pos == null) {
			return null;
		}
		return new GeoPoint((int) (pos.getY() * 1E06), (int) (pos.getX() * 1E06));
	}

	/**
	 * Projects WGS84 degrees into Web Mercator with a new EPSG3857 instance; null gives null.
	 */
	public static MapPos MapPos84ToPosMec(MapPos pos) {
		if (pos == null) {
			return null;
		}
		return new EPSG3857().fromWgs84(pos);
	}

	/**
	 * Unprojects Mercator to WGS84 and then truncates to microdegrees; the check on the
	 * intermediate result is what turns a null input into a null output.
	 */
	public static GeoPoint MapPosMecToGeoPoint(MapPos pos) {
		MapPos pos84 = MapPosMecToPos84(pos);
		if (pos84 == null) {
			return null;
		}
		return MapPos84ToGeoPoint(pos84);
	}

	/**
	 * Inverse of MapPos84ToPosMec: Web Mercator metres back to WGS84 degrees through a new
	 * EPSG3857 instance.
	 */
	public static MapPos MapPosMecToPos84(MapPos pos) {
		if (pos == null) {
			return null;
		}
		return new EPSG3857().toWgs84(pos);
	}

	/**
	 * Writes two lowercase hex digits per byte. The & 0xff maps a negative byte into 0..255, so
	 * byte -1 gives "ff" rather than a sign-extended value, and a single digit such as "a" for 10
	 * is padded to "0a", keeping the output exactly twice as long as the input array.
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xff);
			if (hex.length() == 1) {
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}

	/**
	 * Correction is asked for only when a mission exists and its isMyCreate flag is false; a null
	 * mission, or one marked as created by the user, returns the point untouched.
	 */
	public static GwPoint correctXY(GwPoint point, AreaEntity entity, Mission mission) {
		return correctXY(point, entity, mission != null && !mission.isMyCreate);
	}

	/**
	 * 按区域的缩放、旋转和平移参数校正坐标
	 */
	public static GwPoint correctXY(GwPoint point, AreaEntity entity, boolean needCorrect) {
		// Returns a new GwPoint only when correction is wanted, entity is present and all four
		// parameters are usable; in every other case the same point object comes back, so a caller
		// that changes the result also changes its input.
		if (point == null) {
			return null;
		}
		if (needCorrect && entity != null) {
			GwPoint corrected = new GwPoint();
			// The literal text "null" is rejected as well as null or empty values, so a parameter
			// stored as that word counts as missing. A value that is present but not a number
			// makes Double.parseDouble throw NumberFormatException, which is not caught here.
			if (!TextUtils.isEmpty(entity.offsetX) && !TextUtils.isEmpty(entity.offsetY)
					&& !TextUtils.isEmpty(entity.angle) && !TextUtils.isEmpty(entity.scale)
					&& !"null".equals(entity.offsetX) && !"null".equals(entity.offsetY) && !"null".equals(entity.angle)
					&& !"null".equals(entity.scale)) {
				double lon = point.dLon;
				double lat = point.dLat;
				double scale = Double.parseDouble(entity.scale);
				double angle = Double.parseDouble(entity.angle);
				double offsetX = Double.parseDouble(entity.offsetX);
				double offsetY = Double.parseDouble(entity.offsetY);
				// Scales first, then rotates about the origin by angle, which Math.cos and
				// Math.sin take in radians, then shifts. With lon 100, lat 30, scale 1, angle 0,
				// offsetX 0.001 and offsetY -0.002 the result is 100.001 and 29.998. Because the
				// rotation pivots on 0,0 rather than on the point, even a small angle moves a
				// point at these coordinates by far more than typical offsets.
				double scaledLon = lon * scale;
				double scaledLat = lat * scale;
				double x = scaledLon * Math.cos(angle) - Math.sin(angle) * scaledLat + offsetX;
				double y = scaledLon * Math.sin(angle) + scaledLat * Math.cos(angle) + offsetY;
				// x is stored as longitude and y as latitude, matching the order the inputs were
				// read in.
				corrected.dLon = x;
				corrected.dLat = y;
				return corrected;
			}
		}
		return point;
	}

	/**
	 * Creates dir first so the copy has a destination, then copies the asset only when the target
	 * file is missing; an existing file is never replaced, so a changed asset does not reach a
	 * device that already holds the old copy.
	 */
	public static void exportAssetFile(Context context, String dir, String fileName) {
		FileUtil.mkDirs(dir);
		String path = dir + File.separator + fileName;
		if (!new File(path).exists()) {
			UtilsAssetsFile.exportAssetFile(context, fileName, path, true);
		}
	}

	/**
	 * Maps numeric result codes to fixed labels: 0 and several negative codes each have their own,
	 * with -11 and -12 sharing one. Any other code, for example -5, falls to the default and gives
	 * the text "code:-5", so the result is never null.
	 */
	public static String getBaseErrorStr(int code) {
		switch (code) {
			case -14:
				return "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6";
			case 0:
				return "\u6210\u529f";
			case -12:
			case -11:
				return "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38";
			case -29:
				return "\u6587\u4ef6\u4e0d\u5b58\u5728";
			case -28:
				return "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3";
			case -27:
				return "\u8d85\u8fc7\u6700\u5927\u540c\u65f6\u4e0b\u8f7d\u6570";
			default:
				return "code:" + code;
		}
	}

	/**
	 * Converts a map position to WGS84 with getPos84FromPosOnMap and then truncates it to
	 * microdegrees; a null pos gives null.
	 */
	public static GeoPoint getGeoPointFromPosOnMap(Projection projection, MapPos pos) {
		return MapPos84ToGeoPoint(getPos84FromPosOnMap(projection, pos));
	}

	/**
	 * Hashes the bytes of str, taken in the platform default charset, with MD5 and returns 32
	 * lowercase hex characters, two for each of the 16 digest bytes. Any exception, including the
	 * NullPointerException from a null str, is caught and turned into an empty string, so a
	 * failure can only be told apart by that empty result.
	 */
	public static String getMD5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			return bytesToHexString(digest.digest());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Needs at least three points; fewer return null and a null list throws NullPointerException
	 * at the size check. The array gets one extra slot so the ring can be closed: three points
	 * give four coordinates, the last being the same object as the first. The result is WKT of the
	 * form POLYGON ((x1 y1, x2 y2, x3 y3, x1 y1)) with x as longitude.
	 */
	public static String getPolygonWktFromMapPos84(List<MapPos> list) {
		if (list.size() < 3) {
			return null;
		}
		Coordinate[] coordinates = new Coordinate[list.size() + 1];
		for (int i = 0; i < list.size(); i++) {
			coordinates[i] = new Coordinate(list.get(i).getX(), list.get(i).getY());
		}
		// 闭合环
		coordinates[list.size()] = coordinates[0];
		GeometryFactory factory = new GeometryFactory();
		// JTS rejects a LinearRing that is not closed or has fewer than four coordinates; the size
		// check and the copied first coordinate above are what satisfy both rules.
		Geometry geometry = factory.createPolygon(factory.createLinearRing(coordinates), null);
		if (geometry != null) {
			return geometry.toText();
		}
		return null;
	}

	/**
	 * When Common.IS_WGS84 is set, map positions are already WGS84 and pos is returned as it is;
	 * otherwise it is unprojected with the given projection, or with a new EPSG3857 when
	 * projection is null.
	 */
	public static MapPos getPos84FromPosOnMap(Projection projection, MapPos pos) {
		if (pos == null) {
			return null;
		}
		if (Common.IS_WGS84) {
			return pos;
		}
		return (projection == null ? new EPSG3857() : projection).toWgs84(pos);
	}

	/**
	 * With IS_WGS84 set the map holds degrees, so they are projected to Mercator; otherwise the
	 * map position is taken to be Mercator already and returned unchanged.
	 */
	public static MapPos getPosMecFromPosOnMap(MapPos pos) {
		if (pos == null) {
			return null;
		}
		return Common.IS_WGS84 ? new EPSG3857().fromWgs84(pos) : pos;
	}

	/**
	 * Opposite direction to getPos84FromPosOnMap, with the same flag test and the same EPSG3857
	 * fallback for a null projection.
	 */
	public static MapPos getPosOnMapFrom84(Projection projection, MapPos pos) {
		if (pos == null) {
			return null;
		}
		if (Common.IS_WGS84) {
			return pos;
		}
		return (projection == null ? new EPSG3857() : projection).fromWgs84(pos);
	}

	/**
	 * Converts microdegrees to degrees first, then projects like getPosOnMapFrom84; a null point
	 * stops at the first step and gives null.
	 */
	public static MapPos getPosOnMapFromGeoPoint(Projection projection, GeoPoint point) {
		MapPos pos = GeoPointToMapPos84(point);
		if (pos == null) {
			return null;
		}
		if (Common.IS_WGS84) {
			return pos;
		}
		return (projection == null ? new EPSG3857() : projection).fromWgs84(pos);
	}

	/**
	 * With IS_WGS84 set the map uses degrees, so the Mercator input is unprojected; otherwise
	 * Mercator is already the map's unit and pos is returned unchanged.
	 */
	public static MapPos getPosOnMapFromMerc(MapPos pos) {
		if (pos == null) {
			return null;
		}
		return Common.IS_WGS84 ? new EPSG3857().toWgs84(pos) : pos;
	}

	/**
	 * Decodes the resource to an Android bitmap, re-encodes it as PNG into memory and hands the
	 * bytes to the map library's Bitmap. PNG is lossless, so the quality argument of 100 has no
	 * effect on the output. decodeResource returns null for an id it cannot decode, and compress
	 * would then throw NullPointerException.
	 */
	public static Bitmap resIdToGwBitmap(Context context, int resId) {
		android.graphics.Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
		return Bitmap.createFromCompressed(new BinaryData(stream.toByteArray()));
	}

	/**
	 * Statistic type codes 1 to 4; this class defines no label switch for them.
	 */
	public static class StatisticsType {
		public static final int TDXZ = 1;
		public static final int YJJBNT = 2;
		public static final int JSYDGZQ = 3;
		public static final int SDL = 4;
	}

	/**
	 * Download state codes begin at 2; values 0 and 1 are not defined here.
	 */
	public static class OfflineMapState {
		public static final int DOWNLOAD_STOP= 2;
		public static final int DOWNLOAD_START= 3;
		public static final int DOWNLOAD_OVER= 4;
		public static final int DOWNLOAD_DEL= 5;
		public static final int DOWNLOAD_DATA= 6;
	}

	/**
	 * Admin and expert codes 1 to 4, and both switches cover exactly these four with matching
	 * labels, so getStrFromCode(3) fed back into getCodeFromStr gives 3. Unknown text gives 0 and
	 * an unknown code gives an empty string.
	 */
	public static class ExpertYhlb {
		public static final int NATION_EXPERT = 1;
		public static final int PROVINCE_EXPERT = 2;
		public static final int NATION_ADMIN = 3;
		public static final int PROVINCE_ADMIN = 4;

		/**
		 * TextUtils.isEmpty guards null as well as empty text, so unlike most label lookups in
		 * this file a null str is allowed and gives 0.
		 */
		public static int getCodeFromStr(String str) {
			if (TextUtils.isEmpty(str)) return 0;
			switch (str) {
				case "\u56fd\u5bb6\u7ea7\u7ba1\u7406\u5458":
					return NATION_ADMIN;
				case "\u7701\u7ea7\u7ba1\u7406\u5458":
					return PROVINCE_ADMIN;
				case "\u56fd\u5bb6\u7ea7\u4e13\u5bb6":
					return NATION_EXPERT;
				case "\u7701\u7ea7\u4e13\u5bb6":
					return PROVINCE_EXPERT;
				default:
					return 0;
			}
		}

		/**
		 * Codes outside 1 to 4, including 0, give an empty string.
		 */
		public static String getStrFromCode(int code) {
			switch (code) {
				case NATION_EXPERT:
					return "\u56fd\u5bb6\u7ea7\u4e13\u5bb6";
				case PROVINCE_EXPERT:
					return "\u7701\u7ea7\u4e13\u5bb6";
				case NATION_ADMIN:
					return "\u56fd\u5bb6\u7ea7\u7ba1\u7406\u5458";
				case PROVINCE_ADMIN:
					return "\u7701\u7ea7\u7ba1\u7406\u5458";
				default:
					return "";
			}
		}
	}

	/**
	 * Same pattern as ExpertYhlb with three codes; 0 means no match and an unknown code gives an
	 * empty string.
	 */
	public static class PublicYhlb {
		public static final int PROVINCE = 1;
		public static final int CITY = 2;
		public static final int TEAM = 3;

		/**
		 * Null or empty text returns 0 before the switch, so the String switch never sees null.
		 */
		public static int getCodeFromStr(String str) {
			if (TextUtils.isEmpty(str)) return 0;
			switch (str) {
				case "\u5e02\u53bf\u7ea7\u7ba1\u7406\u4eba\u5458":
					return CITY;
				case "\u4f5c\u4e1a\u961f\u4f0d":
					return TEAM;
				case "\u7701\u7ea7\u7ba1\u7406\u4eba\u5458":
					return PROVINCE;
				default:
					return 0;
			}
		}

		public static String getStrFromCode(int code) {
			switch (code) {
				case PROVINCE:
					return "\u7701\u7ea7\u7ba1\u7406\u4eba\u5458";
				case CITY:
					return "\u5e02\u53bf\u7ea7\u7ba1\u7406\u4eba\u5458";
				case TEAM:
					return "\u4f5c\u4e1a\u961f\u4f0d";
				default:
					return "";
			}
		}
	}

	/**
	 * Twenty department codes numbered 1 to 20 without gaps, which is what lets the static block
	 * fill list with a loop from ZZ to QT. A code added beyond QT would need that loop bound moved
	 * as well.
	 */
	public static class JflzBmmc {
		public static final int ZZ = 1;
		public static final int FG = 2;
		public static final int JY = 3;
		public static final int KJ = 4;
		public static final int GX = 5;
		public static final int GA = 6;
		public static final int MZ = 7;
		public static final int SF = 8;
		public static final int CZ = 9;
		public static final int RS = 10;
		public static final int ZRZY = 11;
		public static final int STHJ = 12;
		public static final int ZJ = 13;
		public static final int JTYS = 14;
		public static final int SL = 15;
		public static final int NYNC = 16;
		public static final int WL = 17;
		public static final int WSJK = 18;
		public static final int FPB = 19;
		public static final int QT = 20;

		/**
		 * Public, static and mutable: the same list object is shared by every caller, and anything
		 * added to it stays for the life of the process.
		 */
		public static List<Integer> list = new ArrayList<>();
		static {
			for (int code = ZZ; code <= QT; code++) {
				list.add(code);
			}
		}

		/**
		 * Returns the code as a String rather than an int, and "0" for a label it does not know. A
		 * String switch throws NullPointerException on null, so callers must pass non-null text.
		 */
		public static String getCodeFromStr(String str) {
			switch (str) {
				case "\u519c\u4e1a\u519c\u6751\u90e8\u95e8":
					return String.valueOf(NYNC);
				case "\u536b\u751f\u5065\u5eb7\u90e8\u95e8":
					return String.valueOf(WSJK);
				case "\u6276\u8d2b\u529e":
					return String.valueOf(FPB);
				case "\u4f4f\u5efa\u90e8\u95e8":
					return String.valueOf(ZJ);
				case "\u4eba\u793e\u90e8\u95e8":
					return String.valueOf(RS);
				case "\u5176\u4ed6\u90e8\u95e8":
					return String.valueOf(QT);
				case "\u516c\u5b89\u90e8\u95e8":
					return String.valueOf(GA);
				case "\u53d1\u6539\u90e8\u95e8":
					return String.valueOf(FG);
				case "\u53f8\u6cd5\u90e8\u95e8":
					return String.valueOf(SF);
				case "\u5de5\u4fe1\u90e8\u95e8":
					return String.valueOf(GX);
				case "\u81ea\u7136\u8d44\u6e90\u90e8\u95e8":
					return String.valueOf(ZRZY);
				case "\u6587\u65c5\u90e8\u95e8":
					return String.valueOf(WL);
				case "\u6559\u80b2\u90e8\u95e8":
					return String.valueOf(JY);
				case "\u6c34\u5229\u90e8\u95e8":
					return String.valueOf(SL);
				case "\u6c11\u653f\u90e8\u95e8":
					return String.valueOf(MZ);
				case "\u79d1\u6280\u90e8\u95e8":
					return String.valueOf(KJ);
				case "\u7ec4\u7ec7\u90e8\u95e8":
					return String.valueOf(ZZ);
				case "\u8d22\u653f\u90e8\u95e8":
					return String.valueOf(CZ);
				case "\u751f\u6001\u73af\u5883\u90e8\u95e8":
					return String.valueOf(STHJ);
				case "\u4ea4\u901a\u8fd0\u8f93\u90e8\u95e8":
					return String.valueOf(JTYS);
				default:
					return "0";
			}
		}

		/**
		 * Covers all twenty codes; any other value, including 0, gives an empty string.
		 */
		public static String getStrFromCode(int code) {
			switch (code) {
				case ZZ:
					return "\u7ec4\u7ec7\u90e8\u95e8";
				case FG:
					return "\u53d1\u6539\u90e8\u95e8";
				case JY:
					return "\u6559\u80b2\u90e8\u95e8";
				case KJ:
					return "\u79d1\u6280\u90e8\u95e8";
				case GX:
					return "\u5de5\u4fe1\u90e8\u95e8";
				case GA:
					return "\u516c\u5b89\u90e8\u95e8";
				case MZ:
					return "\u6c11\u653f\u90e8\u95e8";
				case SF:
					return "\u53f8\u6cd5\u90e8\u95e8";
				case CZ:
					return "\u8d22\u653f\u90e8\u95e8";
				case RS:
					return "\u4eba\u793e\u90e8\u95e8";
				case ZRZY:
					return "\u81ea\u7136\u8d44\u6e90\u90e8\u95e8";
				case STHJ:
					return "\u751f\u6001\u73af\u5883\u90e8\u95e8";
				case ZJ:
					return "\u4f4f\u5efa\u90e8\u95e8";
				case JTYS:
					return "\u4ea4\u901a\u8fd0\u8f93\u90e8\u95e8";
				case SL:
					return "\u6c34\u5229\u90e8\u95e8";
				case NYNC:
					return "\u519c\u4e1a\u519c\u6751\u90e8\u95e8";
				case WL:
					return "\u6587\u65c5\u90e8\u95e8";
				case WSJK:
					return "\u536b\u751f\u5065\u5eb7\u90e8\u95e8";
				case FPB:
					return "\u6276\u8d2b\u529e";
				case QT:
					return "\u5176\u4ed6\u90e8\u95e8";
				default:
					return "";
			}
		}
	}

	/**
	 * Three usage codes; the static list holds them in numeric order.
	 */
	public static class JflzLyqk {
		public static final int XZ = 1;
		public static final int HSSY = 2;
		public static final int JCSY = 3;

		public static List<Integer> list = new ArrayList<>();
		static {
			list.add(XZ);
			list.add(HSSY);
			list.add(JCSY);
		}

		/**
		 * Unknown labels give "0"; a null str throws NullPointerException, as with every String
		 * switch in this file that lacks an isEmpty guard.
		 */
		public static String getCodeFromStr(String str) {
			switch (str) {
				case "\u95f2\u7f6e":
					return String.valueOf(XZ);
				case "\u5f88\u5c11\u4f7f\u7528":
					return String.valueOf(HSSY);
				case "\u7ecf\u5e38\u4f7f\u7528":
					return String.valueOf(JCSY);
				default:
					return "0";
			}
		}

		/**
		 * Codes outside 1 to 3 give an empty string.
		 */
		public static String getStrFromCode(int code) {
			switch (code) {
				case XZ:
					return "\u95f2\u7f6e";
				case HSSY:
					return "\u5f88\u5c11\u4f7f\u7528";
				case JCSY:
					return "\u7ecf\u5e38\u4f7f\u7528";
				default:
					return "";
			}
		}
	}

	/**
	 * Seven reason codes 1 to 7; there is no static list because the set offered depends on the
	 * type passed to getList.
	 */
	public static class JflzMyhfhgydsx {
		public static final int WSQBLYDSX = 1;
		public static final int BFHSQTJ = 2;
		public static final int WYDJHZB = 3;
		public static final int TB = 4;
		public static final int BFHGH = 5;
		public static final int WJF = 6;
		public static final int QT = 7;

		/**
		 * Unknown labels give "0"; null text throws NullPointerException.
		 */
		public static String getCodeFromStr(String str) {
			switch (str) {
				case "\u4e0d\u7b26\u5408\u89c4\u5212":
					return String.valueOf(BFHGH);
				case "\u4e0d\u7b26\u5408\u7533\u8bf7\u6761\u4ef6":
					return String.valueOf(BFHSQTJ);
				case "\u505c\u6279":
					return String.valueOf(TB);
				case "\u5176\u4ed6":
					return String.valueOf(QT);
				case "\u672a\u7f34\u8d39":
					return String.valueOf(WJF);
				case "\u65e0\u7528\u5730\u8ba1\u5212\u6307\u6807":
					return String.valueOf(WYDJHZB);
				case "\u672a\u7533\u8bf7\u529e\u7406\u7528\u5730\u624b\u7eed":
					return String.valueOf(WSQBLYDSX);
				default:
					return "0";
			}
		}

		/**
		 * The first three codes are always present. type 1 then adds TB, BFHGH and WJF, giving 1,
		 * 2, 3, 4, 5, 6; any other type adds BFHGH, WJF and QT, giving 1, 2, 3, 5, 6, 7. A new
		 * list is built on every call, so callers may change it freely.
		 */
		public static List<Integer> getList(int type) {
			List<Integer> list = new ArrayList<>();
			list.add(WSQBLYDSX);
			list.add(BFHSQTJ);
			list.add(WYDJHZB);
			if (type == 1) {
				list.add(TB);
				list.add(BFHGH);
				list.add(WJF);
			} else {
				list.add(BFHGH);
				list.add(WJF);
				list.add(QT);
			}
			return list;
		}

		/**
		 * All seven codes have labels; others give an empty string.
		 */
		public static String getStrFromCode(int code) {
			switch (code) {
				case WSQBLYDSX:
					return "\u672a\u7533\u8bf7\u529e\u7406\u7528\u5730\u624b\u7eed";
				case BFHSQTJ:
					return "\u4e0d\u7b26\u5408\u7533\u8bf7\u6761\u4ef6";
				case WYDJHZB:
					return "\u65e0\u7528\u5730\u8ba1\u5212\u6307\u6807";
				case TB:
					return "\u505c\u6279";
				case BFHGH:
					return "\u4e0d\u7b26\u5408\u89c4\u5212";
				case WJF:
					return "\u672a\u7f34\u8d39";
				case QT:
					return "\u5176\u4ed6";
				default:
					return "";
			}
		}
	}

	/**
	 * WXZ is 0 and is left out of list, so list holds only the three real choices. An unknown
	 * label converts to "0", the same value as WXZ.
	 */
	public static class JflzYdsx {
		public static final int WXZ = 0;
		public static final int WSX = 1;
		public static final int SXBQ = 2;
		public static final int YSXDBHG = 3;

		public static List<Integer> list = new ArrayList<>();
		static {
			list.add(WSX);
			list.add(SXBQ);
			list.add(YSXDBHG);
		}

		/**
		 * Unknown labels give "0"; null throws NullPointerException.
		 */
		public static String getCodeFromStr(String str) {
			switch (str) {
				case "\u65e0\u624b\u7eed":
					return String.valueOf(WSX);
				case "\u6709\u624b\u7eed\u4f46\u662f\u4e0d\u5408\u89c4":
					return String.valueOf(YSXDBHG);
				case "\u624b\u7eed\u4e0d\u5168":
					return String.valueOf(SXBQ);
				default:
					return "0";
			}
		}

		/**
		 * WXZ has no case, so code 0 gives an empty string like any other unknown code.
		 */
		public static String getStrFromCode(int code) {
			switch (code) {
				case WSX:
					return "\u65e0\u624b\u7eed";
				case SXBQ:
					return "\u624b\u7eed\u4e0d\u5168";
				case YSXDBHG:
					return "\u6709\u624b\u7eed\u4f46\u662f\u4e0d\u5408\u89c4";
				default:
					return "";
			}
		}
	}

	/**
	 * As in JflzYdsx, WXZ is 0, missing from list and equal to the "0" that an unknown label
	 * converts to; list holds codes 1 to 7 in order.
	 */
	public static class JflzZygdlx {
		public static final int WXZ = 0;
		public static final int CGD = 1;
		public static final int XGLHGD = 2;
		public static final int GDGLYLZKYD = 3;
		public static final int SSNYD = 4;
		public static final int XCGCYD = 5;
		public static final int ZRZYGLQYD = 6;
		public static final int QTGD = 7;

		public static List<Integer> list = new ArrayList<>();
		static {
			list.add(CGD);
			list.add(XGLHGD);
			list.add(GDGLYLZKYD);
			list.add(SSNYD);
			list.add(XCGCYD);
			list.add(ZRZYGLQYD);
			list.add(QTGD);
		}

		/**
		 * Matching is exact, including the full-width punctuation inside the longer labels, so
		 * text copied with different punctuation converts to "0".
		 */
		public static String getCodeFromStr(String str) {
			switch (str) {
				case "\u4f11\u8015\u3001\u6482\u8352\u7684\u8015\u5730":
					return String.valueOf(XGLHGD);
				case "\u6309\u7167\u8015\u5730\u7ba1\u7406\u7684\u8bbe\u65bd\u519c\u7528\u5730":
					return String.valueOf(SSNYD);
				case "\u81ea\u7136\u8d44\u6e90\u7ba1\u7406\u90e8\u95e8\u8ba4\u5b9a\u4e3a\u8015\u5730\uff0c\u4f46\u6797\u4e1a\u7ba1\u7406\u90e8\u95e8\u8ba4\u5b9a\u4e3a\u6797\u5730\u3001\u8349\u539f\u7ba1\u7406\u90e8\u95e8\u8ba4\u5b9a\u4e3a\u8349\u5730\u7684\u571f\u5730":
					return String.valueOf(ZRZYGLQYD);
				case "\u7eaf\u8015\u5730":
					return String.valueOf(CGD);
				case "\u6309\u7167\u8015\u5730\u7ba1\u7406\u7684\u56ed\u5730\u3001\u6797\u5730\u3001\u8349\u5730\u3001\u5751\u5858\u7b49\u7528\u5730":
					return String.valueOf(GDGLYLZKYD);
				case "\u5176\u4ed6\u8015\u5730":
					return String.valueOf(QTGD);
				case "\u6309\u7167\u8015\u5730\u7ba1\u7406\u7684\u5730\u9762\u5df2\u786c\u5316\u7684\u4e61\u6751\u5e7f\u573a\u7b49\u7528\u5730":
					return String.valueOf(XCGCYD);
				default:
					return "0";
			}
		}

		/**
		 * WXZ and any other code without a case give an empty string.
		 */
		public static String getStrFromCode(int code) {
			switch (code) {
				case CGD:
					return "\u7eaf\u8015\u5730";
				case XGLHGD:
					return "\u4f11\u8015\u3001\u6482\u8352\u7684\u8015\u5730";
				case GDGLYLZKYD:
					return "\u6309\u7167\u8015\u5730\u7ba1\u7406\u7684\u56ed\u5730\u3001\u6797\u5730\u3001\u8349\u5730\u3001\u5751\u5858\u7b49\u7528\u5730";
				case SSNYD:
					return "\u6309\u7167\u8015\u5730\u7ba1\u7406\u7684\u8bbe\u65bd\u519c\u7528\u5730";
				case XCGCYD:
					return "\u6309\u7167\u8015\u5730\u7ba1\u7406\u7684\u5730\u9762\u5df2\u786c\u5316\u7684\u4e61\u6751\u5e7f\u573a\u7b49\u7528\u5730";
				case ZRZYGLQYD:
					return "\u81ea\u7136\u8d44\u6e90\u7ba1\u7406\u90e8\u95e8\u8ba4\u5b9a\u4e3a\u8015\u5730\uff0c\u4f46\u6797\u4e1a\u7ba1\u7406\u90e8\u95e8\u8ba4\u5b9a\u4e3a\u6797\u5730\u3001\u8349\u539f\u7ba1\u7406\u90e8\u95e8\u8ba4\u5b9a\u4e3a\u8349\u5730\u7684\u571f\u5730";
				case QTGD:
					return "\u5176\u4ed6\u8015\u5730";
				default:
					return "";
			}
		}
	}

	/**
	 * Eight reason codes 1 to 8; list is filled in numeric order.
	 */
	public static class JflzYhdzyy {
		public static final int BFHFHTJ = 1;
		public static final int XJWCJ = 2;
		public static final int CSHZJ = 3;
		public static final int CDZ = 4;
		public static final int JC = 5;
		public static final int ZY = 6;
		public static final int GM = 7;
		public static final int QT = 8;

		public static List<Integer> list = new ArrayList<>();
		static {
			list.add(BFHFHTJ);
			list.add(XJWCJ);
			list.add(CSHZJ);
			list.add(CDZ);
			list.add(JC);
			list.add(ZY);
			list.add(GM);
			list.add(QT);
		}

		/**
		 * Unknown labels give "0"; null text throws NullPointerException.
		 */
		public static String getCodeFromStr(String str) {
			switch (str) {
				case "\u51fa\u552e\u540e\u518d\u5efa":
					return String.valueOf(CSHZJ);
				case "\u4e0d\u7b26\u5408\u5206\u6237\u6761\u4ef6":
					return String.valueOf(BFHFHTJ);
				case "\u5176\u4ed6":
					return String.valueOf(QT);
				case "\u7ee7\u627f":
					return String.valueOf(JC);
				case "\u8d2d\u4e70":
					return String.valueOf(GM);
				case "\u8d60\u4e88":
					return String.valueOf(ZY);
				case "\u7eaf\u591a\u5360":
					return String.valueOf(CDZ);
				case "\u5efa\u65b0\u672a\u62c6\u65e7":
					return String.valueOf(XJWCJ);
				default:
					return "0";
			}
		}

		/**
		 * Codes outside 1 to 8 give an empty string.
		 */
		public static String getStrFromCode(int code) {
			switch (code) {
				case BFHFHTJ:
					return "\u4e0d\u7b26\u5408\u5206\u6237\u6761\u4ef6";
				case XJWCJ:
					return "\u5efa\u65b0\u672a\u62c6\u65e7";
				case CSHZJ:
					return "\u51fa\u552e\u540e\u518d\u5efa";
				case CDZ:
					return "\u7eaf\u591a\u5360";
				case JC:
					return "\u7ee7\u627f";
				case ZY:
					return "\u8d60\u4e88";
				case GM:
					return "\u8d2d\u4e70";
				case QT:
					return "\u5176\u4ed6";
				default:
					return "";
			}
		}
	}

	/**
	 * 建设类型
	 */
	public static class JflzFwlb {
		/**
		 * Twelve codes 1 to 12; getGgfwList and getChanYeList split them into two groups, with
		 * QITA in both.
		 */
		public static final int LWBG= 1;
		public static final int JY= 2;
		public static final int FW=3;
		public static final int WHYL=4;
		public static final int YLWS=5;
		public static final int JT=6;
		public static final int NCPJG=7;
		public static final int GYSC=8;
		public static final int LY=9;
		public static final int CCWL=10;
		public static final int SY=11;
		public static final int QITA=12;


		/**
		 * Uses break-terminated cases; a code outside 1 to 12 leaves the starting empty string.
		 */
		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case LWBG:
					type="村“两委”办公用房";
					break;
				case JY:
					type="学校、幼儿园等教育设施";
					break;
				case FW:
					type="敬老院等养老服务设施";
					break;
				case WHYL:
					type="图书馆、阅览室、礼堂及硬化了的公共广场等文化娱乐设施";
					break;
				case YLWS:
					type="卫生站、垃圾处理站、公共厕所等医疗卫生设施";
					break;
				case JT:
					type="祠堂、寺庙、教堂等设施";
					break;
				case NCPJG:
					type="农产品加工";
					break;
				case GYSC:
					type="其他工业生产";
					break;
				case LY:
					type="旅游";
					break;
				case CCWL:
					type="仓储物流";
					break;
				case SY:
					type="商业";
					break;
				case QITA:
					type="其他";
					break;
			}
			return type;
		}

		/**
		 * Unknown labels leave the starting "0"; code + "" turns the int into its decimal text, so
		 * NCPJG gives "7".
		 */
		public static String getCodeFromStr(String str) {
			String code = "0";
			switch (str) {
				case "村“两委”办公用房":
					code = LWBG + "";
					break;
				case "学校、幼儿园等教育设施":
					code = JY + "";
					break;
				case "敬老院等养老服务设施":
					code = FW + "";
					break;
				case "图书馆、阅览室、礼堂及硬化了的公共广场等文化娱乐设施":
					code = WHYL + "";
					break;
				case "卫生站、垃圾处理站、公共厕所等医疗卫生设施":
					code = YLWS + "";
					break;
				case "祠堂、寺庙、教堂等设施":
					code = JT + "";
					break;
				case "农产品加工":
					code = NCPJG + "";
					break;
				case "其他工业生产":
					code = GYSC + "";
					break;
				case "旅游":
					code = LY + "";
					break;
				case "仓储物流":
					code = CCWL + "";
					break;
				case "商业":
					code = SY + "";
					break;
				case "其他":
					code = QITA + "";
					break;
			}
			return code;
		}

		/**
		 * Codes 1 to 6 plus QITA (12), built new on each call.
		 */
		public static List<Integer> getGgfwList() {
			List<Integer> list = new ArrayList<>();
			list.add(LWBG);
			list.add(JY);
			list.add(FW);
			list.add(WHYL);
			list.add(YLWS);
			list.add(JT);
			list.add(QITA);
			return list;
		}

		/**
		 * Codes 7 to 11 plus QITA; together with getGgfwList every code appears once, except QITA,
		 * which appears in both.
		 */
		public static List<Integer> getChanYeList() {
			List<Integer> list = new ArrayList<>();
			list.add(NCPJG);
			list.add(GYSC);
			list.add(LY);
			list.add(CCWL);
			list.add(SY);
			list.add(QITA);
			return list;
		}
	}

	/**
	 *业主单位类型
	 */
	public static class JflzJsdwxz {
		/**
		 * Five owner-type codes 1 to 5.
		 */
		public static final int JGSYDW= 1;
		public static final int GYQY= 2;
		public static final int JTJJZZ=3;
		public static final int SRQY=4;
		public static final int QITA=5;


		/**
		 * A code outside 1 to 5 gives an empty string.
		 */
		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case JGSYDW:
					type="机关事业单位";
					break;
				case GYQY:
					type="国有企业";
					break;
				case JTJJZZ:
					type="集体经济组织";
					break;
				case SRQY:
					type="私人企业";
					break;
				case QITA:
					type="其他";
					break;
			}
			return type;
		}

		/**
		 * Unknown labels give an empty string here, not "0" as in JflzFwlb, so a caller that
		 * parses the result with Integer.parseInt gets a NumberFormatException for them.
		 */
		public static String getCodeFromStr(String str) {
			String code = "";
			switch (str) {
				case "机关事业单位":
					code = JGSYDW + "";
					break;
				case "国有企业":
					code = GYQY + "";
					break;
				case "集体经济组织":
					code = JTJJZZ + "";
					break;
				case "私人企业":
					code = SRQY + "";
					break;
				case "其他":
					code = QITA + "";
					break;
			}
			return code;
		}

		/**
		 * All five codes in numeric order, new list each call.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(JGSYDW);
			list.add(GYQY);
			list.add(JTJJZZ);
			list.add(SRQY);
			list.add(QITA);
			return list;
		}
	}

	/**
	 * 规划符合状态
	 */
	public static class JflzZtghqk {
		/**
		 * Three conformity codes starting at 1. The same labels in JflzCxghqk carry different
		 * numbers, BFH being 3 here and 4 there, so a stored code must be read with the class that
		 * wrote it.
		 */
		public static final int FUHE= 1;
		public static final int BFFH= 2;
		public static final int BFH=3;

		/**
		 * Codes outside 1 to 3 give an empty string.
		 */
		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case FUHE:
					type="符合";
					break;
				case BFFH:
					type="部分符合";
					break;
				case BFH:
					type="不符合";
					break;
			}
			return type;
		}

		/**
		 * Unknown labels give an empty string.
		 */
		public static String getCodeFromStr(String str) {
			String code = "";
			switch (str) {
				case "符合":
					code = FUHE + "";
					break;
				case "部分符合":
					code = BFFH + "";
					break;
				case "不符合":
					code = BFH+"";
					break;
			}
			return code;
		}

		/**
		 * Codes 1, 2, 3 in order.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(FUHE);
			list.add(BFFH);
			list.add(BFH);
			return list;
		}
	}

	/**
	 * Like JflzZtghqk with an extra first code WU, which moves every other code up by one; unknown
	 * labels here give "0" rather than an empty string.
	 */
	public static class JflzCxghqk {
		public static final int WU= 1;
		public static final int FUHE= 2;
		public static final int BFFH=3;
		public static final int BFH=4;

		/**
		 * Codes outside 1 to 4 give an empty string.
		 */
		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case WU:
					type="未编制规划";
					break;
				case FUHE:
					type="符合";
					break;
				case BFFH:
					type="部分符合";
					break;
		     	case BFH:
					type="不符合";
					break;
			}
			return type;
		}

		public static String getCodeFromStr(String str) {
			String code = "0";
			switch (str) {
				case "未编制规划":
					code = WU + "";
					break;
				case "符合":
					code = FUHE + "";
					break;
				case "部分符合":
					code = BFFH + "";
					break;
				case "不符合":
					code = BFH + "";
					break;
			}
			return code;
		}

		/**
		 * Codes 1 to 4 in order, with WU first.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(WU);
			list.add(FUHE);
			list.add(BFFH);
			list.add(BFH);
			return list;
		}
	}

	/**
	 * Three codes with FOU at 1 rather than 0, so a stored 0 has no label and gives an empty
	 * string.
	 */
	public static class JflzSfzrbhd {
		public static final int FOU= 1;
		public static final int HXQ= 2;
		public static final int YBKZQ=3;

		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case FOU:
					type="否";
					break;
				case HXQ:
					type="核心区";
					break;
				case YBKZQ:
					type="一般控制区";
					break;
			}
			return type;
		}

		/**
		 * Unknown labels give an empty string.
		 */
		public static String getCodeFromStr(String str) {
			String code = "";
			switch (str) {
				case "否":
					code = FOU + "";
					break;
				case "核心区":
					code = HXQ + "";
					break;
				case "一般控制区":
					code = YBKZQ+"";
					break;
			}
			return code;
		}

		/**
		 * Codes 1, 2, 3 in order.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(FOU);
			list.add(HXQ);
			list.add(YBKZQ);
			return list;
		}
	}

	/**
	 * Same three labels and numbers as JflzSfcz further down; the two classes are separate, so a
	 * change to one does not reach the other.
	 */
	public static class  JflzSfjbnt {
		public static final int FOU= 1;
		public static final int BUFEN= 2;
		public static final int QUANBU=3;

		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case FOU:
					type="否";
					break;
				case BUFEN:
					type="部分";
					break;
				case QUANBU:
					type="全部";
					break;
			}
			return type;
		}

		/**
		 * Unknown labels give an empty string; null throws NullPointerException.
		 */
		public static String getCodeFromStr(String str) {
			String code = "";
			switch (str) {
				case "否":
					code = FOU + "";
					break;
				case "部分":
					code = BUFEN + "";
					break;
				case "全部":
					code = QUANBU+"";
					break;
			}
			return code;
		}

		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(FOU);
			list.add(BUFEN);
			list.add(QUANBU);
			return list;
		}
	}

	/**
	 * Three codes; getCodeFromStr gives "0" for no match and getStrFromCode an empty string for an
	 * unknown code.
	 */
	public static class JflzSZqgzzt {
		public static final int QGPHLXLNYS = 1;
		public static final int ZAGZ = 2;
		public static final int QTZYY = 3;

		public static String getCodeFromStr(String str) {
			switch (str) {
				case "\u5176\u4ed6\u79cd\u517b\u4e1a":
					return String.valueOf(QTZYY);
				case "\u5f03\u8015\u629b\u8352\u8fde\u7eed\u4e24\u5e74\u4ee5\u4e0a":
					return String.valueOf(QGPHLXLNYS);
				case "\u6b63\u5728\u8015\u79cd":
					return String.valueOf(ZAGZ);
				default:
					return "0";
			}
		}

		/**
		 * Codes 1, 2, 3 in numeric order.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(QGPHLXLNYS);
			list.add(ZAGZ);
			list.add(QTZYY);
			return list;
		}

		public static String getStrFromCode(int code) {
			switch (code) {
				case QGPHLXLNYS:
					return "\u5f03\u8015\u629b\u8352\u8fde\u7eed\u4e24\u5e74\u4ee5\u4e0a";
				case ZAGZ:
					return "\u6b63\u5728\u8015\u79cd";
				case QTZYY:
					return "\u5176\u4ed6\u79cd\u517b\u4e1a";
				default:
					return "";
			}
		}
	}

	/**
	 * Two house-form codes; unknown labels give an empty string.
	 */
	public static class JflzFwxs {
		public static final int DMDHZZ= 1;
		public static final int DHCTZZ= 2;

		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case DMDHZZ:
					type="单户住宅";
					break;
				case DHCTZZ:
					type="多户住宅";
					break;
			}
			return type;
		}

		public static String getCodeFromStr(String str) {
			String code = "";
			switch (str) {
				case "单户住宅":
					code = DMDHZZ + "";
					break;
				case "多户住宅":
					code = DHCTZZ + "";
					break;
			}
			return code;
		}

		/**
		 * Both codes in numeric order.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(DMDHZZ);
			list.add(DHCTZZ);
			return list;
		}
	}

	/**
	 * QITA is 6 and CQAZ is 7, yet getList puts CQAZ before QITA, so list order is display order,
	 * not numeric order. LzgdJfyy uses the same numbers for the shared labels but has no CQAZ.
	 */
	public static class  JflzJfyy {
		public static final int FH= 1;
		public static final int YMBQ= 2;
		public static final int YDFPBQ=3;
		public static final int DZZHBQ=4;
		public static final int STZZBQ=5;
		public static final int CQAZ=7;
		public static final int QITA=6;

		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case FH:
					type="分户";
					break;
				case YMBQ:
					type="移民搬迁";
					break;
				case YDFPBQ:
					type="异地扶贫搬迁";
					break;
				case DZZHBQ:
					type="地质灾害搬迁";
					break;
				case STZZBQ:
					type="生态整治搬迁";
					break;
				case CQAZ:
					type="拆迁安置";
					break;
				case QITA:
					type="其他";
					break;
			}
			return type;
		}

		/**
		 * Unknown labels give "0".
		 */
		public static String getCodeFromStr(String str) {
			String code = "0";
			switch (str) {
				case "分户":
					code = FH + "";
					break;
				case "移民搬迁":
					code = YMBQ + "";
					break;
				case "异地扶贫搬迁":
					code = YDFPBQ + "";
					break;
				case "地质灾害搬迁":
					code = DZZHBQ+"";
					break;
				case "生态整治搬迁":
					code = STZZBQ+"";
					break;
				case "拆迁安置":
					code = CQAZ+"";
					break;
				case "其他":
					code = QITA+"";
					break;
			}
			return code;
		}

		/**
		 * Returns 1, 2, 3, 4, 5, 7, 6, with the "other" entry kept last.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(FH);
			list.add(YMBQ);
			list.add(YDFPBQ);
			list.add(DZZHBQ);
			list.add(STZZBQ);
			list.add(CQAZ);
			list.add(QITA);
			return list;
		}

	}

	/**
	 * 政治身份
	 */
	public static class JflzSf {
		/**
		 * Three codes; getList starts with QUNZHONG (3) and then gives 1 and 2.
		 */
		public static final int ZGDY= 1;
		public static final int GANBU = 2;
		public static final int QUNZHONG=3;

		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case ZGDY:
					type="中共党员";
					break;
				case GANBU:
					type="干部";
					break;
				case QUNZHONG:
					type="群众";
					break;
			}
			return type;
		}

		/**
		 * Unknown labels give "0".
		 */
		public static String getCodeFromStr(String str) {
			String code = "0";
			switch (str) {
				case "中共党员":
					code = ZGDY + "";
					break;
				case "干部":
					code = GANBU + "";
					break;
				case "群众":
					code = QUNZHONG + "";
					break;
			}
			return code;
		}

		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(QUNZHONG);
			list.add(ZGDY);
			list.add(GANBU);
			return list;
		}
	}

	/**
	 * Four codes 1 to 4; unknown labels give "0".
	 */
	public static class JflzSfbccm {
		public static final int BCCM= 1;
		public static final int WCCM= 2;
		public static final int CZJM=3;
		public static final int QITA=4;


		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case BCCM:
					type="本村村民";
					break;
				case WCCM:
					type="外村村民";
					break;
				case CZJM:
					type="城镇居民";
					break;
				case QITA:
					type="其他";
					break;
			}
			return type;
		}

		/**
		 * null text throws NullPointerException in the switch.
		 */
		public static String getCodeFromStr(String str) {
			String code = "0";
			switch (str) {
				case "本村村民":
					code = BCCM + "";
					break;
				case "外村村民":
					code = WCCM + "";
					break;
				case "城镇居民":
					code = CZJM + "";
					break;
				case "其他":
					code = QITA + "";
					break;
			}
			return code;
		}

		/**
		 * Codes 1 to 4 in order.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(BCCM);
			list.add(WCCM);
			list.add(CZJM);
			list.add(QITA);
			return list;
		}
	}

	/**
	 * Six codes 1 to 6; getCodeFromStr returns an empty string for no match.
	 */
	public static class JflzJszt {
		public static final int BCCM = 1;
		public static final int FBCCM = 2;
		public static final int CZJM = 3;
		public static final int CJT = 4;
		public static final int QIYE = 5;
		public static final int QTZT = 6;

		public static String getCodeFromStr(String str) {
			switch (str) {
				case "\u975e\u672c\u6751\u6751\u6c11":
					return String.valueOf(FBCCM);
				case "\u4f01\u4e1a":
					return String.valueOf(QIYE);
				case "\u6751\u96c6\u4f53":
					return String.valueOf(CJT);
				case "\u5176\u4ed6\u4e3b\u4f53":
					return String.valueOf(QTZT);
				case "\u57ce\u9547\u5c45\u6c11":
					return String.valueOf(CZJM);
				case "\u672c\u6751\u6751\u6c11":
					return String.valueOf(BCCM);
				default:
					return "";
			}
		}

		/**
		 * All six codes in numeric order.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(BCCM);
			list.add(FBCCM);
			list.add(CZJM);
			list.add(CJT);
			list.add(QIYE);
			list.add(QTZT);
			return list;
		}

		/**
		 * Codes outside 1 to 6 give an empty string.
		 */
		public static String getStrFromCode(int code) {
			switch (code) {
				case BCCM:
					return "\u672c\u6751\u6751\u6c11";
				case FBCCM:
					return "\u975e\u672c\u6751\u6751\u6c11";
				case CZJM:
					return "\u57ce\u9547\u5c45\u6c11";
				case CJT:
					return "\u6751\u96c6\u4f53";
				case QIYE:
					return "\u4f01\u4e1a";
				case QTZT:
					return "\u5176\u4ed6\u4e3b\u4f53";
				default:
					return "";
			}
		}
	}

	/**
	 * Four project-type codes; unknown labels give an empty string.
	 */
	public static class JflzXmlx {
		public static final int NCZJD = 1;
		public static final int NMGY = 2;
		public static final int NMXC = 3;
		public static final int QITA = 4;

		public static String getCodeFromStr(String str) {
			switch (str) {
				case "\u519c\u6751\u5b85\u57fa\u5730":
					return String.valueOf(NCZJD);
				case "\u5176\u4ed6":
					return String.valueOf(QITA);
				case "\u519c\u6c11\u516c\u5bd3":
					return String.valueOf(NMGY);
				case "\u519c\u6c11\u65b0\u6751":
					return String.valueOf(NMXC);
				default:
					return "";
			}
		}

		/**
		 * Codes 1 to 4 in order.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(NCZJD);
			list.add(NMGY);
			list.add(NMXC);
			list.add(QITA);
			return list;
		}

		public static String getStrFromCode(int code) {
			switch (code) {
				case NCZJD:
					return "\u519c\u6751\u5b85\u57fa\u5730";
				case NMGY:
					return "\u519c\u6c11\u516c\u5bd3";
				case NMXC:
					return "\u519c\u6c11\u65b0\u6751";
				case QITA:
					return "\u5176\u4ed6";
				default:
					return "";
			}
		}
	}

	/**
	 * Same values and labels as JflzSfjbnt, kept as a separate copy.
	 */
	public static class  JflzSfcz {
		public static final int FOU= 1;
		public static final int BUFEN= 2;
		public static final int QUANBU=3;

		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case FOU:
					type="否";
					break;
				case BUFEN:
					type="部分";
					break;
				case QUANBU:
					type="全部";
					break;
			}
			return type;
		}

		/**
		 * Unknown labels give an empty string.
		 */
		public static String getCodeFromStr(String str) {
			String code = "";
			switch (str) {
				case "否":
					code = FOU + "";
					break;
				case "部分":
					code = BUFEN + "";
					break;
				case "全部":
					code = QUANBU+"";
					break;
			}
			return code;
		}

		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(FOU);
			list.add(BUFEN);
			list.add(QUANBU);
			return list;
		}
	}

	/**
	 * 建设状态
	 */
	public static class  JflzJszk {
		/**
		 * Two construction-state codes; an unknown label gives an empty string.
		 */
		public static final int JIANCHENG= 1;
		public static final int ZAIJIAG= 2;

		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case JIANCHENG:
					type="建成";
					break;
				case ZAIJIAG:
					type="在建";
					break;
			}
			return type;
		}

		/**
		 * Note that the same label maps to 2 here but to 1 in LzgdJszk.
		 */
		public static String getCodeFromStr(String str) {
			String code = "";
			switch (str) {
				case "建成":
					code = JIANCHENG + "";
					break;
				case "在建":
					code = ZAIJIAG + "";
					break;
			}
			return code;
		}

		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(JIANCHENG);
			list.add(ZAIJIAG);
			return list;
		}
	}

	/**
	 * Eight codes 1 to 8. getChanYeList gives all eight; getGgfwList and getZhuZhaiList give the
	 * same seven, leaving out ZJRG (7).
	 */
	public static class JflzTdqdfs {
		public static final int CBD = 1;
		public static final int ZLD = 2;
		public static final int JTZY = 3;
		public static final int ZL = 4;
		public static final int GM = 5;
		public static final int LZ = 6;
		public static final int ZJRG = 7;
		public static final int QITA = 8;

		public static List<Integer> getChanYeList() {
			List<Integer> list = new ArrayList<>();
			list.add(CBD);
			list.add(ZLD);
			list.add(JTZY);
			list.add(ZL);
			list.add(GM);
			list.add(LZ);
			list.add(ZJRG);
			list.add(QITA);
			return list;
		}

		/**
		 * Unknown labels give "0"; null throws NullPointerException.
		 */
		public static String getCodeFromStr(String str) {
			switch (str) {
				case "\u5176\u4ed6":
					return String.valueOf(QITA);
				case "\u6d41\u8f6c":
					return String.valueOf(LZ);
				case "\u79df\u8d41":
					return String.valueOf(ZL);
				case "\u8d2d\u4e70":
					return String.valueOf(GM);
				case "\u627f\u5305\u5730":
					return String.valueOf(CBD);
				case "\u81ea\u7559\u5730":
					return String.valueOf(ZLD);
				case "\u4f5c\u4ef7\u5165\u80a1":
					return String.valueOf(ZJRG);
				case "\u96c6\u4f53\u81ea\u8425":
					return String.valueOf(JTZY);
				default:
					return "0";
			}
		}

		/**
		 * Seven codes without ZJRG, new list each call.
		 */
		public static List<Integer> getGgfwList() {
			List<Integer> list = new ArrayList<>();
			list.add(CBD);
			list.add(ZLD);
			list.add(JTZY);
			list.add(ZL);
			list.add(GM);
			list.add(LZ);
			list.add(QITA);
			return list;
		}

		/**
		 * Codes outside 1 to 8 give an empty string.
		 */
		public static String getStrFromCode(int code) {
			switch (code) {
				case CBD:
					return "\u627f\u5305\u5730";
				case ZLD:
					return "\u81ea\u7559\u5730";
				case JTZY:
					return "\u96c6\u4f53\u81ea\u8425";
				case ZL:
					return "\u79df\u8d41";
				case GM:
					return "\u8d2d\u4e70";
				case LZ:
					return "\u6d41\u8f6c";
				case ZJRG:
					return "\u4f5c\u4ef7\u5165\u80a1";
				case QITA:
					return "\u5176\u4ed6";
				default:
					return "";
			}
		}

		/**
		 * Same contents and order as getGgfwList.
		 */
		public static List<Integer> getZhuZhaiList() {
			List<Integer> list = new ArrayList<>();
			list.add(CBD);
			list.add(ZLD);
			list.add(JTZY);
			list.add(ZL);
			list.add(GM);
			list.add(LZ);
			list.add(QITA);
			return list;
		}
	}

	/**
	 * Three codes; unknown labels give an empty string.
	 */
	public static class JflzWflx {
		public static final int WFZD = 1;
		public static final int WFPD = 2;
		public static final int WFZR = 3;

		public static String getCodeFromStr(String str) {
			switch (str) {
				case "\u8fdd\u6cd5\u5360\u5730":
					return String.valueOf(WFZD);
				case "\u8fdd\u6cd5\u6279\u5730":
					return String.valueOf(WFPD);
				case "\u8fdd\u6cd5\u8f6c\u8ba9":
					return String.valueOf(WFZR);
				default:
					return "";
			}
		}

		/**
		 * Codes 1 to 3 in order.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(WFZD);
			list.add(WFPD);
			list.add(WFZR);
			return list;
		}

		public static String getStrFromCode(int code) {
			switch (code) {
				case WFZD:
					return "\u8fdd\u6cd5\u5360\u5730";
				case WFPD:
					return "\u8fdd\u6cd5\u6279\u5730";
				case WFZR:
					return "\u8fdd\u6cd5\u8f6c\u8ba9";
				default:
					return "";
			}
		}
	}

	/**
	 * Numbered ZHUZAI 1, GGFW 2, CHANYE 3; LzgdJslx gives the same CHANYE label the number 2, so a
	 * stored code must be read with the class it was written with.
	 */
	public static class JflzJslx{
		//住宅类
		public static final int ZHUZAI=1;
		//公共管理服务类
		public static final int GGFW=2;
		//产业类
		public static final int CHANYE=3;

		/**
		 * Codes other than 1 to 3 give an empty string.
		 */
		public  static String getStrFromCode(int code){
			String nameStr="";
			switch (code){
				case ZHUZAI:
					nameStr="住宅类";
					break;
				case CHANYE:
					nameStr="产业类";
					break;
				case GGFW:
					nameStr="公共管理服务类";
					break;
			}
			return nameStr;
		}

		/**
		 * Returns an int, with 0 for empty, null or unknown text; the isEmpty check makes null
		 * input allowed here.
		 */
		public static int getCodeFromStr(String str) {
			if(TextUtils.isEmpty(str))return 0;
			switch(str) {
				case "住宅类":
					return ZHUZAI;
				case "产业类":
					return CHANYE;
				case "公共管理服务类":
					return GGFW;
				default:
					return 0;
			}
		}

		/**
		 * Codes 1, 2, 3 in order.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(ZHUZAI);
			list.add(GGFW);
			list.add(CHANYE);
			return list;
		}
	}

	/**
	 * Twenty-two codes numbered 1 to 22 without gaps; getList relies on that by looping from
	 * DYLCTZZ to SHANGYE.
	 */
	public static class LzgdFwlb {
		public static final int DYLCTZZ = 1;
		public static final int DDZF = 2;
		public static final int JGSYBG = 3;
		public static final int JTYS = 4;
		public static final int SHUILI = 5;
		public static final int JIAOYU = 6;
		public static final int YLWS = 7;
		public static final int KEYAN = 8;
		public static final int WENHUA = 9;
		public static final int YINHANG = 10;
		public static final int YUANLIN = 11;
		public static final int LVHUA = 12;
		public static final int TIYU = 13;
		public static final int YOUZHENG = 14;
		public static final int TONGXUN = 15;
		public static final int NONGYONG = 16;
		public static final int ZONGJIAO = 17;
		public static final int LINGYUAN = 18;
		public static final int GONGYE = 19;
		public static final int CANGCHU = 20;
		public static final int YULE = 21;
		public static final int SHANGYE = 22;

		/**
		 * Unknown labels give an empty string; null text throws NullPointerException.
		 */
		public static String getCodeFromStr(String str) {
			switch (str) {
				case "\u673a\u5173\u4e8b\u4e1a\u529e\u516c":
					return String.valueOf(JGSYBG);
				case "\u5355\u5143\u697c\u6210\u5957\u4f4f\u5b85":
					return String.valueOf(DYLCTZZ);
				case "\u4ed3\u50a8":
					return String.valueOf(CANGCHU);
				case "\u4f53\u80b2":
					return String.valueOf(TIYU);
				case "\u519c\u7528":
					return String.valueOf(NONGYONG);
				case "\u5546\u4e1a":
					return String.valueOf(SHANGYE);
				case "\u56ed\u6797":
					return String.valueOf(YUANLIN);
				case "\u5a31\u4e50":
					return String.valueOf(YULE);
				case "\u5b97\u6559":
					return String.valueOf(ZONGJIAO);
				case "\u5de5\u4e1a":
					return String.valueOf(GONGYE);
				case "\u6587\u5316":
					return String.valueOf(WENHUA);
				case "\u6559\u80b2":
					return String.valueOf(JIAOYU);
				case "\u6c34\u5229":
					return String.valueOf(SHUILI);
				case "\u79d1\u7814":
					return String.valueOf(KEYAN);
				case "\u7eff\u5316":
					return String.valueOf(LVHUA);
				case "\u90ae\u653f":
					return String.valueOf(YOUZHENG);
				case "\u901a\u8baf":
					return String.valueOf(TONGXUN);
				case "\u9675\u56ed":
					return String.valueOf(LINGYUAN);
				case "\u94f6\u884c":
					return String.valueOf(YINHANG);
				case "\u4ea4\u901a\u8fd0\u8f93":
					return String.valueOf(JTYS);
				case "\u533b\u7597\u536b\u751f":
					return String.valueOf(YLWS);
				case "\u72ec\u680b\u4f4f\u623f":
					return String.valueOf(DDZF);
				default:
					return "";
			}
		}

		/**
		 * Builds a new list each call holding 1 through 22 in order; a code added past SHANGYE
		 * needs the loop bound changed.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			for (int code = DYLCTZZ; code <= SHANGYE; code++) {
				list.add(code);
			}
			return list;
		}

		/**
		 * Codes outside 1 to 22 give an empty string.
		 */
		public static String getStrFromCode(int code) {
			switch (code) {
				case DYLCTZZ:
					return "\u5355\u5143\u697c\u6210\u5957\u4f4f\u5b85";
				case DDZF:
					return "\u72ec\u680b\u4f4f\u623f";
				case JGSYBG:
					return "\u673a\u5173\u4e8b\u4e1a\u529e\u516c";
				case JTYS:
					return "\u4ea4\u901a\u8fd0\u8f93";
				case SHUILI:
					return "\u6c34\u5229";
				case JIAOYU:
					return "\u6559\u80b2";
				case YLWS:
					return "\u533b\u7597\u536b\u751f";
				case KEYAN:
					return "\u79d1\u7814";
				case WENHUA:
					return "\u6587\u5316";
				case YINHANG:
					return "\u94f6\u884c";
				case YUANLIN:
					return "\u56ed\u6797";
				case LVHUA:
					return "\u7eff\u5316";
				case TIYU:
					return "\u4f53\u80b2";
				case YOUZHENG:
					return "\u90ae\u653f";
				case TONGXUN:
					return "\u901a\u8baf";
				case NONGYONG:
					return "\u519c\u7528";
				case ZONGJIAO:
					return "\u5b97\u6559";
				case LINGYUAN:
					return "\u9675\u56ed";
				case GONGYE:
					return "\u5de5\u4e1a";
				case CANGCHU:
					return "\u4ed3\u50a8";
				case YULE:
					return "\u5a31\u4e50";
				case SHANGYE:
					return "\u5546\u4e1a";
				default:
					return "";
			}
		}
	}

	/**
	 * Six land-source codes 1 to 6.
	 */
	public static class  LzgdTdly {
		public static final int XFPZJD= 1;
		public static final int JCZJD= 2;
		public static final int ZJDJY=3;
		public static final int SZZD=4;
		public static final int LZHDTD=5;
		public static final int FFJYTD=6;

		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case XFPZJD:
					type="新分配宅基地";
					break;
				case JCZJD:
					type="继承宅基地";
					break;
				case ZJDJY:
					type="宅基地交易";
					break;
				case SZZD:
					type="擅自占地";
					break;
				case LZHDTD:
					type="流转获得土地";
					break;
				case FFJYTD:
					type="非法交易土地";
					break;
			}
			return type;
		}

		/**
		 * Unknown labels give an empty string.
		 */
		public static String getCodeFromStr(String str) {
			String code = "";
			switch (str) {
				case "新分配宅基地":
					code = XFPZJD + "";
					break;
				case "继承宅基地":
					code = JCZJD + "";
					break;
				case "宅基地交易":
					code = ZJDJY + "";
					break;
				case "擅自占地":
					code = SZZD+"";
					break;
				case "流转获得土地":
					code = LZHDTD+"";
					break;
				case "非法交易土地":
					code = FFJYTD+"";
					break;
			}
			return code;
		}

		/**
		 * Codes 1 to 6 in numeric order.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(XFPZJD);
			list.add(JCZJD);
			list.add(ZJDJY);
			list.add(SZZD);
			list.add(LZHDTD);
			list.add(FFJYTD);
			return list;
		}

	}

	/**
	 * Like JflzJfyy without CQAZ: codes 1 to 6 with QITA at 6, and unknown labels give "0".
	 */
	public static class  LzgdJfyy {
		public static final int FH= 1;
		public static final int YMBQ= 2;
		public static final int YDFPBQ=3;
		public static final int DZZHBQ=4;
		public static final int STZZBQ=5;
		public static final int QITA=6;

		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case FH:
					type="分户";
					break;
				case YMBQ:
					type="移民搬迁";
					break;
				case YDFPBQ:
					type="异地扶贫搬迁";
					break;
				case DZZHBQ:
					type="地质灾害搬迁";
					break;
				case STZZBQ:
					type="生态整治搬迁";
					break;
				case QITA:
					type="其他";
					break;
			}
			return type;
		}

		public static String getCodeFromStr(String str) {
			String code = "0";
			switch (str) {
				case "分户":
					code = FH + "";
					break;
				case "移民搬迁":
					code = YMBQ + "";
					break;
				case "异地扶贫搬迁":
					code = YDFPBQ + "";
					break;
				case "地质灾害搬迁":
					code = DZZHBQ+"";
					break;
				case "生态整治搬迁":
					code = STZZBQ+"";
					break;
				case "其他":
					code = QITA+"";
					break;
			}
			return code;
		}

		/**
		 * Codes 1 to 6 in numeric order.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(FH);
			list.add(YMBQ);
			list.add(YDFPBQ);
			list.add(DZZHBQ);
			list.add(STZZBQ);
			list.add(QITA);
			return list;
		}
	}

	/**
	 * 建设实施详细状态
	 */
	public static class  LzgdJszk {
		/**
		 * Three state codes; the label shared with JflzJszk has a different number there.
		 */
		public static final int ZAIJIAN= 1;
		public static final int TINGGONG= 2;
		public static final int JUNGONG= 3;

		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case ZAIJIAN:
					type="在建";
					break;
				case TINGGONG:
					type="停工";
					break;
				case JUNGONG:
					type="竣工";
					break;
			}
			return type;
		}

		/**
		 * Unknown labels give an empty string.
		 */
		public static String getCodeFromStr(String str) {
			String code = "";
			switch (str) {
				case "在建":
					code = ZAIJIAN + "";
					break;
				case "停工":
					code = TINGGONG + "";
					break;
				case "竣工":
					code = JUNGONG + "";
					break;
			}
			return code;
		}

		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(ZAIJIAN);
			list.add(TINGGONG);
			list.add(JUNGONG);
			return list;
		}
	}

	/**
	 * Three acquisition codes; unknown labels give an empty string.
	 */
	public static class LzgdSyztqdfwfs{
		//租赁
		public static final int ZL = 1;
		//交易
		public static final int JIAOYI = 2;
		//借用
		public static final int JIEYONG = 3;
		public static String getStrFromCode(int code) {
			String typeStr = "";
			switch (code) {
				case ZL:
					typeStr="租赁";
					break;
				case JIAOYI:
					typeStr="交易";
					break;
				case JIEYONG:
					typeStr="借用";
					break;
			}
			return typeStr;
		}

		public static String getCodeFromStr(String str) {
			String code = "";
			switch (str) {
				case "租赁":
					code = ZL + "";
					break;
				case "交易":
					code = JIAOYI + "";
					break;
				case "借用":
					code = JIEYONG + "";
					break;
			}
			return code;
		}

		/**
		 * Codes 1 to 3 in order.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(ZL);
			list.add(JIAOYI);
			list.add(JIEYONG);
			return list;
		}
	}

	/**
	 * Five codes; getList and getChanYeList return the same five in the same order, while
	 * getGgfwList returns only JTJJZZ and QT. Numbers differ from JflzJsdwxz, where JTJJZZ is 3
	 * rather than 1.
	 */
	public static class LzgdJsztXz {
		public static final int JTJJZZ= 1;
		public static final int GYQY= 2;
		public static final int SRQY=3;
		public static final int GR=4;
		public static final int QT=5;

		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case JTJJZZ:
					type="集体经济组织";
					break;
				case GYQY:
					type="国有企业";
					break;
				case SRQY:
					type="私人企业";
					break;
				case GR:
					type="个人";
					break;
				case QT:
					type="其他";
					break;
			}
			return type;
		}

		/**
		 * Unknown labels give "0".
		 */
		public static String getCodeFromStr(String str) {
			String code = "0";
			switch (str) {
				case "集体经济组织":
					code = JTJJZZ + "";
					break;
				case "国有企业":
					code = GYQY + "";
					break;
				case "私人企业":
					code = SRQY + "";
					break;
				case "个人":
					code = GR + "";
					break;
				case "其他":
					code = QT + "";
					break;
			}
			return code;
		}

		/**
		 * Only codes 1 and 5.
		 */
		public static List<Integer> getGgfwList() {
			List<Integer> list = new ArrayList<>();
			list.add(JTJJZZ);
			list.add(QT);
			return list;
		}

		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(JTJJZZ);
			list.add(GYQY);
			list.add(SRQY);
			list.add(GR);
			list.add(QT);
			return list;
		}


		/**
		 * 产业类
		 * @return
		 */
		public static List<Integer> getChanYeList() {
			List<Integer> list = new ArrayList<>();
			list.add(JTJJZZ);
			list.add(GYQY);
			list.add(SRQY);
			list.add(GR);
			list.add(QT);
			return list;
		}
	}

	/**
	 * Three codes; unknown labels give an empty string.
	 */
	public static class LzgdZzmm {
		public static final int DANGYUAN= 1;
		public static final int YBDANGYUAN= 2;
		public static final int QUNZHONG=3;

		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case DANGYUAN:
					type="党员";
					break;
				case YBDANGYUAN:
					type="预备党员";
					break;
				case QUNZHONG:
					type="群众";
					break;
			}
			return type;
		}

		public static String getCodeFromStr(String str) {
			String code = "";
			switch (str) {
				case "党员":
					code = DANGYUAN + "";
					break;
				case "预备党员":
					code = YBDANGYUAN + "";
					break;
				case "群众":
					code = QUNZHONG + "";
					break;
			}
			return code;
		}

		/**
		 * Codes 1 to 3 in order.
		 */
		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(DANGYUAN);
			list.add(YBDANGYUAN);
			list.add(QUNZHONG);
			return list;
		}
	}

	/**
	 * 房屋使用状态
	 */
	public static class  LzgdFwsyqk {
		/**
		 * MYSY is 1 and ZZSY is 2; getList puts ZZSY first.
		 */
		public static final int MYSY= 1;
		public static final int ZZSY= 2;

		public static String getStrFromCode(int code) {
			String type = "";
			switch (code) {
				case MYSY:
					type="未在使用";
					break;
				case ZZSY:
					type="正在使用";
					break;
			}
			return type;
		}

		/**
		 * Unknown labels give an empty string.
		 */
		public static String getCodeFromStr(String str) {
			String code = "";
			switch (str) {
				case "未在使用":
					code = MYSY + "";
					break;
				case "正在使用":
					code = ZZSY + "";
					break;
			}
			return code;
		}

		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(ZZSY);
			list.add(MYSY);
			return list;
		}
	}

	/**
	 * Five codes, but getList returns only ZHUZAI, CHANYE and GGFW; SSNY and LSYD still convert in
	 * both directions without appearing in that list.
	 */
	public static class LzgdJslx {
		public static final int ZHUZAI = 1;
		public static final int CHANYE=2;
		public static final int GGFW=3;
		public static final int SSNY=4;
		public static final int LSYD=5;

		/**
		 * Codes outside 1 to 5 give an empty string.
		 */
		public static String getStrFromCode(int code) {
			String type="";
			switch (code){
				case ZHUZAI:
					type="住宅类";
					break;
				case CHANYE:
					type="产业类";
					break;
				case GGFW:
					type="公共服务类";
					break;
				case SSNY:
					type="设施农业类";
					break;
				case LSYD:
					type="临时用地";
					break;
			}
			return type;
		}

		/**
		 * 0 for empty, null or unknown text.
		 */
		public static int getCodeFromStr(String str) {
			if(TextUtils.isEmpty(str))return 0;
			switch(str) {
				case "住宅类":
					return ZHUZAI;
				case "产业类":
					return CHANYE;
				case "公共服务类":
					return GGFW;
				case "设施农业类":
					return SSNY;
				case "临时用地":
					return LSYD;
				default:
					return 0;
			}
		}

		public static List<Integer> getList() {
			List<Integer> list = new ArrayList<>();
			list.add(ZHUZAI);
			list.add(CHANYE);
			list.add(GGFW);
			return list;
		}
	}

	/**
	 * Two user categories; 0 for empty, null or unknown text, and an empty string for unknown
	 * codes.
	 */
	public static class UserType {
		public static final int PUBLIC = 1;
		public static final int EXPERT = 2;

		public static int getCodeFromStr(String str) {
			if (TextUtils.isEmpty(str)) return 0;
			switch (str) {
				case "\u4e13\u5bb6":
					return EXPERT;
				case "\u516c\u4f17":
					return PUBLIC;
				default:
					return 0;
			}
		}

		public static String getStrFromCode(int code) {
			switch (code) {
				case PUBLIC:
					return "\u516c\u4f17";
				case EXPERT:
					return "\u4e13\u5bb6";
				default:
					return "";
			}
		}
	}

	/**
	 * Server selection codes are Strings "1" to "11", so comparing them needs equals rather than
	 * ==.
	 */
	public static class IpVersion {
		public static final String CESHI = "1";
		public static final String ZHENGSHI = "2";
		public static final String CHENLS = "3";
		public static final String LIUXUAN = "4";
		public static final String YANSHI = "5";
		public static final String ZHAOBIAO = "6";
		public static final String XINGNENG = "7";
		public static final String HUAWEIYUN = "8";
		public static final String YAOZHIYONG = "9";
		public static final String CUIWENJING = "10";
		public static final String ZHENGSHI_HTTPS = "11";
	}

	/**
	 * Text values, not numbers.
	 */
	public static class ErrorType {
		public static final String OTHERS = "others";
		public static final String SELF = "self";
	}

    /**
     * File entry: fileName starts as empty text, isExpand as false and fileSize as 0.
     */
    public static  class BackupEntity{
		 public String fileName = "";
		 public boolean isExpand = false;
		 public long fileSize;
	}

    /**
     * Colour codes 1 to 6.
     */
    public static class DialogColorType{
		//红色
		public static final int RED = 1;
		//黑色
		public static final int BLACK = 2;
		public static final int Part_RED=3;
		public static final int Title_Part_RED=4;
		public static final int Content_Part_RED=5;
		public static final int GREEN=6;
    }

	public static class Sfba{
		/**
		 * Codes 0, 1 and 2 have labels and anything else gives an empty string; 0 is a real value
		 * here, unlike most tables in this file, where codes start at 1.
		 */
		public static String getStrFromCode(int code) {
			String result = "";
			switch(code) {
				//未备案
				case 0:
					result = "未备案";
					break;
				//已备案
				case 1:
					result = "已备案";
					break;
				//非建设用地
				case 2:
					result = "非建设用地";
					break;
			}
			return result;
		}
	}

	public static class Sfzyjbnt{
		/**
		 * Only 1 and 0 have labels; other codes give an empty string.
		 */
		public static String getStrFromCode(int code) {
			String result = "";
			switch(code) {
				case 1:
					result = "占用";
					break;
				case 0:
					result = "不占用";
					break;
			}
			return result;
		}
	}

	public static class Wbgyy{
		/**
		 * Thirteen reasons, codes 1 to 13; anything else gives an empty string.
		 */
		public static String WbgyyCodeToStr(int code) {
			String type="";
			switch (code){
				case 1:
					type="设施农用地";
					break;
				case 2:
					type="依法批准的临时用地";
					break;
				case 3:
					type="农村道路";
					break;
				case 4:
					type="已恢复的管线施工等临时用地，或推平未实质建设的图斑";
					break;
				case 5:
					type="受灾土地（如洪水、泥石流、滑坡、塌陷等受灾土地）";
					break;
				case 6:
					type="临时堆场（如废品、沙土、砖瓦、建筑构件等临时堆放地）";
					break;
				case 7:
					type="违法用地，实地已拆除";
					break;
				case 8:
					type="塑料（竹、草等）大棚或地膜覆盖地等";
					break;
				case 9:
					type="因地表覆盖变化等原因，引起的影像特征变化，地类未变化（如盐碱地地表变化、坑塘水位变化、山林过火、作物种植品种改变等）";
					break;
				case 10:
					type="季节性晾晒场（如木材、药材、水产品等晾晒场）或打谷场";
					break;
				case 11:
					type="土地开发复垦整理等土地整治施工、滩涂围垦、农业结构调整、河流整治等";
					break;
				case 12:
					type="道路类型图斑（7类图斑）路基未确定或道路未贯通的";
					break;
				case 13:
					type="其他原因，需在备注栏详细说明";
					break;
			}
			return type;
		}
	}

	/**
	 * Codes are strings: 10 and 20, 30 and 40, and 31 to 34, which as text sort between 30 and 40.
	 */
	public static class Qsxz{
		public static final String GY_OWN="10";
		public static final String GY_USE="20";
		public static final String JT_OWN="30";
		public static final String JT_USE="40";
		public static final String CMXZ="31";
		public static final String CJZ="32";
		public static final String XJZ="33";
		public static final String QT="34";

		/**
		 * Returns null, not an empty string, for null or unknown codes, unlike the int-based
		 * tables above; string concatenation with that result would produce the text "null".
		 */
		public static String qsxzCodeToDetail(String code) {
			if (code == null)
				return null;
			switch (code) {
				case Qsxz.GY_OWN:
					return "国有土地所有权";
				case Qsxz.GY_USE:
					return "国有土地使用权";
				case Qsxz.JT_OWN:
					return "集体土地所有权";
				case Qsxz.CMXZ:
					return "村民小组";
				case Qsxz.CJZ:
					return "村集体经济组织";
				case Qsxz.XJZ:
					return "乡集体经济组织";
				case Qsxz.QT:
					return "其它农民集体经济组织";
				case Qsxz.JT_USE:
					return "集体土地使用权";
				default:
					return null;
			}
		}
	}

	/**
	 * Codes 201 to 205 plus three with an A suffix; matching is exact and case-sensitive, so
	 * "201a" does not match "201A".
	 */
	public static class Czcbz{
		public static final String CS="201";
		public static final String JZZ="202";
		public static final String CZ="203";
		public static final String CK="204";
		public static final String FJMS="205";
		public static final String CSA="201A";
		public static final String JZZA="202A";
		public static final String CZA="203A";

		/**
		 * null for a null or unknown code.
		 */
		public static String czcbzJcToDetail(String code) {
			if (code == null)
				return null;
			switch (code) {
				case Czcbz.CS:
					return "城市";
				case Czcbz.JZZ:
					return "建制镇";
				case Czcbz.CZ:
					return "村庄";
				case Czcbz.CK:
					return "采矿用地";
				case Czcbz.FJMS:
					return "风景名胜及特殊用地";
				case Czcbz.CSA:
					return "城市独立工业用地";
				case Czcbz.JZZA:
					return "建制镇独立工业用地";
				case Czcbz.CZA:
					return "村庄独立工业用地";
				default:
					return null;
			}
		}
	}

	/**
	 * Four-letter codes matched exactly and case-sensitively.
	 */
	public static class Gdxhbz{
		public static final String HDGD="HDGD";
		public static final String LQGD="LQGD";
		public static final String MQGD="MQGD";
		public static final String SHGD="SHGD";
		public static final String HQGD="HQGD";

		/**
		 * null for a null or unknown code.
		 */
		public static String gdxhbzJcToDetail(String code) {
			if (code == null)
				return null;
			switch (code) {
				case Gdxhbz.HDGD:
					return "河道内或滩涂上耕地";
				case Gdxhbz.LQGD:
					return "林区内的耕地";
				case Gdxhbz.MQGD:
					return "牧区内的耕地";
				case Gdxhbz.SHGD:
					return "荒漠化沙化耕地";
				case Gdxhbz.HQGD:
					return "湖区或滩涂上耕地";
				default:
					return null;
			}
		}
	}

	/**
	 * Two-letter codes matched exactly; lower-case input does not match.
	 */
	public static class Tbbj{
		public static final String BB="BB";
		public static final String BC="BC";
		public static final String CT="CT";
		public static final String XZ="XZ";

		/**
		 * null for a null or unknown code.
		 */
		public static String tbbjJcToDetail(String code) {
			if (code == null)
				return null;
			switch (code) {
				case Tbbj.BB:
					return "图斑边界不变";
				case Tbbj.BC:
					return "图斑边界变化见高精度补测数据";
				case Tbbj.CT:
					return "图斑边界变化见调绘草图";
				case Tbbj.XZ:
					return "图斑分割或新增图斑";
				default:
					return null;
			}
		}
	}

	/**
	 * Six codes; the lookup below returns null for null or unknown input.
	 */
	public static class Wjzlx{
		public static final String LXJZ="LXJZ";
		public static final String YXYZ="YXYZ";
		public static final String XTB="XTB";
		public static final String YBZ="YBZ";
		public static final String PY="PY";
		public static final String QT="QT";

		public static String WbglxJcToDetail(String code) {
			if (code == null)
				return null;
			switch (code) {
				case Wjzlx.LXJZ:
					return "同一道路或影像特征明显的同类型图斑可按类型举证（需在外业备注中填写按类型举证的典型图斑编号）";
				case Wjzlx.YXYZ:
					return "调查地类与影像特征明显一致图斑";
				case Wjzlx.XTB:
					return "不一致部分为狭长或小图斑";
				case Wjzlx.YBZ:
					return "已标注种植属性图斑";
				case Wjzlx.PY:
					return "偏移图斑";
				case Wjzlx.QT:
					return "其他情况";
				default:
					return null;
			}
		}
	}

	/**
	 * A name with a selection flag that starts false unless the two-argument constructor sets it.
	 */
	public static class ChooseEntity {
		public String name;
		public boolean isChoose = false;

		public ChooseEntity() {
		}

		public ChooseEntity(String name, boolean isChoose) {
			this.name = name;
			this.isChoose = isChoose;
		}
	}

    /**
     * Account fields; id, name, orgId and institution start as empty strings, while the other
     * object fields start null and the numbers at 0.
     */
    public static class UserAccount{
		public String id = "";
		//账号id
		public String accid;
		public String regionName;
		public String regionCode;
		public String name="";
		public String phone;
		public String token;
		public int userType;
		public String ywlx;
		public String involveProvince;
		public int yhlb;
		//单位id
		public String orgId="";
		//单位
		public String institution="";
		//经度
		public float dCenterLon;
		//纬度
		public float dCenterLat;
		public String imgUrl;
		public boolean isOnline;
	}

	/**
	 * 区域
	 * */
	public static class AreaEntity implements Serializable{
	    //区县代码
	    public String countyCode="";
	    //区县名称
	    public String countyName="";
	    /**
	     * Double degrees, both 0 until set.
	     */
	    public double latitude;
		public double longitude;
		//是否是当前区县
		public int isCurrent=0;
		//受理时间
		public String acceptTime="";
		//提交时间
		public String submitTime="";
		/**
		 * Correction parameters that correctXY parses as decimal text; they stay null until set,
		 * and correctXY skips correction while any of them is null, empty or the text "null".
		 */
		public String offsetX = null;
		public String offsetY = null;
		public String angle = null;
		public String scale = null;

		/**
		 * The three load flags all start true.
		 */
		public boolean hasBgdcLoad = true;
		//是否加载了天地图
		public boolean hasTdtLoad = true;
		public boolean hasWxypLoad = true;

		/**
		 * Download bookkeeping: the mbtile fields and the tbjt fields each keep a total length, a
		 * finished length, a version, a URL, a loading version and stop and downloading flags,
		 * starting at zero, empty text or false.
		 */
		public boolean isLoading = false;
		public long version = 0;
		public String dataUrl = "";
		public int mbtileLength;
		public int mbtileFinishedLength;
		public long mbtileVersion = 0;
		public String mbtileUrl = "";
		public int tbjtLength;
		public int tbjtFinishedLength;
		public long tbjtVersion = 0;
		public String tbjtUrl = "";
		//是否展示升级
		public boolean isShowUpdate = false;
		public long tbjtLoadingVersion = 0;
		public boolean isTbjtStop=false;
		public boolean isTbjtDownloading=false;
		public long mbtileLoadingVersion = 0;
		public boolean isMbtileStop=false;
		public boolean isMbtileDownloading=false;
	}

	/**
	 * 地类
	 */
	public static class SdlxDef {
		/**
		 * Top-level land class: its index, its name from SdlxCodeToStr and its second-level
		 * entries.
		 */
		public int index;
		public String stairName;
		/**
		 * Starts empty and is filled only by the int constructor.
		 */
		public List<TwoSdlxDef> secondSdlx=new ArrayList<>();
		/**
		 * Leaves index 0, stairName null and secondSdlx empty.
		 */
		public SdlxDef(){

		}

		/**
		 * Fills secondSdlx with the second-level entries for index 1 to 12; each code has four
		 * digits whose first two equal the index, so index 7 gives 0701 and 0702. Any other index
		 * leaves the list empty and stairName an empty string.
		 */
		public SdlxDef(int index){
			this.index = index;
			stairName = SdlxCodeToStr(index);
			switch (index) {
				case 1:
					secondSdlx.add(new TwoSdlxDef("水田", "0101"));
					secondSdlx.add(new TwoSdlxDef("水浇地", "0102"));
					secondSdlx.add(new TwoSdlxDef("旱地", "0103"));
					break;
				case 2:
					secondSdlx.add(new TwoSdlxDef("果园", "0201"));
					secondSdlx.add(new TwoSdlxDef("茶园", "0202"));
					secondSdlx.add(new TwoSdlxDef("橡胶园", "0203"));
					secondSdlx.add(new TwoSdlxDef("其它园地", "0204"));
					break;
				case 3:
					secondSdlx.add(new TwoSdlxDef("乔木林地", "0301"));
					secondSdlx.add(new TwoSdlxDef("竹林地", "0302"));
					secondSdlx.add(new TwoSdlxDef("红树林地", "0303"));
					secondSdlx.add(new TwoSdlxDef("森林沼泽", "0304"));
					secondSdlx.add(new TwoSdlxDef("灌木林地", "0305"));
					secondSdlx.add(new TwoSdlxDef("灌丛沼泽", "0306"));
					secondSdlx.add(new TwoSdlxDef("其他林地", "0307"));
					break;
				case 4:
					secondSdlx.add(new TwoSdlxDef("天然牧草地", "0401"));
					secondSdlx.add(new TwoSdlxDef("沼泽草地", "0402"));
					secondSdlx.add(new TwoSdlxDef("人工牧草地", "0403"));
					secondSdlx.add(new TwoSdlxDef("其他草地", "0404"));
					break;
				case 5:
					secondSdlx.add(new TwoSdlxDef("零售商业用地", "0501"));
					secondSdlx.add(new TwoSdlxDef("批发市场用地", "0502"));
					secondSdlx.add(new TwoSdlxDef("餐饮用地", "0503"));
					secondSdlx.add(new TwoSdlxDef("旅馆用地", "0504"));
					secondSdlx.add(new TwoSdlxDef("商务金融用地", "0505"));
					secondSdlx.add(new TwoSdlxDef("娱乐用地", "0506"));
					secondSdlx.add(new TwoSdlxDef("其他商服用地", "0507"));
					break;
				case 6:
					secondSdlx.add(new TwoSdlxDef("工业用地", "0601"));
					secondSdlx.add(new TwoSdlxDef("采矿用地", "0602"));
					secondSdlx.add(new TwoSdlxDef("盐田", "0603"));
					secondSdlx.add(new TwoSdlxDef("仓储用地", "0604"));
					break;
				case 7:
					secondSdlx.add(new TwoSdlxDef("城镇住宅用地", "0701"));
					secondSdlx.add(new TwoSdlxDef("农村宅基地", "0702"));
					break;
				case 8:
					secondSdlx.add(new TwoSdlxDef("机关团体用地", "0801"));
					secondSdlx.add(new TwoSdlxDef("新闻出版用地", "0802"));
					secondSdlx.add(new TwoSdlxDef("教育用地", "0803"));
					secondSdlx.add(new TwoSdlxDef("科研用地", "0804"));
					secondSdlx.add(new TwoSdlxDef("医疗卫生用地", "0805"));
					secondSdlx.add(new TwoSdlxDef("社会福利用地", "0806"));
					secondSdlx.add(new TwoSdlxDef("文化设施用地", "0807"));
					secondSdlx.add(new TwoSdlxDef("体育用地", "0808"));
					secondSdlx.add(new TwoSdlxDef("公用设施用地", "0809"));
					secondSdlx.add(new TwoSdlxDef("公园与绿地", "0810"));
					break;
				case 9:
					secondSdlx.add(new TwoSdlxDef("军事设施用地", "0901"));
					secondSdlx.add(new TwoSdlxDef("使领馆用地", "0902"));
					secondSdlx.add(new TwoSdlxDef("监教场所用地", "0903"));
					secondSdlx.add(new TwoSdlxDef("宗教用地", "0904"));
					secondSdlx.add(new TwoSdlxDef("殡葬用地", "0905"));
					secondSdlx.add(new TwoSdlxDef("风景名胜设施用地", "0906"));
					break;
				case 10:
					secondSdlx.add(new TwoSdlxDef("铁路用地", "1001"));
					secondSdlx.add(new TwoSdlxDef("轨道交通用地", "1002"));
					secondSdlx.add(new TwoSdlxDef("公路用地", "1003"));
					secondSdlx.add(new TwoSdlxDef("城镇村道路用地", "1004"));
					secondSdlx.add(new TwoSdlxDef("交通服务场站用地", "1005"));
					secondSdlx.add(new TwoSdlxDef("农村道路", "1006"));
					secondSdlx.add(new TwoSdlxDef("机场用地", "1007"));
					secondSdlx.add(new TwoSdlxDef("港口码头用地", "1008"));
					secondSdlx.add(new TwoSdlxDef("管道运输用地", "1009"));
					break;
				case 11:
					secondSdlx.add(new TwoSdlxDef("河流水面", "1101"));
					secondSdlx.add(new TwoSdlxDef("湖泊水面", "1102"));
					secondSdlx.add(new TwoSdlxDef("水库水面", "1103"));
					secondSdlx.add(new TwoSdlxDef("坑塘水面", "1104"));
					secondSdlx.add(new TwoSdlxDef("沿海滩涂", "1105"));
					secondSdlx.add(new TwoSdlxDef("内陆滩涂", "1106"));
					secondSdlx.add(new TwoSdlxDef("沟渠", "1107"));
					secondSdlx.add(new TwoSdlxDef("沼泽地", "1108"));
					secondSdlx.add(new TwoSdlxDef("水工建筑用地", "1109"));
					secondSdlx.add(new TwoSdlxDef("冰川及永久积雪", "1110"));
					break;
				case 12:
					secondSdlx.add(new TwoSdlxDef("空闲地", "1201"));
					secondSdlx.add(new TwoSdlxDef("设施农用地", "1202"));
					secondSdlx.add(new TwoSdlxDef("田坎", "1203"));
					secondSdlx.add(new TwoSdlxDef("盐碱地", "1204"));
					secondSdlx.add(new TwoSdlxDef("沙地", "1205"));
					secondSdlx.add(new TwoSdlxDef("裸土地", "1206"));
					secondSdlx.add(new TwoSdlxDef("裸岩石砾地", "1207"));
					break;
			}
		}

		/**
		 * Twelve first-level names for 1 to 12; any other value gives an empty string.
		 */
		public static String SdlxCodeToStr(int adlx) {
			String strAdlx = "";
			switch (adlx) {
				case 1:
					strAdlx = "耕地";
					break;
				case 2:
					strAdlx = "园地";
					break;
				case 3:
					strAdlx = "林地";
					break;
				case 4:
					strAdlx = "草地";
					break;
				case 5:
					strAdlx = "商服用地";
					break;
				case 6:
					strAdlx = "工矿仓储用地";
					break;
				case 7:
					strAdlx = "住宅用地";
					break;
				case 8:
					strAdlx = "公共管理与公共服务用地";
					break;
				case 9:
					strAdlx = "特殊用地";
					break;
				case 10:
					strAdlx = "交通运输用地";
					break;
				case 11:
					strAdlx = "水域及水利设施用地";
					break;
				case 12:
					strAdlx = "其他土地";
					break;
				default:
					strAdlx = "";
					break;
			}
			return strAdlx;
		}

		/**
		 * Name and code pair with a selection flag that starts false.
		 */
		public static class TwoSdlxDef{
			public String name;
			public String coding;
			public boolean ischose=false;
			public TwoSdlxDef(String name,String coding){
				this.name=name;
				this.coding=coding;
			}
		}

		/**
		 * Lookup table built on first use inside getLandNameByCode and kept for the life of the
		 * process.
		 */
		private static List<TwoSdlxDef> lands=new ArrayList<>();
		/**
		 * Returns an empty string for null or unknown codes, then scans the table front to back
		 * and returns the first match. The table differs from the constructor's lists: it has
		 * "05", "09" and "1107A", which no SdlxDef holds, and it lacks 0501 to 0507 and 0901 to
		 * 0906, so those codes give an empty string here.
		 */
		public static String getLandNameByCode(String code){
			if(code==null)return "";
			// The fill runs only while the list is empty, so it happens once unless the list is
			// cleared.
			if(lands.size()==0){
				lands.add(new TwoSdlxDef("水田","0101"));
				lands.add(new TwoSdlxDef("水浇地","0102"));
				lands.add(new TwoSdlxDef("旱地","0103"));
				lands.add(new TwoSdlxDef("果园","0201"));
				lands.add(new TwoSdlxDef("茶园","0202"));
				lands.add(new TwoSdlxDef("橡胶园","0203"));
				lands.add(new TwoSdlxDef("其它园地","0204"));
				lands.add(new TwoSdlxDef("乔木林地","0301"));
				lands.add(new TwoSdlxDef("竹林地","0302"));
				lands.add(new TwoSdlxDef("红树林地","0303"));
				lands.add(new TwoSdlxDef("森林沼泽","0304"));
				lands.add(new TwoSdlxDef("灌木林地","0305"));
				lands.add(new TwoSdlxDef("灌丛沼泽","0306"));
				lands.add(new TwoSdlxDef("其他林地","0307"));
				lands.add(new TwoSdlxDef("天然牧草地","0401"));
				lands.add(new TwoSdlxDef("沼泽草地","0402"));
				lands.add(new TwoSdlxDef("人工牧草地","0403"));
				lands.add(new TwoSdlxDef("其他草地","0404"));
				lands.add(new TwoSdlxDef("商服用地","05"));
				lands.add(new TwoSdlxDef("工业用地","0601"));
				lands.add(new TwoSdlxDef("采矿用地","0602"));
				lands.add(new TwoSdlxDef("盐田","0603"));
				lands.add(new TwoSdlxDef("仓储用地","0604"));
				lands.add(new TwoSdlxDef("城镇住宅用地","0701"));
				lands.add(new TwoSdlxDef("农村宅基地","0702"));
				lands.add(new TwoSdlxDef("机关团体用地","0801"));
				lands.add(new TwoSdlxDef("新闻出版用地","0802"));
				lands.add(new TwoSdlxDef("教育用地","0803"));
				lands.add(new TwoSdlxDef("科研用地","0804"));
				lands.add(new TwoSdlxDef("医疗卫生用地","0805"));
				lands.add(new TwoSdlxDef("社会福利用地","0806"));
				lands.add(new TwoSdlxDef("文化设施用地","0807"));
				lands.add(new TwoSdlxDef("体育用地","0808"));
				lands.add(new TwoSdlxDef("公用设施用地","0809"));
				lands.add(new TwoSdlxDef("公园与绿地","0810"));
				lands.add(new TwoSdlxDef("特殊用地","09"));
				lands.add(new TwoSdlxDef("铁路用地","1001"));
				lands.add(new TwoSdlxDef("轨道交通用地","1002"));
				lands.add(new TwoSdlxDef("公路用地","1003"));
				lands.add(new TwoSdlxDef("城镇村道路用地","1004"));
				lands.add(new TwoSdlxDef("交通服务场站用地","1005"));
				lands.add(new TwoSdlxDef("农村道路","1006"));
				lands.add(new TwoSdlxDef("机场用地","1007"));
				lands.add(new TwoSdlxDef("港口码头用地","1008"));
				lands.add(new TwoSdlxDef("管道运输用地","1009"));
				lands.add(new TwoSdlxDef("河流水面","1101"));
				lands.add(new TwoSdlxDef("湖泊水面","1102"));
				lands.add(new TwoSdlxDef("水库水面","1103"));
				lands.add(new TwoSdlxDef("坑塘水面","1104"));
				lands.add(new TwoSdlxDef("沿海滩涂","1105"));
				lands.add(new TwoSdlxDef("内陆滩涂","1106"));
				lands.add(new TwoSdlxDef("沟渠","1107"));
				lands.add(new TwoSdlxDef("干渠","1107A"));
				lands.add(new TwoSdlxDef("沼泽地","1108"));
				lands.add(new TwoSdlxDef("水工建筑用地","1109"));
				lands.add(new TwoSdlxDef("冰川及永久积雪","1110"));
				lands.add(new TwoSdlxDef("空闲地","1201"));
				lands.add(new TwoSdlxDef("设施农用地","1202"));
				lands.add(new TwoSdlxDef("田坎","1203"));
				lands.add(new TwoSdlxDef("盐碱地","1204"));
				lands.add(new TwoSdlxDef("沙地","1205"));
				lands.add(new TwoSdlxDef("裸土地","1206"));
				lands.add(new TwoSdlxDef("裸岩石砾地","1207"));
			}
			for(TwoSdlxDef twoSdlxDef:lands){
				if(code.equals(twoSdlxDef.coding)){
					return twoSdlxDef.name;
				}
			}
			return "";
		}

		/**
		 * Maps two-digit first-level codes "01" to "12" to names; the leading zero is required, so
		 * "1" gives an empty string. A null code throws NullPointerException in the switch.
		 */
		public static String nydlCodeToStr(String nydlCode){
			String type = "";
			switch (nydlCode){
				case "01":
					type = "耕地";
					break;
				case "02":
					type = "园地";
					break;
				case "03":
					type = "林地";
					break;
				case "04":
					type = "草地";
					break;
				case "05":
					type = "商服用地";
					break;
				case "06":
					type = "工矿仓储用地";
					break;
				case "07":
					type = "住宅用地";
					break;
				case "08":
					type = "公共管理与公共服务用地";
					break;
				case "09":
					type = "特殊用地";
					break;
				case "10":
					type = "交通运输用地";
					break;
				case "11":
					type = "水域及水利设施用地";
					break;
				case "12":
					type = "其他土地";
					break;
			}
			return type;
		}

	}

	/**
	 * Two message kinds, 1 and 4.
	 */
	public static class MessageType{
		public final static int MESSAGE_MASS =1;
		public final static int MESSAGE_SINGEL=4;
	}

	/**
	 * Boxed Integer constants: comparing one with an int unboxes it, but comparing two Integer
	 * objects with == compares references. ACTION_TASK_DEL is 10 and sits out of numeric order;
	 * ACTION_DH is 11.
	 */
	public static class ReformTaskMessageAction {
		public static final Integer ACTION_SUMMARY= 0;
		public static final Integer ACTION_ASSIGN = 1;//分派
		public static final Integer ACTION_REVOKE = 2;//撤销
		public static final Integer ACTION_ADD = 3;//新增
		public static final Integer ACTION_UPDATE = 4;//数据更新
		public static final Integer ACTION_MISSION_DEL = 5;//任务删除
		public static final Integer ACTION_TASK_DEL = 10;
		public static final Integer ACTION_REVIEW = 6;//复核
		public static final Integer ACTION_STRUCT_CHANGE = 7;//结构变化
		public static final Integer ACTION_DISPLAY_CHANGE = 8;//显示变化
		public static final Integer ACTION_ZYQ_REVIEW = 9;
		public static final Integer ACTION_DH = 11;
	}

	/**
	 * Action codes 1 to 16 and then 18; 17 is not defined.
	 */
	public static class MessageAction {
		public static final Integer ACTION_TEXT = 1;
		public static final Integer ACTION_ASSIGN = 2;
		public static final Integer ACTION_REVOKE = 3;
		public static final Integer ACTION_CONFIRMED = 4;
		public static final Integer ACTION_REPROOF = 5;
		public static final Integer ACTION_CONFIRMED_CANCEL = 6;
		public static final Integer ACTION_CLOUD_NEW = 7;
		public static final Integer ACTION_APPLY_AREA = 8;
		public static final Integer ACTION_REVOKE_AREA = 9;
		public static final Integer ACTION_VIDEO_ACCEPT = 10;
		public static final Integer ACTION_VIDEO_REFUSE = 11;
		public static final Integer ACTION_VIDEO_FINISH = 12;
		public static final Integer ACTION_AFTER_SUBMIT = 13;
		public static final Integer ACTION_MISSION_DEL = 14;
		public static final Integer ACTION_TASK_DEL = 15;
		public static final Integer ACTION_TASK_DCZF_ASSIGN = 16;
		public static final Integer ACTION_WORK_GROUP_DISMISS = 18;
	}

	/**
	 * Serializable message record; isNew starts true, count at 1 and replyId as empty text. Its
	 * static constants are not part of the serialized state.
	 */
	public static class GwMessage implements Serializable {
		public String id;
		public String title;
		public String content;
		public String data;
		public int action;
		public int type;
		public String bizId;
		public String userData;
		public String time;
		public String replyId = "";
		public boolean isNew = true;
		public int count = 1;
		public boolean isHandled = false;
		public boolean isUpdate = false;
		/**
		 * Type codes 1, 2, 3, 6, 7 and 8. The two origin constants that follow reuse 1 and 2, the
		 * same values as TYPE_SYSTEM and TYPE_TASK, so a bare number does not tell which set it
		 * belongs to.
		 */
		public static final int TYPE_SYSTEM = 1;
		public static final int TYPE_TASK = 2;
		public static final int TYPE_CONFIG_TASK = 3;
		public static final int TYPE_VIDEO = 6;
		public static final int TYPE_WORK_GROUP = 7;
		public static final int TYPE_PROSECUTE = 8;
		//溯源：机构
		public static final int TYPE_ORIGIN_ORGAN = 1;
		//溯源：工作组
		public static final int TYPE_ORIGIN_WORKGROUP = 2;
		public String areaCode;
		public int taskMode;
		public int taskOrigType;
		public String taskOrigId;
		public boolean isSel = false;
	}

	/**
	 * 登录用户
	 * */
	public static class GwLoginInfo {

		//1手机号 0密码登录
        public int longMode = LOGIN_MODE_PASSWORD;
		//登录名

		public String loginName="";
		/**
		 * Every login field starts as an empty string rather than null, and longMode starts at
		 * LOGIN_MODE_PASSWORD.
		 */
		public String passWord="";
        public String tel="";
		public String verifyCode="";
        public String token="";
		public String institution="";
	}

	/**
	 * Holder for a byte array, null until set.
	 */
	public static class GwBytes {
		public byte[] buf = null;
	}

	/**
	 * 版本实体
	 * */
	public static class VersionEntity {
		/**
		 * type starts at -1, version and url as empty strings.
		 */
		public int type = -1;
		public String version = "";
		public String url = "";
	}

	/**
	 * Decimal-degree point used by the conversion and correction helpers above, with dLon as x and
	 * dLat as y.
	 */
	public static class GwPoint implements Serializable {
		public double dLon;
		public double dLat;
	}

	/**
	 * 视频实体
	 * */
	public static class VideoAppointment implements Serializable{
		/**
		 * Static formatter with the pattern year-month-day hour:minute; as a static field it is
		 * not serialized with the instance.
		 */
		public static final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		public String videoID="";
		public String missionId="";
		public String missionYbh="";
		public long appointStartTimeStamp;
		public long appointEndTimeStamp;
		public long realStartTimeStamp;
		public long realEndTimeStamp;
		public int layerType;
		public int taskType;
		public String content="";
		public String xzqdm="";
		public String xzqmc="";
		/**
		 * status starts at 0, which VideoStatusDef labels as NONE.
		 */
		public int status=0;
	}

	/**
	 * Status codes 0 to 4, 6, 51 and 52; 5 is not defined.
	 */
	public static class VideoStatusDef{
		public static final int NONE= 0;
		public static final int SUSPENDING= 1;
		public static final int REJECTED=2;
		public static final int READY=3;
		public static final int CANCELED=4;
		public static final int DEPRECATED=6;
		public static final int COMPLETED_SELF=51;
		public static final int COMPLETED_OTHERS=52;
		/**
		 * 51 and 52 share one label, and any code without a case falls back to the same label as
		 * NONE.
		 */
		public static String VideoStatusCodeToStr(int code){
			switch (code){
				case REJECTED://已拒绝
					return "已拒绝";
				case READY://受理同意
					return "受理同意";
				case CANCELED://已取消
					return "已取消";
				case DEPRECATED://已过期
					return "已过期";
				case NONE:
					return "未预约";
				case SUSPENDING:
					return "待受理";
				case COMPLETED_SELF:
				case COMPLETED_OTHERS:
					return "已完成";
				default:
					return "未预约";
			}
		}
	}

	/**
	 * 手册信息实体
	 * */
	public static class UserManualInfo {
		/**
		 * Both fields start as empty strings.
		 */
		public String path="";
		public String version="";
	}

	/**
	 * apk信息实体
	 * */
	public static class ApkInfo {
		/**
		 * Every field is a String, isForce included, and each starts empty.
		 */
		public String vname="";
		public String path="";
		public String createTime="";
		public String version="";
		public String log="";
		public String isForce="";
	}


    /**
     * Registration form; the String fields start empty except roleId, ywlx, involveProvince,
     * bizRegion and vertify, which start null.
     */
    public static class RegisterInfo{
        public int deviceType;
        //角色id
        public String roleId;
        //业务类型
        public String ywlx;
        public String involveProvince;
        //行政区划
        public String bizRegion;
        public String vertify;
        public String loginName="";
        public String password="";
        public String rname="";
        public String imei="";
        public String guid="";
        public String phonemobile="";
        public String email="";
		public String sex="";
        //单位职务
        public String postId="";
		public String reason="";
		//注册区域代码
		public String regionCode="";
		public String regionName="";
		public String isroot="";
		//设备型号
		public String model="";
		//设备生产商
		public String producter="";
		public String phoneType="";
        //单位、实体、机构
		public String institution="";
		public String institutionId="";
		public String parentDepNo="";
    }

	public static class CountyInfo {
		//名称
		public String name = "";
		//代码
		public String code = "";
	}

	/**
	 * canSubmit starts false.
	 */
	public static class ServerInfo {
		//时间戳
		public long timeStamp;
		public boolean canSubmit = false;
	}

	/**
	 * OSS云平台/HUAWEI华为云平台
	 * */
	public static class ApplyOss {
		public int type;
		public String accessKeyId = "";
		public String accessKeySecret = "";
		public String token = "";
		public String endpoint = "";
		public String bucket = "";
		/**
		 * True only when type equals one of the two OSSAndOBS constants and both key fields are
		 * non-empty; token, endpoint and bucket are not checked.
		 */
		public boolean isValid() {
			return ((type == OSSAndOBS.A_LI) || (type == OSSAndOBS.HUA_WEI)) && (!TextUtils.isEmpty(accessKeyId) && !TextUtils.isEmpty(accessKeySecret));
		}
	}

    /**
     * A single map-state code, 6.
     */
    public static class MapState{
        public static final int Main_Map=6;
    }

	/**
	 * 变更范围
	 * */
	public static class Bgfw{
		//整图斑变更
		public static final int ztbg=1;
		//部分变更
		public static final int bfbg=2;
		/**
		 * 1 and 2 have labels; other codes give an empty string.
		 */
		public static String BgfwCodeToStr(int code) {
			String result = "";
			switch(code) {
				case ztbg:
					result = "整图斑变更";
					break;
				case bfbg:
					result = "部分变更";
					break;
			}
			return result;
		}
	}

    public static class DeviceTypeDef{
        public static final int GJXF=1;
        public static final int ZXCG=2;
        /**
         * Only GJXF gets its own label; every other value, ZXCG included, keeps the default set
         * before the switch.
         */
        public static String DeviceTypeCodeToStr(int userType){
            String str="自行采购";
            switch (userType){
                case GJXF:
                    str="国家下发";
                    break;
            }
            return str;
        }
    }

	public static class UserTypeDef{
        public static final int JZ=1;
        public static final int HC=2;
        /**
         * JZ and HC have labels; any other value keeps the default set before the switch.
         */
        public static String UserTypeCodeToStr(int userType){
            String str="其他";
            switch (userType){
                case JZ:
                    str="举证用户";
                    break;
                case HC:
                    str="核查用户";
                    break;
            }
                return str;
        }
    }

}
