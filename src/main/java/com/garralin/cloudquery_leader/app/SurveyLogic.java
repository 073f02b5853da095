package com.garralin.cloudquery_leader.app;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader.app.PubDef.AreaEntity;
import com.garralin.cloudquery_leader.app.PubDef.GwBytes;
import com.garralin.cloudquery_leader.app.PubDef.GwLoginInfo;
import com.garralin.cloudquery_leader.app.PubDef.GwMessage;
import com.garralin.cloudquery_leader.app.PubDef.GwPoint;
import com.garralin.cloudquery_leader.app.PubDef.UserAccount;
import com.garralin.cloudquery_leader.cloud.CloudReNameCb;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.EvidenceBankBean;
import com.garralin.cloudquery_leader.cloud.bean.HistoryImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.SynCloudBean;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TuBanStatusBean;
import com.garralin.cloudquery_leader.dailytask.bean.ResetDetail;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.entity.ConfigLayer;
import com.garralin.cloudquery_leader.entity.GridInspectionBean;
import com.garralin.cloudquery_leader.entity.GridManagerBean;
import com.garralin.cloudquery_leader.entity.JobRank;
import com.garralin.cloudquery_leader.entity.StatisticsTypeBean;
import com.garralin.cloudquery_leader.entity.TaskProgressBean;
import com.garralin.cloudquery_leader.entity.WktBean;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_leader.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_leader.gallery.bean.StepBean;
import com.garralin.cloudquery_leader.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseInfoBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveItemBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveResultBean;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInDateBean;
import com.garralin.cloudquery_leader.VideoCallRequest;
import com.garralin.cloudquery_leader.regist.DepBean;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.repository.RepositoryEntity;
import com.garralin.cloudquery_leader.statistics.AreaStatistics;
import com.garralin.cloudquery_leader.util.NetworkUtil;
import com.garralin.cloudquery_leader.util.NetworkUtil.HttpConfig;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.Chat.ShareType;
import com.garralin.cloudquery_leader.workmate.bean.AppealBean;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.cloudquery_leader.workmate.bean.DicBean;
import com.garralin.cloudquery_leader.workmate.bean.LeaderStatisticsBean;
import com.garralin.cloudquery_leader.workmate.bean.LeaderStatisticsWorkBean;
import com.garralin.cloudquery_leader.workmate.bean.Notice;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * The app's client for its own server. Every call runs on the caller's thread (callers use worker
 * threads), answers true/false or a value, and leaves the reason of a failure in the last
 * StringBuffer. The server answers {"status":"ok","message":"","data":...}; any other status is a
 * failure whose message (or, for the sign-in, whose code) goes to the error buffer.
 *
 * The address comes from the "serverurl" setting ("user" preferences), read when the app starts
 * and set again by getIpInfoFromServerUrl / getAppServerUrl.
 */
public class SurveyLogic {

    public static String PROTOCAL = "http";
    public static String PACKAGENAME = "";
    /** Session cookie per server prefix; NetworkUtil and OkhttpUtils send and store it. */
    public static final Map<String, String> MAP_SESSION = new Hashtable<>();

    private static String strIp = "";
    private static int iPort = -1;

    private final Context mContext;

    public SurveyLogic(Context context) {
        mContext = context;
        String serverUrl = (String) SharedPrefrencesUtil.getData(context, "user", "serverurl", "");
        if (!TextUtils.isEmpty(serverUrl)) {
            getIpInfoFromServerUrl(serverUrl, new StringBuffer());
        }
    }

    public static String getUrlPrefixWithoutPackage() {
        String prefix = PROTOCAL + "://" + strIp;
        if (iPort != -1) {
            prefix += ":" + iPort;
        }
        return prefix;
    }

    public static String getUrlPrefix() {
        String prefix = getUrlPrefixWithoutPackage();
        if (!TextUtils.isEmpty(PACKAGENAME)) {
            prefix += "/" + PACKAGENAME;
        }
        return prefix;
    }

    // ------------------------------------------------------------------ transport

