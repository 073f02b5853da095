/*
 * Keeps one process-wide table from service keys to URL strings, which the rest of the library
 * reads through the static getters. initLoadServices seeds built-in defaults. It copies the JSON
 * config file out of the app assets when the given folder does not have it yet, then lets
 * jsonParser replace defaults with the file's values. After a good parse it may start a background
 * download that rewrites that file; the file is read only inside initLoadServices, which does its
 * work once per process.
 */
package garralin.tdtlibrary.util.tdt;

import android.content.Context;
import android.util.Log;

import garralin.tdtlibrary.util.UtilsAssetsFile;
import garralin.tdtlibrary.util.UtilsFile;
import garralin.tdtlibrary.util.UtilsURLToFile;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadServicesURL {
	public static final String JSON_FILE_NAME = "mobileServicesURL.json";
	private static final String JSON_KEY_URL = "jsonURL";
	private static final String JSON_KEY_TILE = "tileService";
	private static final String JSON_KEY_TILE_ORIGIN = "tileServiceOrigin";
	private static final String JSON_KEY_NOTICE = "noticeService";
	private static final String JSON_KEY_VECTOR = "vecMapService";
	private static final String JSON_KEY_LAYER = "layerService";
	private static final String JSON_KEY_OFFLINEMAP = "offlinemapService";
	private static final String JSON_KEY_CATEGORY = "categoryService";
	private static final String JSON_KEY_UPDATE = "updateService";
	private static final String JSON_KEY_FEEDBACK = "feedbackService";
	private static final String JSON_KEY_SEARCH = "searchService";
	private static final String JSON_KEY_DRIVING = "drivingService";
	private static final String JSON_KEY_UPLOAD = "uploadService";
	private static final String JSON_KEY_WEATHERCITY = "weathercityService";
	private static final String TAG = "LoadServicesURL";

	/**
	 * Null until initLoadServices runs; until then every getter returns null, and once it is set
	 * initLoadServices returns true at once.
	 */
	private static HashMap<String, String> mURLs = null;

	/**
	 * Only keys already seeded are looked up, so unknown JSON entries are ignored and missing or
	 * null ones keep their default. Returns false when the table is not built or the text is not a
	 * JSON object; an exception partway leaves earlier keys already replaced.
	 */
	private static boolean jsonParser(String json) {
		if (null == mURLs) {
			return false;
		}

		try {
			JSONObject jsonObject = new JSONObject(json);
			// Replacing the value of an existing key is not a structural change to the HashMap, so
			// the key-set iterator stays valid while values are written.
			Iterator<String> it = mURLs.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				// json配置文件没有的条目，保持默认URL
				if (!jsonObject.isNull(key)) {
					mURLs.put(key, jsonObject.getString(key));
					Log.i("tianditu","set Service URL tag = "+key+" URL = "+mURLs.get(key));
				}
				//于tileService对应，需要对tileServiceOrigin也赋相同的值
				if(key.equals("tileServiceOrigin") && !jsonObject.isNull("tileService")){
					mURLs.put(key, jsonObject.getString("tileService"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static String getVectorService() {
		return getValue(JSON_KEY_VECTOR);
	}

	public static String getNoticeService() {
		return getValue(JSON_KEY_NOTICE);
	}

	public static String getJsonURL() {
		return getValue(JSON_KEY_URL);
	}

	public static String getTileService() {
		return getValue(JSON_KEY_TILE);
	}
	public static String getTileServiceOrigin() {
		return getValue(JSON_KEY_TILE_ORIGIN);
	}

	public static String getLayerService() {
		return getValue(JSON_KEY_LAYER);
	}

	public static String getOfflineMapService() {
		return getValue(JSON_KEY_OFFLINEMAP);
	}

	public static String getCategoryService() {
		return getValue(JSON_KEY_CATEGORY);
	}

	public static String getUpdateService() {
		return getValue(JSON_KEY_UPDATE);
	}

	public static String getFeedbackService() {
		return getValue(JSON_KEY_FEEDBACK);
	}

	public static String getSearchService() {
		return getValue(JSON_KEY_SEARCH);
	}

	public static String getDrivingService() {
		return getValue(JSON_KEY_DRIVING);
	}

	public static String getUploadService() {
		return getValue(JSON_KEY_UPLOAD);
	}

	public static String getWeathercityService() {
		return getValue(JSON_KEY_WEATHERCITY);
	}

	private static String getValue(String key) {
		return mURLs == null ? null : mURLs.get(key);
	}

	public static boolean initLoadServices(Context context, String jsonPath) {
		if (null != mURLs) {
			return true;
		}

		mURLs = new HashMap<String, String>();
		mURLs.put(JSON_KEY_URL, "http://www.tianditu.com/mobile_url/v223");
		mURLs.put(JSON_KEY_VECTOR, "http://mobsv3.tianditu.com");
		mURLs.put(JSON_KEY_NOTICE, "http://mobile.tianditu.com/mobileversionandmessage/sendm.action");
		mURLs.put(JSON_KEY_LAYER, "http://download.tianditu.com/download/mobile/layers201.xml");
		mURLs.put(JSON_KEY_OFFLINEMAP, "http://download.tianditu.com/download/mobile/download_v23.xml");
		mURLs.put(JSON_KEY_TILE, "http://t6.tianditu.cn/DataServer?");
		mURLs.put(JSON_KEY_TILE_ORIGIN, "http://t6.tianditu.cn/DataServer?");
		mURLs.put(JSON_KEY_CATEGORY, "http://download.tianditu.com/download/mobile/category.xml");
		mURLs.put(JSON_KEY_UPDATE, "http://mobile.tianditu.com/mobileversionandmessage/mobilev.action?");
		mURLs.put(JSON_KEY_FEEDBACK, "http://mobile.tianditu.com/mobileservice/bases.action");
		mURLs.put(JSON_KEY_SEARCH, "http://www.tianditu.com/query.shtml");
		mURLs.put(JSON_KEY_DRIVING, "http://mobile.tianditu.com/phoneService/route.do?");
		mURLs.put(JSON_KEY_UPLOAD, "http://mobile.tianditu.com/mobileservice/bases.action");
		mURLs.put(JSON_KEY_WEATHERCITY, "http://www.tianditu.cn/mobile_url/weathercode");

		// jsonPath is joined directly to the file name, so it needs a trailing separator:
		// "/sdcard/maps/" gives "/sdcard/maps/mobileServicesURL.json".
		String jsonFile = jsonPath + JSON_FILE_NAME;
		if (!new File(jsonFile).exists()) {
			Log.i(TAG, "LoadServicesURL exportAssetFile" + jsonFile);
			UtilsFile.createFolder(jsonPath);
			UtilsAssetsFile.exportAssetFile(context, JSON_FILE_NAME, jsonFile, true);
		}
		// 读取配置文件
		String strjson = UtilsFile.readFile(jsonFile);
		// On this failure and on the parse failure below, the defaults stay in the table, so
		// getters still answer and a later call returns true without reading the file.
		if (null == strjson || strjson.trim().length() == 0) {
			Log.i(TAG, "LoadServicesURL readFile failed" + jsonFile);
			UtilsFile.deleteFiles(jsonPath);
			return false;
		}
		// 解析配置文件
		if (!jsonParser(strjson)) {
			Log.i(TAG, "LoadServicesURL jsonParser failed" + jsonFile);
			UtilsFile.deleteFiles(jsonPath);
			return false;
		}

		// 尝试读取更新文件
		updateServicesURL(jsonFile);

		return true;
	}
	/**
	 * Writes straight into the table, so initLoadServices must have run first; the value lives
	 * only in memory and is not written to the config file.
	 */
	public static void setTileService(String url) {
		mURLs.put(JSON_KEY_TILE, url);
	}
	/**
	 * The download source is getJsonURL(), which the config file's own jsonURL entry can override.
	 */
	private static void updateServicesURL(String jsonFile) {
		if (UtilsURLToFile.isNeedsUpdateFile(jsonFile, 1)) {
			UtilsURLToFile loadURLToFile = new UtilsURLToFile();
			loadURLToFile.StartDownLoadThread(getJsonURL(), jsonFile, null);
		}
	}
}
