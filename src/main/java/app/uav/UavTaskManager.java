/*
 * Drives a separate drone-capture app and imports what it returns. Task polygons collected with
 * addGeometry are written to a JSON task file. An Intent whose action depends on the app code is
 * then built and handed to resultCallback, or a download dialog is shown when nothing answers the
 * default action. Results come back in an Intent bundle and are handled on an RxJava I/O thread.
 * Each JSON group is checked for hash, check code and certificate, its location points are built,
 * and one row per listed record is inserted into that record's database. The singleton shares
 * geometries, recordCache and resultCallback across these calls.
 */
package app.uav;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import app.listener.ResultCallback;

import com.mitavan.onemap.db.base.TakeRecordBean;
import com.mitavan.onemap.multimedia.utils.CameraExifHelper;
import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.common.business.data.FiveParams;
import com.mitavan.zxjg.h5task.H5StyleIds;
import com.mitavan.zxjg.h5task.base.TakePhotoBean;

import app.db.DbManager;

import event.DownloadApkEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.orhanobut.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.TakeRecordStore;

import app.util.DateUtils;
import app.util.FileUtil2;
import app.util.FileUtils2;
import app.util.PathConfig;
import app.util.ToastUtils;

/**
 * 执行无人机任务管理类
 */
public class UavTaskManager {

    // 全局变量
    public static boolean debugMode = false;
    /**
     * Separates the file paths in the TD_PATH bundle value.
     */
    private final String pathSeparator = ";";
    /**
     * Produces the 14-digit timestamp that starts each imported file name.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Used here only to turn a record's take parameters into a TakePhotoBean.
     */
    private com.google.gson.Gson gson;

    /**
     * Receives the built launch Intent; while it is null, a launch ends silently.
     */
    private ResultCallback<Intent> resultCallback;
    /**
     * Maps each polygon code (tbbsm) to its WKT text. Insertion order is kept, so the task file
     * lists polygons in the order they were added. A repeated code replaces its WKT but keeps its
     * first position.
     */
    private Map<String, String> geometries = new LinkedHashMap<>();
    /**
     * Stays null until the first record of an import. It maps each record code to the bean looked
     * up for it, so each code is queried at most once per import.
     */
    private Map<String, TakeRecordBean> recordCache; // 缓存本次导入中已有的

    public static UavTaskManager getInstance() {
        return SingletonHolder.instance;
    }

    private UavTaskManager() {
        gson = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
    }

    // 解析flightState 存储
    public TaskResponse parseStatus(String message) throws JSONException {
        // An empty or null message yields a response whose fields are all null. Each key is
        // optional. getString returns the text of a nested object as well, so flight_state may be
        // either a JSON string or an object. Malformed JSON throws JSONException to the caller.
        TaskResponse statusResponse = new TaskResponse();
        if (TextUtils.isEmpty(message)) {
            return statusResponse;
        }

        JSONObject root = new JSONObject(message);
        if (root.has("state")) {
            statusResponse.setState(root.getString("state"));
        }
        if (root.has("message")) {
            statusResponse.setMessage(root.getString("message"));
        }
        if (root.has("flight_state")) {
            statusResponse.setFlightState(FlightState.parse(root.getString("flight_state")));
        }
        return statusResponse;
    }