    private static String enc(Object value) {
        try {
            return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** path?k1=v1&k2=v2..., values URL-encoded; null values are left out. */
    private static String url(String path, Object... kv) {
        StringBuilder sb = new StringBuilder(path);
        char sep = path.contains("?") ? '&' : '?';
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] == null) {
                continue;
            }
            sb.append(sep).append(kv[i]).append('=').append(enc(kv[i + 1]));
            sep = '&';
        }
        return sb.toString();
    }

    private static Map<String, String> form(Object... kv) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                map.put(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
            }
        }
        return map;
    }

    private static HttpConfig config(String path) {
        HttpConfig config = new HttpConfig();
        config.strIp = strIp;
        config.iPort = iPort;
        config.strUrl = path;
        return config;
    }

    private static boolean hasServer(StringBuffer err) {
        if (TextUtils.isEmpty(strIp)) {
            err.setLength(0);
            err.append("未设置服务器地址");
            return false;
        }
        return true;
    }

    /** Reads the reply envelope: null (err filled) unless its status is ok. */
    private static JSONObject envelope(boolean sent, StringBuffer reply, StringBuffer err) {
        if (!sent) {
            return null;
        }
        JSONObject env;
        try {
            env = JSON.parseObject(reply.toString());
        } catch (Exception e) {
            err.append("服务器返回数据格式错误");
            return null;
        }
        if (env == null || !"ok".equalsIgnoreCase(env.getString("status"))) {
            err.setLength(0);
            if (env != null && env.containsKey("code")) {
                err.append(env.getString("code"));
            } else {
                err.append(env == null ? "服务器无返回" : env.getString("message"));
            }
            return null;
        }
        return env;
    }

    private JSONObject getEnv(String path, StringBuffer err) {
        if (!hasServer(err)) {
            return null;
        }
        StringBuffer reply = new StringBuffer();
        return envelope(NetworkUtil.SendToServer_Get(config(path), reply, MAP_SESSION, err), reply, err);
    }

    private JSONObject postEnv(String path, Map<String, String> params, StringBuffer err) {
        if (!hasServer(err)) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(e.getKey()).append('=').append(enc(e.getValue()));
        }
        StringBuffer reply = new StringBuffer();
        return envelope(NetworkUtil.SendToServer_Post(config(path), body.toString(), reply, MAP_SESSION, err), reply, err);
    }

    /** GET; the data of an ok reply ("" when it has none), or null with err filled. */
    private String get(String path, StringBuffer err) {
        JSONObject env = getEnv(path, err);
        return env == null ? null : StringOrEmpty(env.getString("data"));
    }

    /** POST of form fields; like get. */
    private String post(String path, Map<String, String> params, StringBuffer err) {
        JSONObject env = postEnv(path, params, err);
        return env == null ? null : StringOrEmpty(env.getString("data"));
    }

    private static String StringOrEmpty(String s) {
        return s == null ? "" : s;
    }

    /** Multipart POST of fields plus one file under field "file". */
    private String upload(String path, Map<String, String> fields, File file, Handler handler, StringBuffer err) {
        if (!hasServer(err)) {
            return null;
        }
        if (file == null || !file.exists()) {
            err.setLength(0);
            err.append("上传文件不存在");
            return null;
        }
        HttpConfig config = config(path);
        config.multipartBoundary = NetworkUtil.generateMultipartBoundary();
        config.header.put("Content-Type", "multipart/form-data; boundary=" + config.multipartBoundary);
        config.handlerWrite = handler;
        Map<String, File> files = new HashMap<>();
        files.put("file", file);
        GwBytes body = new GwBytes();
        if (!NetworkUtil.createFileBytes(fields == null ? new HashMap<String, String>() : fields, config, files, body, err)) {
            return null;
        }
        StringBuffer reply = new StringBuffer();
        JSONObject env = envelope(NetworkUtil.SendToServer_Post(config, body, reply, MAP_SESSION, err), reply, err);
        return env == null ? null : StringOrEmpty(env.getString("data"));
    }

    /** Saves the body of a GET to dest; url is a full address or a path on the server. */
    private boolean fetch(String url, File dest, StringBuffer err) {
        err.setLength(0);
        if (TextUtils.isEmpty(url)) {
            err.append("下载地址为空");
            return false;
        }
        HttpConfig config = config(url);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            config.isFullUrl = true;
        } else if (!hasServer(err)) {
            return false;
        }
        GwBytes bytes = new GwBytes();
        if (!NetworkUtil.SendToServer_Get(config, bytes, MAP_SESSION, err)) {
            return false;
        }
        File dir = dest.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(dest)) {
            out.write(bytes.buf);
        } catch (Exception e) {
            err.append("保存文件失败：").append(e.getMessage());
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ parsing

    private static <T> boolean list(String data, Class<T> type, List<? super T> out) {
        if (data == null) {
            return false;
        }
        if (!TextUtils.isEmpty(data)) {
            out.addAll(JSON.parseArray(data, type));
        }
        return true;
    }

    private static boolean strings(String data, List<String> out) {
        return list(data, String.class, out);
    }

    private static <T> T one(String data, Class<T> type) {
        return TextUtils.isEmpty(data) ? null : JSON.parseObject(data, type);
    }

    /** Copies the fields of the reply object into target (the caller's own instance). */
    private static boolean into(String data, Object target) {
        if (data == null) {
            return false;
        }
        Object parsed = one(data, target.getClass());
        if (parsed == null) {
            return true;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(target, f.get(parsed));
                } catch (Exception ignored) {
                    // a field that cannot be written keeps the caller's value
                }
            }
        }
        return true;
    }

    private static JSONObject obj(String data) {
        return TextUtils.isEmpty(data) ? new JSONObject() : JSON.parseObject(data);
    }

    private static void put(StringBuffer out, String value) {
        if (out != null) {
            out.setLength(0);
            out.append(value == null ? "" : value);
        }
    }

    private static String join(List<String> ids) {
        return ids == null ? "" : TextUtils.join(",", ids);
    }

    private void save(String key, Object value) {
        SharedPrefrencesUtil.saveData(mContext, "user", key, value);
    }

    // ------------------------------------------------------------------ server address, sign-in

    /**
     * Takes protocol, host, port and context path from a server address such as
     * "http://host:8095/landCloudWork" and uses them for every later request.
     */
    public boolean getIpInfoFromServerUrl(String serverUrl, StringBuffer err) {
        err.setLength(0);
        try {
            URL u = new URL(serverUrl.trim());
            if (TextUtils.isEmpty(u.getHost())) {
                err.append("服务器地址无效：").append(serverUrl);
                return false;
            }
            String path = u.getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            PROTOCAL = u.getProtocol();
            strIp = u.getHost();
            iPort = u.getPort();
            PACKAGENAME = path;
            return true;
        } catch (Exception e) {
            err.append("服务器地址无效：").append(serverUrl);
            return false;
        }
    }

    /**
     * Asks the server which address serves this area and product, keeps it in the "serverurl"
     * and "productid" settings and switches to it.
     */
    public boolean getAppServerUrl(String areaCode, String productId, StringBuffer err) {
        String data = get(url("/appConfig/getServerUrl.action", "areaCode", areaCode, "productId", productId), err);
        if (data == null) {
            return false;
        }
        String serverUrl = obj(data).getString("serverUrl");
        if (TextUtils.isEmpty(serverUrl)) {
            err.append("未获取到服务器地址");
            return false;
        }
        if (!getIpInfoFromServerUrl(serverUrl, err)) {
            return false;
        }
        save("serverurl", serverUrl);
        save("productid", productId);
        return true;
    }

    /**
     * Signs in by password (loginInfo.longMode 0) or by phone with a verify code or the token of
     * an earlier sign-in (longMode 1). On success the account, its areas and the user settings are
     * stored; on failure err holds "1" (no such user), "2" (wrong password), "3" (no phone) or a
     * message. err may hold a notice (e.g. an expired password) on success too.
     */
    public boolean login(String version, SurveyApp app, GwLoginInfo loginInfo, String imei, String guid,
                         List<RoleEntity> outRoles, List<AreaEntity> outAreas, UserAccount account, StringBuffer err) {
        Map<String, String> params = form("loginMode", loginInfo.longMode, "version", version,
                "imei", imei, "guid", guid, "deviceType", "android");
        if (loginInfo.longMode == PubDef.LOGIN_MODE_PHONE) {
            params.put("tel", loginInfo.tel);
            params.put("verifyCode", loginInfo.verifyCode);
            params.put("token", loginInfo.token);
        } else {
            params.put("loginName", loginInfo.loginName);
            params.put("password", loginInfo.passWord);
        }
        String data = post("/login/loginMobile.action", params, err);
        if (data == null) {
            return false;
        }
        JSONObject user = obj(data);
        if (account != null) {
            into(user.getString("account"), account);
        }
        if (outAreas != null) {
            list(user.getString("areas"), AreaEntity.class, outAreas);
        }
        if (outRoles != null) {
            list(user.getString("roles"), RoleEntity.class, outRoles);
        }
        save("userId", user.getString("userId"));
        save("username", StringOrEmpty(user.getString("userName")));
        save("roleId", StringOrEmpty(user.getString("roleId")));
        save("roleids", StringOrEmpty(user.getString("roleIds")));
        save("roleNames", StringOrEmpty(user.getString("roleNames")));
        save("userLevel", user.getIntValue("userLevel"));
        save("xqfw", StringOrEmpty(user.getString("xqfw")));
        save("provinces", StringOrEmpty(user.getString("provinces")));
        save("bz", StringOrEmpty(user.getString("bz")));
        save("user_imgurl", StringOrEmpty(user.getString("imgUrl")));
        save("access_token", StringOrEmpty(user.getString("accessToken")));
        save("login_app_token", StringOrEmpty(user.getString("token")));
        save("phone_num", StringOrEmpty(user.getString("tel")));
        save("rname", StringOrEmpty(user.getString("rname")));
        save("isNew", user.getIntValue("isNew"));
        save("edit", user.getIntValue("edit"));
        // the account's work-area centre, as floats, which the main screen reads back (0 for an account without one)
        JSONObject centre = obj(user.getString("account"));
        save("lon", centre.getFloatValue("dCenterLon"));
        save("lat", centre.getFloatValue("dCenterLat"));
        SharedPrefrencesUtil.saveData(mContext, "type", "man", user.getBooleanValue("expert"));
        if (app != null) {
            app.setRoleId(user.getString("roleId"));
            app.setAccount(loginInfo.longMode == PubDef.LOGIN_MODE_PHONE ? loginInfo.tel : loginInfo.loginName);
            if (outAreas != null) {
                app.setAreaList(outAreas);
            }
        }
        put(err, user.getString("notice"));
        return true;
    }

    /** The password hint of an account. */
    public boolean getPswtipByUsername(String userName, StringBuffer tip, StringBuffer err) {
        String data = get(url("/login/getPswtip.action", "loginName", userName), err);
        if (data == null) {
            return false;
        }
        put(tip, obj(data).getString("pswtip"));
        return true;
    }

    public boolean getLoginVerifyCode(String tel, StringBuffer err) {
        return get(url("/login/getLoginVerifyCode.action", "tel", tel), err) != null;
    }

    public boolean getRegisterVerifyCode(String tel, StringBuffer err) {
        return get(url("/login/getRegisterVerifyCode.action", "tel", tel), err) != null;
    }

    /** Asks for the code that resets a forgotten password. */
    public boolean getCardFromServerNew(String tel, StringBuffer err) {
        return get(url("/login/getResetVerifyCode.action", "tel", tel), err) != null;
    }

    public boolean getChangeNumVerifyCode(String tel, StringBuffer err) {
        return get(url("/user/getChangeNumVerifyCode.action", "tel", tel), err) != null;
    }

    public boolean changePassword(String loginName, String newPassword, String oldPassword, String pswtip, StringBuffer err) {
        return post("/login/changePassword.action", form("loginName", loginName, "newPassword", newPassword,
                "oldPassword", oldPassword, "pswtip", pswtip), err) != null;
    }

    public boolean resetPasswordFromServerNew(String newPassword, String verifyCode, String tel, String pswtip, StringBuffer err) {
        return post("/login/resetPassword.action", form("newPassword", newPassword, "verifyCode", verifyCode,
                "tel", tel, "pswtip", pswtip), err) != null;
    }

    public boolean register(PubDef.RegisterInfo info, StringBuffer err) {
        return post("/login/register.action", form("json", JSON.toJSONString(info)), err) != null;
    }

    /** Closes this user's account on the server. */
    public boolean unregister(StringBuffer err) {
        return post("/login/unregister.action", form(), err) != null;
    }

    /** Confirms the sign-in of the web page whose QR code carried key. */
    public boolean loginQRCode(String key, StringBuffer err) {
        return post("/login/loginQRCode.action", form("key", key), err) != null;
    }

    /** Gets an authorization code for another app; code receives it. */
    public boolean oauthApp(StringBuffer code, String appKey, String machineCode, StringBuffer err) {
        String data = post("/login/oauthApp.action", form("appKey", appKey, "machineCode", machineCode), err);
        if (data == null) {
            return false;
        }
        put(code, obj(data).getString("code"));
        return true;
    }

    /** Keeps the session alive and marks the user online. */
    public boolean isOnLine(String version, StringBuffer err) {
        return get(url("/login/isOnLine.action", "version", version), err) != null;
    }

    /** Forgets every session, so the next request signs in again. */
    public void clearSessions() {
        MAP_SESSION.clear();
    }

    /** The session cookie held for the current server ("" before sign-in). */
    public String getSession() {
        String session = MAP_SESSION.get(getUrlPrefix());
        return session == null ? "" : session;
    }

    // ------------------------------------------------------------------ app settings

    /** Latest installer of this product; the app keeps it for the update check. */
    public boolean getApkVersionFromServer(SurveyApp app, String version, String productId, StringBuffer err) {
        String data = get(url("/appConfig/checkUpdate.action", "version", version, "productId", productId), err);
        if (data == null) {
            return false;
        }
        PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
        into(data, apkInfo);
        app.setApkInfo(apkInfo);
        UserDbManager.getInstance(mContext).UpdateApkVersion(data);
        return true;
    }

    /** Apps known to fake the location. */
    public boolean getInventedLocationAppList(List<AppInfo> apps, StringBuffer err) {
        return list(get("/appConfig/getInventedLocationApps.action", err), AppInfo.class, apps);
    }

    public boolean reportInventedLocation(int type, String info, StringBuffer err) {
        return post("/appConfig/reportInventedLocation.action", form("type", type, "info", info), err) != null;
    }

    /** How many pictures are uploaded at once; 0 when unknown. The value is also stored. */
    public int getAutoLoadNumConfig(StringBuffer err) {
        String data = get("/appConfig/getAutoLoadNum.action", err);
        if (data == null) {
            return 0;
        }
        int num = obj(data).getIntValue("num");
        if (num != 0) {
            save("auto_load_num", num);
        }
        return num;
    }

    /** Photo count rules by area; also stored for offline starts. */
    public boolean getConfig(List<PhotoConfig> configs, StringBuffer err) {
        String data = get("/appConfig/getPhotoConfig.action", err);
        if (data == null) {
            return false;
        }
        configs.clear();
        list(data, PhotoConfig.class, configs);
        save("photoConfigs", data);
        return true;
    }

    /** Cloud query servers (type 0) or analysis servers (type 1); also stored. */
    public boolean getCloudQueryItems(List<CloudNode> nodes, int type, StringBuffer err) {
        String data = get(url("/appConfig/getCloudQueryItems.action", "type", type), err);
        if (data == null) {
            return false;
        }
        nodes.clear();
        list(data, CloudNode.class, nodes);
        save(type == 0 ? "cloudItems" : "analyseItems", data);
        return true;
    }

    public boolean getLandGradeLabel(List<LandGradeEntity> labels, StringBuffer err) {
        return list(get("/appConfig/getLandGradeLabel.action", err), LandGradeEntity.class, labels);
    }

    /** Image sources of the base maps; replaces the content of sources. */
    public boolean getImageSourceListFromServer(List<ImageSourceEntity> sources, StringBuffer err) {
        List<ImageSourceEntity> fetched = new ArrayList<>();
        if (!list(get("/appConfig/getImageSource.action", err), ImageSourceEntity.class, fetched)) {
            return false;
        }
        sources.clear();
        sources.addAll(fetched);
        return true;
    }

    public boolean getRoleList(List<RoleEntity> roles, StringBuffer err) {
        return list(get("/appConfig/getRoleList.action", err), RoleEntity.class, roles);
    }

    /** Version and address of the region boundary database. */
    public boolean getRegionDbInfoFromServer(PubDef.VersionEntity version, StringBuffer err) {
        return into(get("/appConfig/getRegionDbInfo.action", err), version);
    }

    /** Object storage settings for uploads. */
    public boolean getapplyOSS(PubDef.ApplyOss oss, StringBuffer err) {
        return into(get("/appConfig/applyOss.action", err), oss);
    }

    /** Picture of the app's download QR code. */
    public boolean getAppQRCode(GwBytes image, StringBuffer err) {
        if (!hasServer(err)) {
            return false;
        }
        return NetworkUtil.SendToServer_Get(config("/appConfig/getAppQRCode.action"), image, MAP_SESSION, err);
    }

    public boolean getGsTdtServeList(List<GsTdtServiceBean> services, StringBuffer err) {
        return list(get("/appConfig/getGsTdtServe.action", err), GsTdtServiceBean.class, services);
    }

    /** Image map services that cover the point at the zoom level. */
    public boolean getImgServiceList(List<SdImgServiceBean> services, double lon, double lat, int zoom, StringBuffer err) {
        return list(get(url("/appConfig/getImgService.action", "lon", lon, "lat", lat, "zoom", zoom), err),
                SdImgServiceBean.class, services);
    }

    public boolean getJobRank(List<JobRank> ranks, StringBuffer err) {
        return list(get("/appConfig/getJobRank.action", err), JobRank.class, ranks);
    }

    /** Names of the organization types a new user may pick. */
    public boolean getOrganizationType(List<String> types, StringBuffer err) {
        return strings(get("/appConfig/getOrganizationType.action", err), types);
    }

    /** Entries of a dictionary such as "DIC_SDCZCBZ". */
    public boolean getTreeEnumByKey(String key, List<DicBean> entries, StringBuffer err) {
        return list(get(url("/appConfig/getTreeEnumByKey.action", "key", key), err), DicBean.class, entries);
    }

    /** A short-lived address for a stored file; "" when the server has none. */
    public String getObsUrl(String sourceUrl, StringBuffer err) {
        String data = get(url("/tempUrl/getUrl.action", "sourceUrl", sourceUrl), err);
        return data == null ? "" : data;
    }

    public boolean downloadSamllFile(File file, StringBuffer err, String url) {
        return fetch(url, file, err);
    }

    /** Saves the file at serverPath (an address or a stored path) as dir/name. */
    public boolean downloadFile(String serverPath, String name, String dir, StringBuffer err) {
        String address = serverPath;
        if (!TextUtils.isEmpty(serverPath) && !serverPath.startsWith("http")) {
            StringBuffer ignored = new StringBuffer();
            address = getObsUrl(serverPath, ignored);
        }
        return fetch(address, new File(dir, name), err);
    }

    // ------------------------------------------------------------------ the user

    /** Changes the given fields of the user; null fields stay as they are. */
    public boolean updateUserInfo(String phone, String email, String institution, String jobRank, String sex,
                                  String ywlx, String qq, StringBuffer err) {
        return post("/user/updateUserInfo.action", form("phone", phone, "email", email, "institution", institution,
                "jobRank", jobRank, "sex", sex, "ywlx", ywlx, "qq", qq), err) != null;
    }

    public boolean updateRname(String userId, String rname, StringBuffer err) {
        return post("/user/updateRname.action", form("userId", userId, "rname", rname), err) != null;
    }

    public boolean updatePhoneNum(String tel, String verifyCode, StringBuffer err) {
        return post("/user/updatePhoneNum.action", form("tel", tel, "verifyCode", verifyCode), err) != null;
    }

    public boolean uploadHeadImgUrl(String path, StringBuffer err) {
        return post("/user/uploadHeadImgUrl.action", form("imgUrl", path), err) != null;
    }

    /** Sends the current position; state 1 says the last report failed. */
    public boolean reportLocation(String userId, GwPoint point, int state, StringBuffer err) {
        return post("/user/reportLocation.action", form("userId", userId, "lon", point.dLon, "lat", point.dLat,
                "state", state), err) != null;
    }

    /** A page of users; onlineCount receives how many are online. */
    public boolean getUserInfos(boolean onlineOnly, int page, int rows, String regionCode, String keyword,
                                ArrayList<UserAccount> accounts, AtomicInteger onlineCount, StringBuffer err) {
        JSONObject env = getEnv(url("/user/getUserInfos.action", "onlineOnly", onlineOnly, "page", page,
                "rows", rows, "regionCode", regionCode, "keyword", keyword), err);
        if (env == null) {
            return false;
        }
        list(StringOrEmpty(env.getString("data")), UserAccount.class, accounts);
        onlineCount.set(env.getIntValue("online"));
        return true;
    }

    /** The video chat account of a user. */
    public boolean getUserYxInfo(String userId, UserAccount account, StringBuffer err) {
        return into(get(url("/user/getUserYxInfo.action", "userId", userId), err), account);
    }

    /**
     * Whether this user is reported: suspendReason receives the reason of a suspension under
     * review, reasons the reasons given against the user.
     */
    public boolean findUserProsecuteinfo(String userId, StringBuffer suspendReason, List<DicBean> reasons, StringBuffer err) {
        String data = get(url("/user/findUserProsecuteinfo.action", "userId", userId), err);
        if (data == null) {
            return false;
        }
        JSONObject info = obj(data);
        put(suspendReason, info.getString("suspendReason"));
        return list(StringOrEmpty(info.getString("reasons")), DicBean.class, reasons);
    }

    public boolean submitUserProsecute(String userId, String reasonId, String picUrls, String desc, StringBuffer err) {
        return post("/user/submitUserProsecute.action", form("userId", userId, "reasonId", reasonId,
                "picUrls", picUrls, "desc", desc), err) != null;
    }

    public boolean getProsecuteInfo(String id, AppealBean appeal, StringBuffer err) {
        return into(get(url("/user/getProsecuteInfo.action", "id", id), err), appeal);
    }

    public boolean getProsecuteNotices(List<GwMessage> messages, StringBuffer err) {
        return list(get("/user/getProsecuteNotices.action", err), GwMessage.class, messages);
    }

    public boolean submitAppealApply(String json, StringBuffer err) {
        return post("/user/submitAppealApply.action", form("json", json), err) != null;
    }

    // ------------------------------------------------------------------ messages

    /**
     * Fetches the new text messages and stores them; confirmIds receives their ids (comma
     * separated), text their contents (one a line) and ids the ids as a list.
     */
    public boolean getMessageFromServer(StringBuffer confirmIds, StringBuffer text, ArrayList<String> ids, StringBuffer err) {
        List<GwMessage> messages = new ArrayList<>();
        if (!list(get("/message/getMessages.action", err), GwMessage.class, messages)) {
            return false;
        }
        if (!messages.isEmpty() && !UserDbManager.getInstance(mContext).saveTextMessage(messages, err)) {
            return false;
        }
        confirmIds.setLength(0);
        text.setLength(0);
        ids.clear();
        for (GwMessage message : messages) {
            ids.add(message.id);
            text.append(message.content).append('\n');
        }
        confirmIds.append(join(ids));
        return true;
    }

    /** Tells the server the messages with these ids (comma separated) have arrived. */
    public boolean confirmMessage(String ids, StringBuffer err) {
        return post("/message/confirmMessage.action", form("ids", ids), err) != null;
    }

    public boolean getSystemMessageFromServer(List<GwMessage> messages, StringBuffer err) {
        return list(get(url("/message/getMessages.action", "kind", "system"), err), GwMessage.class, messages);
    }

    public boolean getWorkGroupMessageFromServer(List<GwMessage> messages, StringBuffer err) {
        return list(get(url("/message/getMessages.action", "kind", "workGroup"), err), GwMessage.class, messages);
    }

    public boolean getTaskMessageFromServer(List<GwMessage> messages, StringBuffer err) {
        return list(get(url("/message/getMessages.action", "kind", "task"), err), GwMessage.class, messages);
    }

    /** Ids of the task parcels whose assignment was revoked. */
    public boolean getRevokeTask(List<String> ids, StringBuffer err) {
        return strings(get("/mywork/getRevokeTask.action", err), ids);
    }

    /** Task messages of a business between two times (ms). */
    public boolean getBizTaskMessages(String bizId, long fromTime, long toTime, List<GwMessage> messages, StringBuffer err) {
        return list(get(url("/mywork/getTaskMessages.action", "bizId", bizId, "fromTime", fromTime, "toTime", toTime), err),
                GwMessage.class, messages);
    }

    public boolean getTaskMessageByBizIdAndTime(String bizId, long fromTime, List<GwMessage> messages, StringBuffer err) {
        return getBizTaskMessages(bizId, fromTime, System.currentTimeMillis(), messages, err);
    }

    public boolean getTaskMessageByIdAndTime(String bizId, long fromTime, List<GwMessage> messages, StringBuffer err) {
        return getBizTaskMessages(bizId, fromTime, System.currentTimeMillis(), messages, err);
    }

    /** Task messages of a business per work area; regionTimes is [{"regionCode":..,"time":..}]. */
    public boolean getTaskMessageByWorkAraes(String bizId, String regionTimes, List<GwMessage> messages, StringBuffer err) {
        return list(post("/mywork/getTaskMessagesByAreas.action", form("bizId", bizId, "regionTimes", regionTimes), err),
                GwMessage.class, messages);
    }

    // ------------------------------------------------------------------ daily tasks

    public boolean getTaskBizList(List<TaskBiz> bizs, StringBuffer err) {
        return list(get("/mywork/getBizList.action", err), TaskBiz.class, bizs);
    }

    public boolean getMyYbrwPrjList(List<TaskPrj> prjs, StringBuffer err) {
        return list(get("/mywork/getMyPrjList.action", err), TaskPrj.class, prjs);
    }

    /** Details of a parcel of the business; the extra fields, if asked for, go to values. */
    public boolean getCloudTaskInfo(String bizId, String tbId, TaskDczfTb tb, HashMap<String, String> values, StringBuffer err) {
        String data = get(url("/mywork/getTbInfo.action", "bizId", bizId, "tbId", tbId), err);
        if (data == null) {
            return false;
        }
        if (tb != null) {
            into(data, tb);
        }
        if (values != null) {
            for (Map.Entry<String, Object> e : obj(data).entrySet()) {
                values.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return true;
    }

    /** Refreshes an area (fw) of a project from the server. */
    public boolean getWebJflzFwById(TaskJflzFw fw, TaskJflzPrj prj, StringBuffer err) {
        return into(get(url("/mywork/getJflzFw.action", "id", fw.getId(), "prjId", prj.getId()), err), fw);
    }

    /**
     * Checks parcels and projects before an upload: invalidIds receives those the server no
     * longer has, finishIds those already finished.
     */
    public boolean preUpload(String bizId, String tbIds, String prjIds, List<String> invalidIds, List<String> finishIds, StringBuffer err) {
        String data = post("/mywork/preUpload.action", form("bizId", bizId, "tbIds", tbIds, "prjIds", prjIds), err);
        if (data == null) {
            return false;
        }
        JSONObject check = obj(data);
        return strings(StringOrEmpty(check.getString("invalidIds")), invalidIds)
                && strings(StringOrEmpty(check.getString("finishIds")), finishIds);
    }

    public boolean saveOrUpdatePrj(TaskPrj prj, StringBuffer err) {
        return post("/mywork/saveOrUpdatePrj.action", form("json", JSON.toJSONString(prj)), err) != null;
    }

    /** Why a parcel was sent back. */
    public boolean getRejectRecord(String bizId, String tbId, ResetDetail detail, StringBuffer err) {
        return into(get(url("/mywork/getRejectRecord.action", "bizId", bizId, "tbId", tbId), err), detail);
    }

    /** Progress of the task group; null on failure. */
    public List<TaskProgressBean> getTaskProgress(int groupId, StringBuffer err) {
        List<TaskProgressBean> beans = new ArrayList<>();
        return list(get(url("/mywork/getTaskProgress.action", "groupId", groupId), err), TaskProgressBean.class, beans) ? beans : null;
    }

    /** Kinds of task the statistics cover; null on failure. */
    public List<StatisticsTypeBean> getRwItems(StringBuffer err) {
        List<StatisticsTypeBean> beans = new ArrayList<>();
        return list(get("/mywork/getRwItems.action", err), StatisticsTypeBean.class, beans) ? beans : null;
    }

    /** Statistics of one kind of task: per region (regions) and per worker (workers). */
    public boolean getRwStatics(String regionCode, String typeCode, List<LeaderStatisticsBean> regions,
                                List<LeaderStatisticsWorkBean> workers, StringBuffer err) {
        String data = get(url("/mywork/getRwStatics.action", "regionCode", regionCode, "typeCode", typeCode), err);
        if (data == null) {
            return false;
        }
        JSONObject stats = obj(data);
        return list(StringOrEmpty(stats.getString("regions")), LeaderStatisticsBean.class, regions)
                && list(StringOrEmpty(stats.getString("workers")), LeaderStatisticsWorkBean.class, workers);
    }

    public boolean sendLeaderComments(String content, String person, StringBuffer err) {
        return post("/mywork/sendLeaderComments.action", form("content", content, "person", person), err) != null;
    }

    /** Applies for the work areas (comma separated ids) of a business. */
    public boolean regTaskZyq(String bizId, String areaIds, StringBuffer err) {
        return post("/mywork/regTaskZyq.action", form("bizId", bizId, "areaIds", areaIds), err) != null;
    }

    /** The region level at which a task is assigned. */
    public boolean queryTaskLevel(String taskId, StringBuffer level, StringBuffer err) {
        String data = get(url("/mywork/queryTaskLevel.action", "taskId", taskId), err);
        if (data == null) {
            return false;
        }
        put(level, obj(data).getString("level"));
        return true;
    }

    /** Tasks waiting for this user's work area assignment. */
    public boolean queryPendingTask(List<LownerConfigInfo> tasks, StringBuffer err) {
        return list(get("/mywork/queryPendingTask.action", err), LownerConfigInfo.class, tasks);
    }

    /** Tasks whose work areas this user may apply for. */
    public boolean getConfigWorkAreaTaskList(List<LownerConfigInfo> tasks, StringBuffer err) {
        return list(get("/mywork/getWorkAreaTaskList.action", err), LownerConfigInfo.class, tasks);
    }

    // ------------------------------------------------------------------ configured tasks

    public boolean getConfigTaskList(List<LownerConfigInfo> tasks, StringBuffer err) {
        return list(get("/configTask/getConfigTaskList.action", err), LownerConfigInfo.class, tasks);
    }

    public boolean getMyTaskGroups(List<TaskGroup> groups, StringBuffer err) {
        return list(get("/configTask/getMyTaskGroups.action", err), TaskGroup.class, groups);
    }

    /** For each business (comma separated ids) a message whose data is the address of its task database. */
    public boolean getConfigTaskDbUrls(String bizIds, List<GwMessage> messages, StringBuffer err) {
        return list(get(url("/configTask/getConfigTaskDbUrls.action", "bizIds", bizIds), err), GwMessage.class, messages);
    }

    /** Address of a task's database (url) and of its shape file (shpUrl). */
    public boolean getConfigTaskDbUrlById(String taskId, StringBuffer url, StringBuffer shpUrl, StringBuffer err) {
        String data = get(url("/configTask/getConfigTaskDbUrl.action", "taskId", taskId), err);
        if (data == null) {
            return false;
        }
        JSONObject urls = obj(data);
        put(url, urls.getString("url"));
        put(shpUrl, urls.getString("shpUrl"));
        return true;
    }

    /** True when some of the parcels (JSON array of ids) are already taken by someone else. */
    public boolean checkReceivedTask(String bizId, String ids, StringBuffer err) {
        String data = post("/configTask/checkReceivedTask.action", form("bizId", bizId, "ids", ids), err);
        return data != null && obj(data).getBooleanValue("received");
    }

    /** Takes the parcels (JSON array of ids) for this user. */
    public boolean receivedTask(String bizId, String ids, StringBuffer err) {
        return post("/configTask/receivedTask.action", form("bizId", bizId, "ids", ids), err) != null;
    }

    /** Which of the parcels are submitted (ytj) or bound into a book (ytb); null on failure. */
    public TuBanStatusBean checkRwStateByIds(String bizId, String ids, StringBuffer err) {
        String data = post("/configTask/checkRwStateByIds.action", form("bizId", bizId, "ids", ids), err);
        return data == null ? null : one(data, TuBanStatusBean.class);
    }

    /** Deletes parcels; deletedIds receives those the server removed. */
    public boolean deleteTubanByIds(String bizId, String ids, List<String> deletedIds, StringBuffer err) {
        return strings(post("/configTask/deleteTubanByIds.action", form("bizId", bizId, "ids", ids), err), deletedIds);
    }

    /** Before an upload: notUploadIds receives the parcels that may not be uploaded again. */
    public boolean preUploadConfig(String bizId, String ids, List<String> notUploadIds, StringBuffer err) {
        return strings(post("/configTask/preUpload.action", form("bizId", bizId, "ids", ids), err), notUploadIds);
    }

    /** Sketch pictures of the parcels. */
    public boolean getGstByTbIds(String bizId, String ids, List<TbGstBean> gsts, StringBuffer err) {
        return list(get(url("/configTask/getGstByTbIds.action", "bizId", bizId, "ids", ids), err), TbGstBean.class, gsts);
    }

    /** Parcel centre points of a task inside a polygon (WKT). */
    public boolean getPointsInPolygon(String taskId, String wkt, List<GeoPoint> points, StringBuffer err) {
        String data = post("/configTask/getPointsInPolygon.action", form("taskId", taskId, "wkt", wkt), err);
        if (data == null) {
            return false;
        }
        if (!TextUtils.isEmpty(data)) {
            JSONArray array = JSON.parseArray(data);
            for (int i = 0; i < array.size(); i++) {
                JSONObject p = array.getJSONObject(i);
                points.add(new GeoPoint((int) (p.getDoubleValue("lat") * 1E6), (int) (p.getDoubleValue("lon") * 1E6)));
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ approvals

    public boolean findAppTbInfo(String taskId, String approveId, ApproveBaseInfoBean info, StringBuffer err) {
        return into(get(url("/approve/findAppTbInfo.action", "taskId", taskId, "approveId", approveId), err), info);
    }

    public boolean getGalleryMediaList(String approveId, List<Media> medias, StringBuffer err) {
        return list(get(url("/approve/getMediaList.action", "approveId", approveId), err), Media.class, medias);
    }

    public boolean getApproveRecord2(String taskId, String approveId, List<ApproveRecordBean> records, StringBuffer err) {
        return list(get(url("/approve/getApproveRecord.action", "taskId", taskId, "approveId", approveId), err),
                ApproveRecordBean.class, records);
    }

    public boolean getApproveResultList(String taskId, String approveId, List<ApproveResultBean> results, StringBuffer err) {
        return list(get(url("/approve/getApproveResult.action", "taskId", taskId, "approveId", approveId), err),
                ApproveResultBean.class, results);
    }

    /** A page of parcels waiting for approval, filtered by kind, state, region and keyword. */
    public boolean getPatrolNotApproveList(List<ApproveItemBean> items, String taskId, int page, int rows, int approveType,
                                           int status, String regionCode, String keyword, StringBuffer err) {
        return list(get(url("/approve/getNotApproveList.action", "taskId", taskId, "page", page, "rows", rows,
                "approveType", approveType, "status", status, "regionCode", regionCode, "keyword", keyword), err),
                ApproveItemBean.class, items);
    }

    /** {"allCount":..,"waitCount":..,"overCount":..} of a task; "" on failure. */
    public String queryTaskDataForListCount(String taskId, StringBuffer err) {
        String data = get(url("/approve/queryTaskCount.action", "taskId", taskId), err);
        return data == null ? "" : data;
    }

    public boolean submitApproveRecord(String accessToken, String taskId, String rname, String description, int type,
                                       int option, String remark, int sjlx, String zzcl, int isBack, String approveLevel,
                                       int userRole, StringBuffer err) {
        return post("/approve/submitApproveRecord.action", form("accessToken", accessToken, "taskId", taskId,
                "rname", rname, "description", description, "type", type, "option", option, "remark", remark,
                "sjlx", sjlx, "zzcl", zzcl, "isBack", isBack, "approveLevel", approveLevel, "userRole", userRole), err) != null;
    }

    public boolean rejectTask(String accessToken, String taskId, String remark, String rname, String approveLevel, StringBuffer err) {
        return post("/approve/rejectTask.action", form("accessToken", accessToken, "taskId", taskId, "remark", remark,
                "rname", rname, "approveLevel", approveLevel), err) != null;
    }

    /** Hands an approved parcel on to the law enforcement system. */
    public boolean pushApprove(String accessToken, String taskId, StringBuffer err) {
        return post("/approve/pushApprove.action", form("accessToken", accessToken, "taskId", taskId), err) != null;
    }

    /** Who approves the next step of a parcel; null when nobody (or on failure). */
    public GridManagerBean.LandUser checkAuditUser(String taskId, int action, StringBuffer err) {
        String data = get(url("/approve/checkAuditUser.action", "taskId", taskId, "action", action), err);
        return data == null ? null : one(data, GridManagerBean.LandUser.class);
    }

    // ------------------------------------------------------------------ cloud queries

    /**
     * Sends a cloud query (param holds its shape and analysis items as JSON). The server answers
     * with the id it gave the query (returnId), the region code of the point (areaCode) and the
     * place name (locationName).
     */
    public boolean addNewCloudQuery(String id, String nodeId, String requestId, String tag, int typeMark, String bh,
                                    String param, double lon, double lat, CloudMod mod, StringBuffer areaCode,
                                    StringBuffer locationName, StringBuffer returnId, StringBuffer err) {
        String data = post("/cloud/addNewCloudQuery.action", form("id", id, "nodeId", nodeId, "requestId", requestId,
                "tag", tag, "typeMark", typeMark, "bh", bh, "param", param, "centerLon", lon, "centerLat", lat,
                "mod", mod == null ? 0 : mod.getValue()), err);
        if (data == null) {
            return false;
        }
        JSONObject query = obj(data);
        put(areaCode, query.getString("regionCode"));
        put(locationName, query.getString("locationName"));
        put(returnId, query.getString("id"));
        return true;
    }

    /** Sends an analysis of an earlier query (parentId); analyse marks a query made for analysis. */
    public boolean addNewCloudQuery(String id, String bh, String param, double lon, double lat, String parentId,
                                    CloudMod mod, boolean analyse, StringBuffer areaCode, StringBuffer locationName,
                                    StringBuffer err) {
        String data = post("/cloud/addNewCloudQuery.action", form("id", id, "bh", bh, "param", param,
                "centerLon", lon, "centerLat", lat, "parentId", parentId, "mod", mod == null ? 0 : mod.getValue(),
                "typeMark", analyse ? 1 : 0), err);
        if (data == null) {
            return false;
        }
        JSONObject query = obj(data);
        put(areaCode, query.getString("regionCode"));
        put(locationName, query.getString("locationName"));
        return true;
    }

    /** Sends a query for a gallery of the given type; msg receives the server's remark. */
    public boolean createCloud(CloudService service, String galleryType, boolean analyse, StringBuffer err, StringBuffer msg) {
        String data = post("/cloud/addNewCloudQuery.action", form("id", service.id, "nodeId", service.nodeId,
                "requestId", service.requestId, "tag", service.tag, "typeMark", service.typeMark, "bh", service.bh,
                "param", JSON.toJSONString(service), "centerLon", service.centerLon, "centerLat", service.centerLat,
                "mod", service.mod, "galleryType", galleryType, "analyse", analyse), err);
        if (data == null) {
            return false;
        }
        JSONObject query = obj(data);
        service.id = StringOrEmpty(query.getString("id"));
        service.regionCode = StringOrEmpty(query.getString("regionCode"));
        service.locationName = StringOrEmpty(query.getString("locationName"));
        put(msg, query.getString("message"));
        return true;
    }

    /** Finished queries of this user not yet reported back (see reportCloud). */
    public boolean getCloudResult(List<CloudService> services, StringBuffer err) {
        return list(get(url("/cloud/getCloudResult.action", "unreported", true), err), CloudService.class, services);
    }

    /** Every query of this user. */
    public boolean getAllCloudResult(List<CloudService> services, StringBuffer err) {
        return list(get("/cloud/getCloudResult.action", err), CloudService.class, services);
    }

    /** Queries (typeMark 0) or analyses (typeMark 1) of this user. */
    public boolean getPureCloudResult(List<CloudService> services, int typeMark, StringBuffer err) {
        return list(get(url("/cloud/getCloudResult.action", "typeMark", typeMark), err), CloudService.class, services);
    }

    /** One query; null when missing or on failure. */
    public CloudService getCloudResultById(String id, StringBuffer err) {
        String data = get(url("/cloud/getCloudResultById.action", "id", id), err);
        return data == null ? null : one(data, CloudService.class);
    }

    public boolean getCloudServicesByRequestId(String requestId, List<CloudService> services, StringBuffer err) {
        return list(get(url("/cloud/getCloudResult.action", "requestId", requestId), err), CloudService.class, services);
    }

    /** Address of the result database of a query; "" when not ready or on failure. */
    public String getCloudServiceDbUrl(String requestId, String tag, StringBuffer err) {
        String data = get(url("/cloud/getCloudServiceDbUrl.action", "requestId", requestId, "tag", tag), err);
        return data == null ? "" : StringOrEmpty(obj(data).getString("url"));
    }

    /** Result database addresses of several queries (comma separated ids). */
    public boolean getCloudDbUrlbyCloudIds(String ids, List<SynCloudBean> beans, StringBuffer err) {
        return list(get(url("/cloud/getCloudDbUrls.action", "ids", ids), err), SynCloudBean.class, beans);
    }

    /** Saves the result database of a query as CLOUD_TEMP_PATH/id.db. */
    public boolean downloadCloudResult(String id, String url, StringBuffer err) {
        return fetch(url, new File(SurveyApp.CLOUD_TEMP_PATH, id + ".db"), err);
    }

    /** Saves the report of a query (type 1: analysis) as dir + fileName. */
    public boolean downloadCloudAnalysePdf(String dir, String fileName, int type, String requestId, String tag, StringBuffer err) {
        return fetch(url("/cloud/downloadCloudPdf.action", "type", type, "requestId", requestId, "tag", tag),
                new File(dir, fileName), err);
    }

    /** Tells the server these finished queries have been fetched. */
    public boolean reportCloud(ArrayList<String> ids, StringBuffer err) {
        return post("/cloud/reportCloud.action", form("ids", join(ids)), err) != null;
    }

    public boolean delCloudServiceFromServer(String id, StringBuffer err) {
        return post("/cloud/delCloudService.action", form("id", id), err) != null;
    }

    /** Deletes every query of a request. */
    public boolean delRootCloudServiceFromServer(String requestId, int typeMark, StringBuffer err) {
        return post("/cloud/delCloudService.action", form("requestId", requestId, "typeMark", typeMark), err) != null;
    }

    public boolean renameCloudServiceName(String requestId, String name, StringBuffer err) {
        return post("/cloud/renameCloudService.action", form("requestId", requestId, "bh", name), err) != null;
    }

    /** Renames one query; the outcome goes to callback. */
    public void reName(String id, String requestId, String name, String tag, CloudReNameCb callback, StringBuffer err) {
        boolean success = post("/cloud/renameCloudService.action", form("id", id, "requestId", requestId, "bh", name,
                "tag", tag), err) != null;
        if (callback != null) {
            callback.onRenameResult(success, err.toString());
        }
    }

    /** Dates of the images the analysis named analyzeType can use. */
    public boolean getCloudAnalyzeTemporal(String analyzeType, List<AnalyzeTypeTemporal> temporals, StringBuffer err) {
        return list(get(url("/cloud/getAnalyzeTemporal.action", "analyzeType", analyzeType), err),
                AnalyzeTypeTemporal.class, temporals);
    }

    /** Error reports on queries made by this user (type 1) or by everyone. */
    public boolean getCloudErrorList(int type, List<CloudErrorEntity> errors, StringBuffer err) {
        return list(get(url("/cloud/getCloudErrorList.action", "type", type), err), CloudErrorEntity.class, errors);
    }

    /** Historic images over the shape (WKT). */
    public boolean queryAllSpatialMedias(String wkt, ArrayList<HistoryImageEntity> images, StringBuffer err) {
        return list(post("/cloud/queryAllSpatialMedias.action", form("wkt", wkt), err), HistoryImageEntity.class, images);
    }

    /** Photos taken within distance metres of the shape. */
    public boolean getPicsByDistance(List<EvidenceBankBean> pics, int distance, String wkt, double lon, double lat,
                                     String regionCode, String startTime, String endTime, StringBuffer err) {
        return list(post("/cloud/getPicsByDistance.action", form("distance", distance, "wkt", wkt, "lon", lon, "lat", lat,
                "regionCode", regionCode, "startTime", startTime, "endTime", endTime), err), EvidenceBankBean.class, pics);
    }

    /** Uploads the picture of a query for a share page; html receives the page's address. */
    public boolean uploadShareCloud(Map<String, String> params, File file, Handler handler, StringBuffer html, StringBuffer err) {
        String data = upload("/cloud/uploadShareCloud.action", params, file, handler, err);
        if (data == null) {
            return false;
        }
        put(html, obj(data).getString("url"));
        return true;
    }

    /** Report templates of a kind (1 gallery, 2 cloud query, 3 task) for a request or business. */
    public boolean getArchiveTemplate(int type, String bizId, List<ArchiveTemplateBean> templates, StringBuffer err) {
        return getArchiveTemplate(type, null, bizId, templates, err);
    }

    public boolean getArchiveTemplate(int type, String requestId, String bizId, List<ArchiveTemplateBean> templates, StringBuffer err) {
        return list(get(url("/archive/getTemplates.action", "type", type, "requestId", requestId, "bizId", bizId), err),
                ArchiveTemplateBean.class, templates);
    }

    /** Templates whose report can be made for this request. */
    public boolean getCloudArchiveAvailable(String requestId, List<ArchiveTemplateBean> templates, StringBuffer err) {
        return getArchiveTemplate(2, requestId, null, templates, err);
    }

    public boolean downloadCloudArchiveByRequestId(File file, String requestId, String templateId, StringBuffer err) {
        return fetch(url("/archive/makeArchive.action", "type", 2, "requestId", requestId, "templateId", templateId), file, err);
    }

    public boolean downloadGalleryArchive(File file, String json, String templateId, StringBuffer err) {
        return fetch(url("/archive/makeArchive.action", "type", 1, "json", json, "templateId", templateId), file, err);
    }

    public boolean downloadTaskArchive(File file, String json, String templateId, StringBuffer err) {
        return fetch(url("/archive/makeArchive.action", "type", 3, "json", json, "templateId", templateId), file, err);
    }

    public boolean downloadConfigTaskArchive(File file, String json, String templateId, StringBuffer err) {
        return fetch(url("/archive/makeArchive.action", "type", 4, "json", json, "templateId", templateId), file, err);
    }

    // ------------------------------------------------------------------ contacts and work groups

    /** People of this user's department. */
    public boolean getDepPersonListFromServer(List<Personal> persons, StringBuffer err) {
        return list(get("/friend/getDepPersonList.action", err), Personal.class, persons);
    }

    public boolean getFriendListFromServer(List<Personal> persons, StringBuffer err) {
        return list(get("/friend/getFriendList.action", err), Personal.class, persons);
    }

    /** Friend requests to this user; friendApplyStatus 0 marks those not answered yet. */
    public boolean getWaitApplyFriendListFromServer(List<Personal> persons, StringBuffer err) {
        return list(get("/friend/getApplyList.action", err), Personal.class, persons);
    }

    public boolean addFriendToServer(String userId, String reason, StringBuffer err) {
        return post("/friend/addFriend.action", form("userId", userId, "reason", reason), err) != null;
    }

    public boolean deleteFriendToServer(String userId, StringBuffer err) {
        return post("/friend/deleteFriend.action", form("userId", userId), err) != null;
    }

    /** Accepts (agree) or refuses a friend request. */
    public boolean isAgreeFriendApplyToServer(String connectId, String reason, boolean agree, StringBuffer err) {
        return post("/friend/answerApply.action", form("connectId", connectId, "reason", reason, "agree", agree), err) != null;
    }

    /** Removes a friend request from the list without answering it. */
    public boolean ignoreAppleFriend(String connectId, StringBuffer err) {
        return post("/friend/ignoreApply.action", form("connectId", connectId), err) != null;
    }

    /** The invitation link for a user; link receives it. False when the server gave none. */
    public boolean sendInvite(String userId, StringBuffer link) {
        String data = get(url("/friend/getInviteUrl.action", "userId", userId), new StringBuffer());
        put(link, data == null ? "" : obj(data).getString("url"));
        return data != null;
    }

    /** Finds the user a scanned QR code names; the person is filled in. */
    public boolean searchWorkGroupInfoToServer(String qrContent, Personal person, StringBuffer err) {
        return into(get(url("/friend/searchByQRCode.action", "qrcode", qrContent), err), person);
    }

    /** Users next to (lon, lat) who typed the same code, to build a group face to face. */
    public boolean getFacePeopleByCodeAndLocate(List<Personal> persons, double lon, double lat, String code, StringBuffer err) {
        return list(post("/workGroup/getFacePeople.action", form("lon", lon, "lat", lat, "code", code), err),
                Personal.class, persons);
    }

    /** Joins (or creates) the face-to-face group of the code; group receives it. */
    public boolean joinWorkGroupByCodeAndLocate(WorkGroup group, double lon, double lat, String code, StringBuffer err) {
        return into(post("/workGroup/joinByCode.action", form("lon", lon, "lat", lat, "code", code), err), group);
    }

    public boolean applyWorkGroupByQRCode(String qrcode, StringBuffer err) {
        return post("/workGroup/joinByQRCode.action", form("qrcode", qrcode), err) != null;
    }

    /** Number of work groups this user created. */
    public int getWorkGroupSizeICreate(StringBuffer err) {
        String data = get("/workGroup/getCreatedCount.action", err);
        return data == null ? 0 : obj(data).getIntValue("count");
    }

    /** Creates a group of the user and the members; group receives it. */
    public boolean createWorkGroupToServer(String name, List<String> memberIds, WorkGroup group, StringBuffer err) {
        return into(post("/workGroup/createWorkGroup.action", form("name", name, "memberIds", join(memberIds)), err), group);
    }

    public boolean getWorkGroupById(WorkGroup group, String workId, StringBuffer err) {
        return into(get(url("/workGroup/getWorkGroup.action", "workId", workId), err), group);
    }

    public boolean getWorkGroupListFromServer(List<WorkGroup> groups, int page, int rows, StringBuffer err) {
        return list(get(url("/workGroup/getWorkGroupList.action", "page", page, "rows", rows), err), WorkGroup.class, groups);
    }

    public boolean updateWorkGroupInfoToServer(String workId, String name, StringBuffer err) {
        return post("/workGroup/updateWorkGroup.action", form("workId", workId, "name", name), err) != null;
    }

    public boolean deleteWorkGroup(String workId, StringBuffer err) {
        return post("/workGroup/deleteWorkGroup.action", form("workId", workId), err) != null;
    }

    public boolean addPersonToWorkGroup(String workId, List<String> userIds, StringBuffer err) {
        return post("/workGroup/addMembers.action", form("workId", workId, "userIds", join(userIds)), err) != null;
    }

    public boolean removePersonFromWorkGroup(String workId, List<String> userIds, StringBuffer err) {
        return post("/workGroup/removeMembers.action", form("workId", workId, "userIds", join(userIds)), err) != null;
    }

    public boolean quitWorkGroupFromServer(String workId, String userId, StringBuffer err) {
        return post("/workGroup/removeMembers.action", form("workId", workId, "userIds", userId), err) != null;
    }

    public boolean addAdminToWorkGroup(String workId, String userId, StringBuffer err) {
        return post("/workGroup/setAdmin.action", form("workId", workId, "userId", userId, "admin", true), err) != null;
    }

    public boolean removeAdminToWorkGroup(String workId, String userId, StringBuffer err) {
        return post("/workGroup/setAdmin.action", form("workId", workId, "userId", userId, "admin", false), err) != null;
    }

    public boolean getNoticeList(String workId, List<Notice> notices, int page, int rows, StringBuffer err) {
        return list(get(url("/notice/getNoticeList.action", "workId", workId, "page", page, "rows", rows), err),
                Notice.class, notices);
    }

    /** Fills the notice whose id is set. */
    public boolean getNoticeById(Notice notice, StringBuffer err) {
        return into(get(url("/notice/getNotice.action", "id", notice.getId()), err), notice);
    }

    /** Publishes a notice (JSON) in a group; notice receives what was stored. */
    public boolean saveNotice(String workId, String json, Notice notice, StringBuffer err) {
        return into(post("/notice/saveNotice.action", form("workId", workId, "json", json), err), notice);
    }

    public boolean deleteNoticeById(String id, StringBuffer err) {
        return post("/notice/deleteNotice.action", form("id", id), err) != null;
    }

    /**
     * Sends a share (content, of a shareType) to each person and group, keeps a copy in the local
     * chat store and reports each outcome to handler: 5 sent, 6 refused (code under "INT"),
     * 7 not stored locally and 8 failed (text under "STR").
     */
    public boolean sendShareMessage(Handler handler, List<Personal> persons, List<WorkGroup> groups, String content,
                                    int shareType, String shareId, String bizName, StringBuffer err) {
        List<String[]> targets = new ArrayList<>();
        if (persons != null) {
            for (Personal p : persons) {
                targets.add(new String[]{p.getAccid(), "1", p.getId(), p.getName()});
            }
        }
        if (groups != null) {
            for (WorkGroup g : groups) {
                targets.add(new String[]{g.getAccid(), "2", g.getWorkId(), g.getName()});
            }
        }
        if (targets.isEmpty()) {
            err.setLength(0);
            err.append("请选择分享对象");
            return false;
        }
        for (String[] target : targets) {
            StringBuffer sendErr = new StringBuffer();
            // a message share (type 0) carries the note that ShareActivity keeps in ShareType
            String note = shareType == ShareType.MESSAGE_SHARE ? ShareType.getShareName(shareType) : null;
            String data = post("/message/sendShareMessage.action", form("to", target[2], "toType", target[1],
                    "content", note != null ? note : content, "shareType", shareType, "shareId", shareId, "bizName", bizName), sendErr);
            android.os.Message msg = android.os.Message.obtain();
            if (data == null) {
                msg.what = 8;
                msg.getData().putString("STR", sendErr.toString());
            } else {
                ChatMessage chat = new ChatMessage();
                chat.setId(obj(data).getString("id"));
                chat.setSessionId(target[0]);
                chat.setType(Integer.parseInt(target[1]));
                chat.setUserType(1);
                chat.setTime(System.currentTimeMillis());
                chat.setContent(note != null ? note : StringOrEmpty(bizName));
                chat.setShareJson(content);
                chat.setShareType(shareType);
                chat.setShareId(shareId);
                // the conversation with the target, as the chat screen records a sent message
                ChatBasic session = new ChatBasic();
                session.setId(target[0]);
                session.setChatid(target[2]);
                session.setName(target[3]);
                session.setType(chat.getType());
                session.setTime(String.valueOf(chat.getTime()));
                session.setLastChatMessage(chat);
                StringBuffer saveErr = new StringBuffer();
                if (ChatDbManager.getInstance(mContext).saveAndUpdateBasicFromDb(session, saveErr)) {
                    msg.what = 5;
                } else {
                    msg.what = 7;
                    msg.getData().putString("STR", saveErr.toString());
                }
            }
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ shares

    /**
     * Shares an object (kind 0 gallery, 1 task parcel or project; json describes it) with users
     * or, for the work group variants, with groups. shareId receives the share's id and imageUrl
     * the address of its cover picture.
     */
    public boolean shareGallery(StringBuffer shareId, String objectId, String json, int kind, List<String> userIds,
                                StringBuffer imageUrl, StringBuffer err) {
        return share("user", shareId, objectId, json, kind, userIds, imageUrl, err);
    }

    public boolean shareGalleryByWorkGroupIds(StringBuffer shareId, String objectId, String json, int kind,
                                              List<String> workIds, StringBuffer imageUrl, StringBuffer err) {
        return share("workGroup", shareId, objectId, json, kind, workIds, imageUrl, err);
    }

    /** Shares the queries of a request (kind 2). */
    public boolean shareCloud(StringBuffer shareId, String requestId, List<String> userIds, StringBuffer imageUrl, StringBuffer err) {
        return share("user", shareId, requestId, "", 2, userIds, imageUrl, err);
    }

    public boolean shareCloudByWorkGroupIds(StringBuffer shareId, String requestId, List<String> workIds,
                                            StringBuffer imageUrl, StringBuffer err) {
        return share("workGroup", shareId, requestId, "", 2, workIds, imageUrl, err);
    }

    private boolean share(String targetType, StringBuffer shareId, String objectId, String json, int kind,
                          List<String> targets, StringBuffer imageUrl, StringBuffer err) {
        String data = post("/share/share.action", form("targetType", targetType, "objectId", objectId, "json", json,
                "kind", kind, "targets", join(targets)), err);
        if (data == null) {
            return false;
        }
        JSONObject share = obj(data);
        put(shareId, share.getString("shareId"));
        put(imageUrl, share.getString("imageUrl"));
        return true;
    }

    /** The shared object as the receiver sees it; accept also copies it to the receiver. */
    private String shared(String shareId, boolean accept, boolean inWorkGroup, StringBuffer err) {
        return post(accept ? "/share/accept.action" : "/share/preview.action", form("shareId", shareId,
                "inWorkGroup", inWorkGroup), err);
    }

    private static boolean cloudServices(String data, List services) {
        if (data == null) {
            return false;
        }
        services.clear();
        return list(StringOrEmpty(obj(data).getString("services")), CloudService.class, services);
    }

    public boolean acceptShareCloud(String shareId, List services, StringBuffer err) {
        return cloudServices(shared(shareId, true, false, err), services);
    }

    /** Accepts a share that arrived in the chat message chatMsgId. */
    public boolean acceptShareCloud(String shareId, List services, String chatMsgId, StringBuffer err) {
        return cloudServices(post("/share/accept.action", form("shareId", shareId, "chatMsgId", chatMsgId), err), services);
    }

    public boolean acceptShareCloudInWorkGroup(String shareId, List services, StringBuffer err) {
        return cloudServices(shared(shareId, true, true, err), services);
    }

    public boolean previewShareCloud(String shareId, List services, StringBuffer err) {
        return cloudServices(shared(shareId, false, false, err), services);
    }

    /** Accepts only the queries with these tags; the request id of the copy, or "" on failure. */
    public String acceptCloudShare(String shareId, List<String> tags, StringBuffer err) {
        String data = post("/share/accept.action", form("shareId", shareId, "tags", join(tags)), err);
        return data == null ? "" : StringOrEmpty(obj(data).getString("requestId"));
    }

    /** The queries of a shared request, grouped; null on failure. */
    public CloudServiceRoot getSharedGalleryServiceTags(String requestId, StringBuffer err) {
        String data = get(url("/cloud/getCloudResult.action", "requestId", requestId), err);
        if (data == null) {
            return null;
        }
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(requestId);
        list(data, CloudService.class, root.getCloudServices());
        return root;
    }

    private static boolean gallery(String data, Gallery gallery) {
        if (data == null || !into(StringOrEmpty(obj(data).getString("object")), gallery)) {
            return false;
        }
        List<Media> medias = new ArrayList<>();
        list(StringOrEmpty(obj(data).getString("mediaList")), Media.class, medias);
        gallery.setOnlineMediaList(medias);
        return true;
    }

    public boolean acceptSharedGallery(String shareId, Gallery gallery, StringBuffer err) {
        return gallery(shared(shareId, true, false, err), gallery);
    }

    public boolean acceptSharedNewGallery(String shareId, Gallery gallery, StringBuffer err) {
        return gallery(shared(shareId, true, false, err), gallery);
    }

    public boolean acceptSharedGalleryInWorkgroup(String shareId, Gallery gallery, StringBuffer err) {
        return gallery(shared(shareId, true, true, err), gallery);
    }

    public boolean previewShareGallery(String shareId, Gallery gallery, StringBuffer err) {
        return gallery(shared(shareId, false, false, err), gallery);
    }

    public boolean previewShareNewGallery(String shareId, Gallery gallery, StringBuffer err) {
        return gallery(shared(shareId, false, false, err), gallery);
    }

    /** A shared parcel: the project goes to prj, the parcel and its media to tb. */
    private static boolean task(String data, TaskDczfPrj prj, TaskDczfTb tb) {
        if (data == null) {
            return false;
        }
        JSONObject object = obj(StringOrEmpty(obj(data).getString("object")));
        JSONObject tbJson = object.containsKey("tb") ? object.getJSONObject("tb") : object;
        into(object.toJSONString(), prj);
        return gallery(new JSONObject().fluentPut("object", tbJson).fluentPut("mediaList", obj(data).get("mediaList"))
                .toJSONString(), tb);
    }

    public boolean acceptShareTask(String shareId, TaskDczfPrj prj, TaskDczfTb tb, StringBuffer err) {
        return task(shared(shareId, true, false, err), prj, tb);
    }

    public boolean acceptShareTaskInWorkgroup(String shareId, TaskDczfPrj prj, TaskDczfTb tb, StringBuffer err) {
        return task(shared(shareId, true, true, err), prj, tb);
    }

    public boolean previewShareTask(String shareId, TaskDczfPrj prj, TaskDczfTb tb, StringBuffer err) {
        return task(shared(shareId, false, false, err), prj, tb);
    }

    /** A shared configured-task parcel: task info, parcel and its media. */
    public boolean previewShareConfigTask(String shareId, ConfigTaskInfo info, ConfigTaskTuban tuban, List medias, StringBuffer err) {
        String data = shared(shareId, false, false, err);
        if (data == null) {
            return false;
        }
        JSONObject object = obj(StringOrEmpty(obj(data).getString("object")));
        into(StringOrEmpty(object.getString("info")), info);
        into(StringOrEmpty(object.getString("tb")), tuban);
        return list(StringOrEmpty(obj(data).getString("mediaList")), Media.class, medias);
    }

    public boolean cancelShareCloud(String shareId, StringBuffer err) {
        return post("/share/cancel.action", form("shareId", shareId), err) != null;
    }

    public boolean cancelMyShareGallery(String shareId, StringBuffer err) {
        return post("/share/cancel.action", form("shareId", shareId), err) != null;
    }

    public boolean cancelMyShareTask(String shareId, StringBuffer err) {
        return post("/share/cancel.action", form("shareId", shareId), err) != null;
    }

    /** Cancels every share of a gallery made to target. */
    public boolean cancelMyShareOldGallery(String galleryId, String target, StringBuffer err) {
        return post("/share/cancel.action", form("objectId", galleryId, "target", target), err) != null;
    }

    /** Cancels every share of the gallery of a parcel. */
    public boolean delDczfSharedFromServer(String galleryId, StringBuffer err) {
        return post("/share/cancel.action", form("objectId", galleryId), err) != null;
    }

    // ------------------------------------------------------------------ galleries, photos and uploads

    /**
     * Uploads the local operation records (file) after the server records with these ids (comma
     * separated) were applied; result receives the new sync time.
     */
    public boolean uploadGallerySyn(Map<String, String> params, String ids, File file, Handler handler,
                                    StringBuffer result, StringBuffer err) {
        String data = upload(url("/sync/uploadSync.action", "ids", ids), params, file, handler, err);
        if (data == null) {
            return false;
        }
        put(result, data);
        return true;
    }

    /** Uploads a packed gallery database; newRequestId asks for new query request ids. */
    public boolean uploadGallery(Map<String, String> params, boolean newRequestId, File file, Handler handler, StringBuffer err) {
        Map<String, String> fields = params == null ? new HashMap<String, String>() : params;
        fields.put("newRequestId", String.valueOf(newRequestId));
        return upload("/gallery/uploadGallery.action", fields, file, handler, err) != null;
    }

    /** Like uploadGallery; orgIds receives the server ids given to the local galleries. */
    public boolean uploadOrgGallery(Map<String, String> params, boolean newRequestId, File file, Handler handler,
                                    List<OrgNetBackEntity> orgIds, StringBuffer err) {
        Map<String, String> fields = params == null ? new HashMap<String, String>() : params;
        fields.put("newRequestId", String.valueOf(newRequestId));
        String data = upload("/gallery/uploadGallery.action", fields, file, handler, err);
        return data != null && list(StringOrEmpty(obj(data).getString("orgList")), OrgNetBackEntity.class, orgIds);
    }

    /** Uploads a packed task database of taskType; the new ids go to orgIds and xfjbIds. */
    public boolean uploadTaskGallery(Map<String, String> params, String taskType, File file, Handler handler,
                                     List<OrgNetBackEntity> orgIds, List<XfjbBackEntitiy> xfjbIds, StringBuffer err) {
        Map<String, String> fields = params == null ? new HashMap<String, String>() : params;
        fields.put("taskType", StringOrEmpty(taskType));
        String data = upload("/gallery/uploadGallery.action", fields, file, handler, err);
        if (data == null) {
            return false;
        }
        JSONObject ids = obj(data);
        return list(StringOrEmpty(ids.getString("orgList")), OrgNetBackEntity.class, orgIds)
                && list(StringOrEmpty(ids.getString("xfjbList")), XfjbBackEntitiy.class, xfjbIds);
    }

    public boolean delGalleryFromServer(String galleryId, StringBuffer err) {
        return post("/gallery/deleteGallery.action", form("id", galleryId), err) != null;
    }

    public boolean deleteCloudMediaById(String mediaId, StringBuffer err) {
        return post("/gallery/deleteMedia.action", form("id", mediaId), err) != null;
    }

    /** Photos and videos stored on the server for a parcel or gallery. */
    public boolean getCloudMediaByTbId(String galleryId, List<Media> medias, StringBuffer err) {
        return list(get(url("/gallery/getMediaList.action", "galleryId", galleryId), err), Media.class, medias);
    }

    /** Drone results (photo sets, models) of a gallery. */
    public boolean getFlyResultsByGalleryId(String galleryId, List<FlyResult> results, StringBuffer err) {
        return list(get(url("/gallery/getFlyResults.action", "galleryId", galleryId), err), FlyResult.class, results);
    }

    /** Gives the gallery newId copies of the drone results of oldId. */
    public boolean copyFlyResults(String oldId, String newId, StringBuffer err) {
        return post("/gallery/copyFlyResults.action", form("oldId", oldId, "newId", newId), err) != null;
    }

    public boolean deleteFlyResults(String galleryId, StringBuffer err) {
        return post("/gallery/deleteFlyResults.action", form("galleryId", galleryId), err) != null;
    }

    /** Time of the latest drone result per gallery (comma separated ids). */
    public boolean getDroneTime(String galleryIds, HashMap<String, String> times, StringBuffer err) {
        String data = get(url("/gallery/getDroneTime.action", "ids", galleryIds), err);
        if (data == null) {
            return false;
        }
        for (Map.Entry<String, Object> e : obj(data).entrySet()) {
            times.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return true;
    }

    /** Work steps recorded for a gallery. */
    public boolean getSnapStepById(String galleryId, List<StepBean> steps, StringBuffer err) {
        return list(get(url("/gallery/getSnapSteps.action", "ids", galleryId), err), StepBean.class, steps);
    }

    /** The current step per gallery (comma separated ids). */
    public boolean getSnapStepsByIds(String galleryIds, HashMap<String, Integer> steps, StringBuffer err) {
        String data = get(url("/gallery/getCurrentSteps.action", "ids", galleryIds), err);
        if (data == null) {
            return false;
        }
        for (Map.Entry<String, Object> e : obj(data).entrySet()) {
            steps.put(e.getKey(), Integer.valueOf(String.valueOf(e.getValue())));
        }
        return true;
    }

    /** Address of the database of the quick-snap tasks of a type. */
    public boolean getTaskByTypeToDbUrl(String type, StringBuffer url, StringBuffer err) {
        String data = get(url("/gallery/getTaskDbUrl.action", "type", type), err);
        if (data == null) {
            return false;
        }
        put(url, obj(data).getString("url"));
        return true;
    }

    // ------------------------------------------------------------------ field missions

    /** Fetches the missions assigned to this user. */
    public boolean syncMyTask(List<Task> tasks, StringBuffer err) {
        return list(get("/mission/getMyTasks.action", err), Task.class, tasks);
    }

    /** Codes of the tasks assigned to this user. */
    public boolean getMyTaskFromServer(List<String> codes, StringBuffer err) {
        List<Task> tasks = new ArrayList<>();
        if (!syncMyTask(tasks, err)) {
            return false;
        }
        for (Task task : tasks) {
            codes.add(task.getCode());
        }
        return true;
    }

    /** Ids of every mission of a task. */
    public boolean getMyTaskMissionIdList(String taskCode, List<String> ids, StringBuffer err) {
        return strings(get(url("/mission/getMissionIds.action", "taskCode", taskCode), err), ids);
    }

    /** Ids of the missions of a task not downloaded yet. */
    public boolean getMyTaskNewMissionIdList(String taskCode, List<String> ids, StringBuffer err) {
        return strings(get(url("/mission/getMissionIds.action", "taskCode", taskCode, "newOnly", true), err), ids);
    }

    public boolean getMissionInfoById(List<String> ids, List<Mission> missions, StringBuffer err) {
        return list(post("/mission/getMissions.action", form("ids", join(ids)), err), Mission.class, missions);
    }

    /** Marks the missions as downloaded. */
    public boolean feedbackDownloadedTask(List<String> ids, StringBuffer err) {
        return post("/mission/feedbackDownloaded.action", form("ids", join(ids)), err) != null;
    }

    /** Which of the missions (comma separated ids) are already uploaded. */
    public boolean findUploadMission(String ids, List<String> uploadedIds, Context context, StringBuffer err) {
        return strings(get(url("/mission/findUploaded.action", "ids", ids), err), uploadedIds);
    }

    public boolean uploadMission(Map<String, String> params, File file, Handler handler, StringBuffer err) {
        return upload("/mission/uploadMission.action", params, file, handler, err) != null;
    }

    /** Asks for a video call about a parcel; requestId receives the request's id. */
    public boolean addVideoRequest(VideoCallRequest request, StringBuffer requestId, StringBuffer err) {
        String data = post("/mission/addVideoRequest.action", form("json", JSON.toJSONString(request)), err);
        if (data == null) {
            return false;
        }
        put(requestId, obj(data).getString("id"));
        return true;
    }

    // ------------------------------------------------------------------ patrol

    public boolean getPatrolTaskList(List<PatrolTaskNetBean> tasks, int page, int rows, String year, StringBuffer err) {
        return list(get(url("/patrol/getPatrolTaskList.action", "page", page, "rows", rows, "year", year), err),
                PatrolTaskNetBean.class, tasks);
    }

    public boolean getPatrolSignInList(ArrayList<SignInDateBean> dates, String startTime, String endTime, int page, int rows,
                                       StringBuffer err) {
        return list(get(url("/patrol/getSignInList.action", "startTime", startTime, "endTime", endTime, "page", page,
                "rows", rows), err), SignInDateBean.class, dates);
    }

    /** Signs in for today's patrol; 1 signed in, 0 not. */
    public int patrolSignIn(double lon, double lat, StringBuffer err) {
        String data = post("/patrol/signIn.action", form("lon", lon, "lat", lat), err);
        return data == null ? 0 : obj(data).getIntValue("signed");
    }

    /** 1 when the point lies in this user's patrol zone, 0 when not or on failure. */
    public int checkZoneByLoc(double lon, double lat, StringBuffer err) {
        String data = get(url("/patrol/checkZone.action", "lon", lon, "lat", lat), err);
        return data == null ? 0 : obj(data).getIntValue("inZone");
    }

    /** Reports a patrol of a region with nothing found. */
    public boolean submitInspection(String regionCode, StringBuffer err) {
        return post("/patrol/submitInspection.action", form("regionCode", regionCode), err) != null;
    }

    public boolean uploadTrackDb(File file, StringBuffer err) {
        return upload("/patrol/uploadTrack.action", null, file, null, err) != null;
    }

    /** Inspections of a region; null on failure. */
    public List<GridInspectionBean> findGridInspectionByCode(String regionCode, StringBuffer err) {
        List<GridInspectionBean> beans = new ArrayList<>();
        return list(get(url("/patrol/findGridInspection.action", "regionCode", regionCode), err),
                GridInspectionBean.class, beans) ? beans : null;
    }

    /** The managers of a grid cell; null on failure. */
    public GridManagerBean findGridManagerByCode(String code, StringBuffer err) {
        String data = get(url("/patrol/findGridManager.action", "code", code), err);
        return data == null ? null : one(data, GridManagerBean.class);
    }

    // ------------------------------------------------------------------ regions and places

    /** Child regions of pid. */
    public boolean getRegionByPid(String pid, ArrayList<RegionBean> regions, StringBuffer err) {
        return getRegionByPid(pid, null, regions, err);
    }

    /** Child regions of pid within the work areas of a business. */
    public boolean getRegionByPid(String pid, String bizId, ArrayList<RegionBean> regions, StringBuffer err) {
        return list(get(url("/region/getRegionByPid.action", "pid", pid, "bizId", bizId), err), RegionBean.class, regions);
    }

    /** The county at a point; null when none or on failure. */
    public RegionEntity getRegionFromServer(double lon, double lat, StringBuffer err) {
        String data = get(url("/region/getRegionByLocation.action", "lon", lon, "lat", lat), err);
        return data == null ? null : one(data, RegionEntity.class);
    }

    /** Name of the place at a point. */
    public boolean getRegionNameFromServer(double lon, double lat, StringBuffer name, StringBuffer err) {
        String data = get(url("/region/getRegionByLocation.action", "lon", lon, "lat", lat, "level", "village"), err);
        if (data == null) {
            return false;
        }
        put(name, obj(data).getString("fullName"));
        return true;
    }

    /** Code of the village at a point. */
    public boolean getVillageCode(StringBuffer code, double lon, double lat, StringBuffer err) {
        return getVillageInfo(code, null, lon, lat, err);
    }

    /** Code and address of the village at a point. */
    public boolean getVillageInfo(StringBuffer code, StringBuffer address, double lon, double lat, StringBuffer err) {
        String data = get(url("/region/getRegionByLocation.action", "lon", lon, "lat", lat, "level", "village"), err);
        if (data == null) {
            return false;
        }
        JSONObject region = obj(data);
        if (TextUtils.isEmpty(region.getString("code"))) {
            err.append("未找到所在村");
            return false;
        }
        put(code, region.getString("code"));
        put(address, region.getString("fullName"));
        return true;
    }

    /** Whether a point lies in this user's work area of a business; code and name of its county. */
    public boolean checkXzqdmByLocation(StringBuffer code, StringBuffer name, String bizId, double lon, double lat, StringBuffer err) {
        RegionEntity region = checkWorkAreaByLocation(bizId, lon, lat, err);
        if (region == null) {
            if (err.length() == 0) {
                err.append("当前位置不在作业区内");
            }
            return false;
        }
        put(code, region.getCode());
        put(name, region.getName());
        return true;
    }

    /** The work area of a business at a point; null when outside or on failure. */
    public RegionEntity checkWorkAreaByLocation(String bizId, double lon, double lat, StringBuffer err) {
        String data = get(url("/region/getRegionByLocation.action", "lon", lon, "lat", lat, "bizId", bizId), err);
        return data == null ? null : one(data, RegionEntity.class);
    }

    /** Work areas of a task. */
    public boolean getRegionesByTaskId(String taskId, List<RegionEntity> regions, StringBuffer err) {
        return list(get(url("/region/getTaskRegions.action", "taskId", taskId), err), RegionEntity.class, regions);
    }

    /** Next free parcel number at a point. */
    public boolean getTbbhByLocation(StringBuffer tbbh, String bizId, double lon, double lat, String bm, String zddm, StringBuffer err) {
        String data = post("/region/getTbbh.action", form("bizId", bizId, "lon", lon, "lat", lat, "bm", bm, "zddm", zddm), err);
        if (data == null) {
            return false;
        }
        put(tbbh, obj(data).getString("tbbh"));
        return true;
    }

    /**
     * Registration data of farmland at a point: parcel number (only when getYdbh), region code and
     * name, location, natural village and town.
     */
    public boolean getGdzldjInfo(boolean gdhc, double lon, double lat, boolean getYdbh, StringBuffer ydbh, StringBuffer xzqdm,
                                 StringBuffer xzqmc, StringBuffer zlwz, StringBuffer szzrq, StringBuffer sz, StringBuffer err) {
        String data = post("/region/getGdzldjInfo.action", form("gdhc", gdhc, "lon", lon, "lat", lat, "getYdbh", getYdbh), err);
        if (data == null) {
            return false;
        }
        JSONObject info = obj(data);
        if (getYdbh) {
            put(ydbh, info.getString("ydbh"));
        }
        put(xzqdm, info.getString("xzqdm"));
        put(xzqmc, info.getString("xzqmc"));
        put(zlwz, info.getString("zlwz"));
        put(szzrq, info.getString("szzrq"));
        put(sz, info.getString("sz"));
        return true;
    }

    /** Shape (WKT) of the parcel at a point; "" when there is none. */
    public boolean queryByPoint(double lon, double lat, StringBuffer wkt, StringBuffer err) {
        String data = get(url("/region/queryByPoint.action", "lon", lon, "lat", lat), err);
        if (data == null) {
            return false;
        }
        put(wkt, obj(data).getString("wkt"));
        return true;
    }

    /** Projects within radius metres of a point; null on failure. */
    public List<WktBean> queryXmByPoint(double lon, double lat, int radius, StringBuffer err) {
        List<WktBean> beans = new ArrayList<>();
        return list(get(url("/region/queryXmByPoint.action", "lon", lon, "lat", lat, "radius", radius), err),
                WktBean.class, beans) ? beans : null;
    }

    /** Organizations of a kind in a region, by page. */
    public boolean getOrganizationByRegionCode(String userType, String regionId, int page, int rows, String keyword,
                                               ArrayList<DepBean> deps, StringBuffer err) {
        return list(get(url("/region/getOrganizations.action", "userType", userType, "regionId", regionId, "page", page,
                "rows", rows, "keyword", keyword), err), DepBean.class, deps);
    }

    /** Organizations of a kind in a region and above it, to pick a parent organization. */
    public boolean getLikelyParentOrg(String userType, String regionId, int page, int rows, String keyword,
                                      ArrayList<DepBean> deps, StringBuffer err) {
        return list(get(url("/region/getOrganizations.action", "userType", userType, "regionId", regionId, "page", page,
                "rows", rows, "keyword", keyword, "parents", true), err), DepBean.class, deps);
    }

    /** Converts a WGS84 point to Baidu coordinates, in place. */
    public boolean getBaiDu(GwPoint point, StringBuffer err) {
        return convert("baidu", point, err);
    }

    /** Converts a WGS84 point to Gaode (GCJ-02) coordinates, in place. */
    public boolean getGaoDe(GwPoint point, StringBuffer err) {
        return convert("gaode", point, err);
    }

    private boolean convert(String to, GwPoint point, StringBuffer err) {
        String data = get(url("/map/convert.action", "to", to, "lon", point.dLon, "lat", point.dLat), err);
        if (data == null) {
            return false;
        }
        JSONObject p = obj(data);
        point.dLon = p.getDoubleValue("lon");
        point.dLat = p.getDoubleValue("lat");
        return true;
    }

    // ------------------------------------------------------------------ map layers

    /** Layers of a region this user may apply for, by page. */
    public boolean getApplyMapServer(List<ConfigLayer> layers, String regionCode, String keyword, int page, int rows, StringBuffer err) {
        return list(get(url("/map/getApplyMapServer.action", "regionCode", regionCode, "keyword", keyword, "page", page,
                "rows", rows), err), ConfigLayer.class, layers);
    }

    /** Applies for the layers (comma separated ids). */
    public boolean applyMapServer(String layerIds, StringBuffer err) {
        return post("/map/applyMapServer.action", form("layerIds", layerIds), err) != null;
    }

    /** Layers granted to this user. */
    public boolean getMyMapServer(List<ConfigLayer> layers, StringBuffer err) {
        return list(get("/map/getMyMapServer.action", err), ConfigLayer.class, layers);
    }

    // ------------------------------------------------------------------ statistics, documents, cameras

    public boolean getStatisticsList(List<AreaStatistics> stats, int type, String year, String areaCode, StringBuffer err) {
        return list(get(url("/statistics/getStatisticsList.action", "type", type, "year", year, "areaCode", areaCode), err),
                AreaStatistics.class, stats);
    }

    /** Years with data, per kind of statistics. */
    public boolean getStatisticsYear(List<String> landStatus, List<String> basicFarmland, List<String> constructionZone,
                                     List<String> threeCategory, String areaCode, StringBuffer err) {
        String data = get(url("/statistics/getStatisticsYear.action", "areaCode", areaCode), err);
        if (data == null) {
            return false;
        }
        JSONObject years = obj(data);
        return strings(StringOrEmpty(years.getString("1")), landStatus)
                && strings(StringOrEmpty(years.getString("2")), basicFarmland)
                && strings(StringOrEmpty(years.getString("3")), constructionZone)
                && strings(StringOrEmpty(years.getString("4")), threeCategory);
    }

    /** Documents of the knowledge base, by page. */
    public boolean getRepositorysFromServer(int page, int rows, List<RepositoryEntity> docs, StringBuffer err) {
        return list(get(url("/repository/getRepositorys.action", "page", page, "rows", rows), err), RepositoryEntity.class, docs);
    }

    /** Signs in to the camera platform; token receives its token. */
    public boolean authTieta2(StringBuilder token, StringBuffer err) {
        String data = post("/camera/auth.action", form(), err);
        if (data == null) {
            return false;
        }
        token.setLength(0);
        token.append(StringOrEmpty(obj(data).getString("token")));
        return true;
    }

    /** How many cameras are online; 0 on failure. */
    public int getTotalWebCameraCount2(String token, StringBuffer err) {
        String data = get(url("/camera/getOnlineCount.action", "token", token), err);
        return data == null ? 0 : obj(data).getIntValue("count");
    }
}