    /**
     * 结束时的飞行状态
     */
    public String buildEndState() {
        // Builds a status with state "101" and an empty flight_state. Read back through
        // parseStatus, the empty object lacks longitude, so its FlightState comes out null.
        JSONObject root = new JSONObject();
        try {
            root.put("state", "101");
            root.put("message","监管视频互联已结束");
            root.put("flight_state",new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * 图像数据 组装
     */
    public List<FiveParams> buildImagePoints(JSONObject data, String displayShape) {
        // Returns a one-point list, or an empty list if any required key is missing, which makes
        // importTaskInfo skip the group. Pitch comes from PSFYJ, yaw from PSJD and time from PSSJ.
        // The optional PSHGJ sets roll_2. Casting to short wraps any value above 32767. A missing
        // PSGD height becomes 0.
        List<FiveParams> results = new ArrayList<>();
        try {
            FiveParams info = new FiveParams();
            info.setLon(data.getDouble("Longitude"));
            info.setLat(data.getDouble("Latitude"));
            info.setPitch((short) data.getInt("PSFYJ"));
            info.setYaw((short) data.getInt("PSJD"));
            info.setDatetime(data.getString("PSSJ"));
            info.setRoll((short) 0);
            if (data.has("PSHGJ")) {
                info.setRoll_2((short) data.getInt("PSHGJ"));
            }
            info.setDistance(String.valueOf(0.0));
            double height = data.optDouble("PSGD");
            if (Double.isNaN(height)) {
                height = 0;
            }
            info.setHeight(height);
            results.add(info);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return results;
    }

    /**
     * Builds one point per metadata item from x, y, pitch, angel and height, and gives every point
     * the PSSJ time of the whole recording. A JSONException keeps the points already added. For
     * example, if item 2 lacks "x", items 0 and 1 are returned.
     */
    public List<FiveParams> buildVideoPoints(JSONObject rawData, JSONArray data, String displayShape) {
        List<FiveParams> results = new ArrayList<>();
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = (JSONObject) data.get(i);
                FiveParams info = new FiveParams();
                info.setLon(item.getDouble("x"));
                info.setLat(item.getDouble("y"));
                info.setPitch((short) item.getInt("pitch"));
                info.setYaw((short) item.getInt("angel"));
                info.setDatetime(rawData.getString("PSSJ"));
                info.setRoll((short) 0);
                info.setDistance(String.valueOf(0.0));
                double height = item.optDouble("height");
                if (Double.isNaN(height)) {
                    height = 0;
                }
                info.setHeight(height);
                results.add(info);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return results;
    }

    public void clearGeometries() {
        geometries.clear();
    }

    public void addGeometry(String tbbsm, String wkt) {
        geometries.put(tbbsm, wkt);
    }

    /** A new import starts without the take records cached by the last one. */
    public void prepare() {
        recordCache = null;
    }

    public void setResultCallback(ResultCallback<Intent> callback) {
        this.resultCallback = callback;
    }

    public boolean isUavAppInstalled(Context context) {
        Intent intent = new Intent("com.landcloud.uav.sdk");
        PackageManager pm = context.getPackageManager(); // 获得PackageManager对象
        // 通过查询，获得所有ResolveInfo对象.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Only the default sdk action is queried, whatever app code will be launched later.
        return resInfo.size() > 0;
    }

    // 拉起无人机助手app
    public void startTask(Context act, int appCode, String username, String modelPath) {
        // appCode,不为1113,则是其他两种app,对应的geometris不能为空值
        if (appCode != 1113 && geometries.size() <= 0) {
            // Code 1113 may start with no polygons; every other code needs at least one selected.
            ToastUtils.showShort(act, "请选择任务图斑！");
            return;
        }
        // 如果未安装,跳转下载
        if (!isUavAppInstalled(act)) {
            // The Intent is built only when the app is present; otherwise the user sees the
            // download prompt instead.
            showInstallDialog(act);
            return;
        }
        launchUavApp(act, appCode, username, modelPath);
    }

    private void showInstallDialog(Context act) {
        // Dismissing the dialog with back keeps the selected polygons, while the negative button
        // clears them.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(act, H5StyleIds.h5StyleA);
        alertDialog.setCancelable(true);
        alertDialog.setTitle("系统提示");
        alertDialog.setMessage("当前设备未安装无人机举证模块，请前往下载！");
        alertDialog.setPositiveButton("前往下载", (dialog, key) -> onDownloadClicked(act, dialog, key));
        alertDialog.setNegativeButton("暂不下载", (dialog, key) -> onCancelClicked(dialog, key));
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    private void onDownloadClicked(Context act, DialogInterface dialog, int key) {
        dialog.dismiss();
        openDownloadPage(act);
    }

    private void onCancelClicked(DialogInterface dialog, int key) {
        // The selection is cleared, so the user must pick polygons again before the next start.
        geometries.clear();
        dialog.dismiss();
    }

    public void openDownloadPage(Context act) {
        String url = getDownloadUrl();
        // Downloading happens only through whatever subscribes to this event on the default
        // EventBus; this class does not fetch the file itself.
        EventBus.getDefault().post(new DownloadApkEvent(url));
    }

    private String getDownloadUrl() {
        return "http://uav-download.example/M/UAV/无人机_Q.apk";
    }

    private void launchUavApp(Context context, int appCode, String username, String licensePath) {
        String action;
        // 1113 launches the live-stream action, 1114 launches 3D reconstruction, and every other
        // code uses the default sdk action.
        switch (appCode) {
            // 视频
            case 1113:
                action = "com.landcloud.uav.livestream";
                break;
            // 三维重建
            case 1114:
                action = "com.landcloud.uav.sdk.3d";
                break;
            default:
                action = "com.landcloud.uav.sdk";
                break;
        }
        // 生成带有多边形的临时文件
        String taskPath = buildTaskFile(context, username);
        // The task file is written before the Intent is built. If writing fails, its path is the
        // empty string, but it is still passed as an extra.
        Intent intent = new Intent(action);
        // Only the live-stream app gets FLAG_ACTIVITY_NEW_TASK and this app's package name.
        if (appCode == 1113) {
            // 1.包名
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("PackageName", context.getPackageName());
        }

        // 2.含有任务图斑信息JSON的文件路径
        intent.putExtra("PARAM_TASK_FILE_PATH", taskPath);
        // 3.license路径
        if (!TextUtils.isEmpty(licensePath)) {
            // The modelPath given to startTask arrives here as licensePath and is sent only when
            // it is non-empty.
            intent.putExtra("LICENSE_PATH", licensePath);
        }
        // The Intent is not started here; the callback decides what to do with it.
        if (resultCallback != null) {
            resultCallback.onResult(intent);
        }
    }

    private String buildTaskFile(Context context, String username) {
        String filePath = "";
        try {
            // deviceId and uploaduri are always empty, and each polygon becomes one tblist entry.
            // For example, geometries {"A1": "POLYGON(...)"} gives tblist
            // [{"taskId":-1,"subTask":"","fjfl":"7","tbbsm":"A1","geometry":"POLYGON(...)"}].
            JSONObject root = new JSONObject();
            root.put("username", username);
            root.put("deviceId", "");
            root.put("uploadtype", "APP");
            root.put("uploaduri", "");
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = context.getApplicationInfo();
            String appName = info.loadLabel(pm).toString();
            root.put("appName", appName);
            root.put("appPackageName", context.getPackageName());
            root.put("version", "1.1");
            JSONArray items = new JSONArray();
            for (String key : geometries.keySet()) {
                JSONObject item = new JSONObject();
                item.put("taskId", -1);
                item.put("subTask", "");
                item.put("fjfl", "7");
                item.put("tbbsm", key); // 图班编码
                item.put("geometry", geometries.get(key)); // wkt
                items.put(item);
            }
            root.put("tblist", items);

            String filename = PathConfig.getInstance().getRootPath() + "/uav.temp";
            File file = new File(filename);
            // The previous task file is removed first, so an earlier task's content cannot remain
            // once the new file is written.
            if (file.exists()) {
                file.delete();
            }

            boolean success = FileUtils2.writeText(file, root.toString());
            // 返回写入成功的路径地址
            if (success) {
                filePath = filename;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is the file's path only when writeText reported success, and "" otherwise,
        // including when any step above throws.
        return filePath;
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM makes that
     * initialisation thread-safe.
     */
    private static class SingletonHolder {
        private static final UavTaskManager instance = new UavTaskManager();
    }


    /**
     * =========================================================以下是文件入库====================================================
     */

    public void importAsync(Intent data, ResultCallback<Integer> callback) {
        // The import runs on the I/O scheduler and its result code reaches callback on the main
        // thread. Any exception, such as a failed attachment check, goes to onError, which shows
        // the message and reports OTHERERROR (17) instead. The returned disposable is not kept, so
        // a running import cannot be cancelled from here.
        io.reactivex.Observable.<Integer>create(emitter -> runImport(data, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<Integer>() {
                    @Override
                    public void onNext(Integer value) {
                        callback.onResult(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String msg = "数据入库失败！";
                        if (e != null) msg += "\n" + e.getMessage();
                        ToastUtils.showCenterLong(ActivityTracker.appContext, msg);
                        callback.onResult(LandResult.OTHERERROR);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void runImport(Intent data, io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {
        int value = handleLandResult(data);
        emitter.onNext(value);
    }

    /**
     * These are the result codes reported to the import callback: 10 for success, 16 when the
     * Intent carries nothing and 17 for a thrown error.
     */
    private static class LandResult {
        static final int OK = 10;
        static final int NODATA = 16;
        static final int OTHERERROR = 17;
    }

    /**
     * A null Intent or a missing LAND_BUNDLE returns NODATA (16). A non-empty TD_PATH is split on
     * ";" and each existing file is imported. Missing files are only logged, so "a.json;b.json"
     * with b missing imports a and still returns OK (10). Without TD_PATH, the JSON is read inline
     * from INFO_JSON. An exception aborts the rest, and rows already inserted stay in place.
     */
    private int handleLandResult(Intent data) throws Exception {
        int value = LandResult.NODATA;
        if (data == null) return value;
        Bundle bundle = data.getBundleExtra("LAND_BUNDLE");
        if (bundle == null) return value;
        // 拿到所有文件的返回路径, 没有文件路径,则是info_json
        String td_path = bundle.getString("TD_PATH");
        // 文件路径
        if (!TextUtils.isEmpty(td_path)) {
            String[] tdPathArr = td_path.split(pathSeparator);
            for (String path : tdPathArr) {
                File file = new File(path);
                if (file.exists()) {
                    String uavEncodeInfo = FileUtil2.readText(file);
                    importTaskInfo(uavEncodeInfo);
                } else {
                    Logger.t("UAVHelper").d(path +"文件不存在");
                }
            }

            value = LandResult.OK;
        }
        else {
            // info_json 无文件路径
            String uavEncodeInfo = bundle.getString("INFO_JSON");
            importTaskInfo(uavEncodeInfo);

            value = LandResult.OK;
        }

        return value;
    }

    /**
     * The input is a JSON array of groups. A group's TBBSM may list several comma-separated record
     * codes, and the same attachment is inserted once for each code, into that record's own
     * database and table. The hash, check code and certificate checks throw rather than skip, so
     * one bad group aborts the whole import. Groups with an empty TBBSM, records that yield no
     * template, and file types other than JPG, PNG and MP4 are skipped.
     */
    private void importTaskInfo(String uavEncodeInfo) throws Exception {
        JSONArray groups = new JSONArray(uavEncodeInfo);
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            // 获取图班编码组
            String tbbsm = group.getString("TBBSM");
            if (TextUtils.isEmpty(tbbsm)) {
                continue;
            }

            // 拿到相应数据库
            String[] tbRecords = tbbsm.split(",");
            for (String record : tbRecords) {
                if (TextUtils.isEmpty(record)) continue;

                // 从缓存中读取记录
                if (recordCache == null) {
                    // The cache is created lazily and dropped only by prepare, so without that
                    // call codes looked up in an earlier import are reused.
                    recordCache = new HashMap<>();
                }

                // 根据TBBSM从不同的库读取图班记录
                if (!recordCache.containsKey(record)) {
                    TakeRecordBean takeRecordBean = TakeRecordStore.getInstance().findByTbbsm(record);
                    recordCache.put(record, takeRecordBean);
                }

                // 根据多博编码进行数据组装
                TakeRecordBean takeRecordBean = recordCache.get(record);

                // 文件数据库的模板对象
                TakePhotoBean photoBean = null;
                try {
                    // If the cached bean is null, getTakeparams throws inside this try, so the
                    // record is skipped rather than ending the import.
                    photoBean = gson.fromJson(takeRecordBean.getTakeparams(), TakePhotoBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //如果取证记录为空,继续循环取证记录
                if (photoBean == null) continue;

                //附件路径
                String path = group.getString("DATA_PATH");
                String checkCode = group.getString("CHECKCODE");
                String dataInfo = group.getString("DATAINFO");
                String filetype = group.getString("DATA_TYPE");

                // The attachment is read whole into memory before any check and stored as a blob
                // in the row.
                byte[] bytes = FileUtils2.readBytes(new File(path));
                JSONObject infojson = new JSONObject(dataInfo);

                // 附件数据校验
                String fileHash = "";
                if (infojson.has("FJHXZ")) {
                    fileHash = infojson.getString("FJHXZ");

                    // FJHXZ must be present, non-empty and exactly 64 characters long.
                    if (TextUtils.isEmpty(fileHash) || fileHash.length() != 64) {
                        throw new Exception("附件哈希值不符合举证新规");
                    }
                } else {
                    throw new Exception("附件哈希值不符合举证新规");
                }

                // CHECKCODE must be exactly 128 characters long.
                if (TextUtils.isEmpty(checkCode) || checkCode.length() != 128) {
                    throw new Exception("附件校验码不符合举证新规");
                }

                String certificateCode = "";
                if (infojson.has("ZSDM")) {
                    certificateCode = infojson.getString("ZSDM");

                    // ZSDM must be present and begin with "UAV".
                    if (TextUtils.isEmpty(certificateCode) || !certificateCode.startsWith("UAV")) {
                        throw new Exception("附件信息未携带有效证书代码");
                    }
                } else {
                    throw new Exception("附件信息未携带有效证书代码");
                }

                String fujianType = "UNKNOWN";
                String fujianSubType = "7";

                List<FiveParams> points = new ArrayList<>();
                // The comparison is case-sensitive, so a type of "jpg" matches neither branch and
                // the group is skipped by the empty-points check.
                if (TextUtils.equals("JPG", filetype) ||
                        TextUtils.equals("PNG", filetype)) {
                    points = getInstance().buildImagePoints(infojson, photoBean.getShape());
                    // A path containing "_panoramic" changes the subtype from 7 to 8.
                    if (path.contains("_panoramic")) {
                        // 全景图
                        fujianSubType = "8";
                    }
                    fujianType = "IMAGE";
                } else if (TextUtils.equals("MP4", filetype)) {
                    String metaRecord = group.getString("metaRecord");
                    JSONArray metaRecordArray = new JSONArray(metaRecord);
                    points = getInstance().buildVideoPoints(infojson, metaRecordArray, photoBean.getShape());
                    fujianType = "VIDEO";
                    fujianSubType = "5"; // 视频
                }
                if (points.isEmpty()) continue;

                ContentValues values = new ContentValues();
                // 写入可能存在的值
                com.google.gson.JsonObject values_in_values = photoBean.getValues();
                // The template's own values are copied first, so any later put to the same column
                // name overwrites them.
                Set<String> keys = values_in_values.keySet();
                for (String key : keys) {
                    values.put(key, values_in_values.get(key).getAsString());
                }

                // 获取多媒体文件EXIF信息
                // 设置H5文件元数据信息
                String exifString = CameraExifHelper.getInstance().setCertificateCodeTemp(certificateCode).getExifStringByUav(infojson, photoBean.getUserName());

                // 多媒体文件KEY键值
                values.put(photoBean.getFields().getFJKEY(), fileHash);
                //多媒体文件二进制
                values.put(photoBean.getFields().getFJBLOB(), bytes);
                //多媒体文件校验码
                values.put(photoBean.getFields().getFJJYM(), checkCode);
                // 多媒体文件原始路径
                values.put(photoBean.getFields().getFJPATH(), path);
                // 多媒体文件的坐标信息
                String info = FiveParams.locationsToJson(points).toString();
                // The column names come from the template's field mapping, not from fixed names.
                values.put(photoBean.getFields().getFJLOCATION(), info);
                // 多媒体类型 ，图片IMAGE  视频VIDEO
                values.put(photoBean.getFields().getFJTYPE(), fujianType);
                // 多媒体子类型
                values.put(photoBean.getFields().getFJSUBTYPE(), fujianSubType);

                //拍摄时间
                values.put(photoBean.getFields().getFJTIME(), points.get(0).getDatetime());
                // 	多媒体命名拍摄时间名称加key键值
                String fileName = DateUtils.formatNow(timeFormat) + "_" + fileHash + "." + filetype;
                // The name is the current timestamp, then "_", then the hash, then the type, for
                // example <14 digits>_<64-character hash>.MP4. The FJTIME column above takes the
                // first point's time, which for a video is the shared PSSJ.
                values.put(photoBean.getFields().getFJNAME(), fileName);
                //	多媒体附加信息,JSON格式的EXIF文件
                values.put(photoBean.getFields().getEXIF(), exifString);

                // Each record code gets its own insert into the database path and table stored on
                // its take record.
                DbManager.getInstance().insert(takeRecordBean.getDbpath(), takeRecordBean.getDbtable(), values);
            }

        }
    }


}
