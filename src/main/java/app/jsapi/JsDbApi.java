/*
 * Exposes an embedded database to web pages in a WebView. Calls arrive either through handle(),
 * which maps a method name and a positional string array onto a handler, or directly from
 * JavaScript through the object that attach registers as "native". Each entry point wraps its work
 * in api.mAPIResult with the callback name. The private helpers parse JSON params with Gson into
 * SqlBean or InsertOrUpdateBean values and pass them to the DbManager singleton. The only state
 * kept here is securityRule, which setSecurityRule stores and later createDb or openDb calls read
 * when they open a database.
 */
package app.jsapi;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mitavan.onemap.db.bean.InsertOrUpdateBean;
import com.mitavan.onemap.db.bean.SqlBean;
import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.common.base.BaseH5Bean;
import com.mitavan.zxjg.h5task.jsapi.H5TaskBaseJsApi;
import com.mitavan.zxjg.h5task.utils.CryptoHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import app.db.DbManager;

/**
 * 内嵌数据库的JavaScript接口（用于Web端保存结构化数据）
 */
public class JsDbApi extends JsApiHandler {
    //数据库安全策略
    private String securityRule;

    /**
     * 设置数据库安全策略
     *
     * @param rule         规则编码
     * @param callbackName 回调函数名
     */
    private void setSecurityRule(String rule, String callbackName) {
        // createDb and openDb read this rule at the moment they are called. Until setSecurityRule
        // has run, the rule is null, and null is what reaches CryptoHelper.decryptIfKeyed.
        this.securityRule = rule;
        // Reports true to the callback straight away; the rule itself is not checked here.
        api.mAPIResult(callbackName, JsDbApi::getTrue, false);
    }

    public void saveBlobToFile(String dbBlobIndex, String name, String filePath, String callbackName) {
        api.mAPIResult(callbackName, () -> {
            return openDbWithKey(dbBlobIndex, name, filePath);
        });
    }

    /**
     * Reachable only through handle() as dbSaveFile2Blob. value is the JSON object described at
     * insertFileBlob, and sql is passed unchanged to DbManager.updateBlob.
     */
    public void saveFileToBlob(String dbName, String sql, String value, String callbackName) {
        api.mAPIResult(callbackName, () -> {
            return insertFileBlob(value, dbName, sql);
        });
    }

    /**
     * Works like saveFileToBlob, except that the blob bytes are downloaded from the FJURL address
     * instead of decoded from Base64. Reachable only through handle() as dbSaveWebFile2Blob.
     */
    public void saveWebFileToBlob(String dbName, String sql, String value, String callbackName) {
        api.mAPIResult(callbackName, () -> {
            return insertWebFileBlob(value, dbName, sql);
        });
    }

    /**
     * 创建数据库
     *
     * @param dbName       数据库名称
     * @param pwd          初始密码
     * @param callbackName 回调函数
     */
    @JavascriptInterface
    public void createDb(String dbName, String pwd, String callbackName) {
        // The current securityRule is passed as an argument here, so a setSecurityRule that
        // arrives afterwards does not change the rule used for this open.
        createDbAsync(dbName, pwd, securityRule, callbackName);
    }

    /**
     * 异步打开数据库
     *
     * @param dbName       数据库名称
     * @param pwd          初始密码
     * @param securityRule 数据库安全策略
     * @param callbackName 回调函数
     */
    private void createDbAsync(String dbName, String pwd, String securityRule, String callbackName) {
        api.mAPIResult(callbackName, () -> {
            return createDatabase(dbName, securityRule, pwd);
        });
    }

    /**
     * Target of the method reference that gives setSecurityRule its immediate true result.
     */
    private static Boolean getTrue() {
        return Boolean.TRUE;
    }

    /**
     * 打开数据库
     *
     * @param dbName       数据库名称
     * @param pwd          密码
     * @param callbackName 回调函数
     */
    @JavascriptInterface
    public void openDb(String dbName, String pwd, String callbackName) {
        // Same code path as createDb: both end in DbManager.open, so opening and creating a
        // database are the same call here.
        createDbAsync(dbName, pwd, securityRule, callbackName);
    }

    /**
     * 关闭数据库
     *
     * @param dbName       数据库名称
     * @param callbackName 回调函数
     */
    @JavascriptInterface
    public void closeDb(String dbName, String callbackName) {
        // Reports true whenever DbManager.close returns; a failure shows up only as an exception
        // thrown from close.
        api.mAPIResult(callbackName, () -> {
            return closeDatabase(dbName);
        });
    }

    /**
     * 执行带返回值的SQL(SELECT)
     *
     * @param dbName       数据库名称
     * @param param        SQL的JSON字符串
     * @param callbackName 回调函数
     */
    @JavascriptInterface
    public void dbQuery(String dbName, String param, String callbackName) {
        // param is a single SqlBean as JSON, and the callback receives the record list returned by
        // DbManager.query.
        api.mAPIResult(callbackName, () -> {
            return queryBean(param, dbName);
        });
    }

    /**
     * 执行批量带返回值的SQL(SELECT)
     *
     * @param dbName       数据库名称
     * @param param        SQL的JSON对象
     * @param callbackName 回调函数
     */
    @JavascriptInterface
    public void dbQueryBatch(String dbName, String param, String callbackName) {
        // param must be a JSON array of SqlBean objects, and the callback receives the map
        // returned by DbManager.queryBatch.
        api.mAPIResult(callbackName, () -> {
            return queryBatchBean(param, dbName);
        });
    }

    /**
     * 执行不带返回值的SQL(INSERT / UPDATE / DELETE)
     *
     * @param dbName       数据库名称
     * @param param        SQL的JSON字符串
     * @param callbackName 回调函数
     */
    @JavascriptInterface
    public void dbExecuteNonQuery(String dbName, String param, String callbackName) {
        api.mAPIResult(callbackName, () -> {
            return executeNonQueryBean(param, dbName);
        });
    }

    /**
     * 执行批量不带返回值的SQL(INSERT / UPDATE / DELETE)
     *
     * @param dbName       数据库名称
     * @param param        SQL的JSON对象
     * @param callbackName 回调函数
     */
    @JavascriptInterface
    public void dbExecuteNonQueryBatch(String dbName, String param, String callbackName) {
        // Runs exactly the same code as dbDoTransaction: both call DbManager.executeBatch and
        // report true when it returns without throwing.
        api.mAPIResult(callbackName, () -> {
            return executeNonQueryBatchBean(param, dbName);
        });
    }

    /**
     * 执行单个带返回值SQL(标量值)
     *
     * @param dbName       数据库名称
     * @param param        标量值的JSON对象
     * @param callbackName 回调函数
     */
    @JavascriptInterface
    public void dbExecuteScalar(String dbName, String param, String callbackName) {
        api.mAPIResult(callbackName, () -> {
            return executeScalarBean(param, dbName);
        });
    }

    /**
     * 执行批量带返回值的SQL(标量值)
     *
     * @param dbName       数据库名称
     * @param param        标量值的JSON对象
     * @param callbackName 回调函数
     */
    @JavascriptInterface
    public void dbExecuteScalarBatch(String dbName, String param, String callbackName) {
        api.mAPIResult(callbackName, () -> {
            return executeScalarBatchBean(param, dbName);
        });
    }

    /**
     * 事务批量CUDS执行
     *
     * @param dbName       数据库名
     * @param param        事务语句
     * @param callbackName 回调函数名
     */
    @JavascriptInterface
    public void dbDoTransaction(String dbName, String param, String callbackName) {
        api.mAPIResult(callbackName, () -> {
            return doTransaction(param, dbName);
        });
    }

    /**
     * 获取二进制数据
     *
     * @param dbName       数据库名称
     * @param param        查询SQL的JSON字符串
     * @param callbackName 回调函数
     */
    @JavascriptInterface
    public void dbGetBlob(String dbName, String param, String callbackName) {
        // The bytes reach the page as a single Base64 string with no line breaks.
        api.mAPIResult(callbackName, () -> {
            return getBlobBase64(dbName, param);
        });
    }

    @JavascriptInterface
    public void dbGetThumbnail(String dbName, String param, String callbackName) {
        // param is the same blob query string that dbGetBlob takes, but the result is the map from
        // DbManager.getThumbnail instead of Base64 text.
        api.mAPIResult(callbackName, () -> {
            return getThumbnailBytes(dbName, param);
        });
    }

    @JavascriptInterface
    public void dbGetVideoThumbnail(String dbName, String param, String callbackName) {
        // Video counterpart of dbGetThumbnail; the map comes from DbManager.getVideoThumbnail.
        api.mAPIResult(callbackName, () -> {
            return getVideoThumbnailBytes(dbName, param);
        });
    }


    @JavascriptInterface
    public void dbDoTransactionEntity(String dbName, String param, String callbackName) {
        // param is a JSON array of InsertOrUpdateBean objects; see insertOrUpdateBatch.
        api.mAPIResult(callbackName, () -> {
            return insertOrUpdateBatch(param, dbName);
        });
    }

    /**
     * 批量插入或更新实体
     */
    private Boolean insertOrUpdateBatch(String param, String dbName) throws Exception {
        // The anonymous TypeToken subclass keeps the List element type at runtime, so Gson builds
        // InsertOrUpdateBean items rather than generic maps.
        Type insertOrUpdateBatchType = new TypeToken<List<InsertOrUpdateBean>>() {
        }.getType();
        // For a null or empty param Gson returns null, and that null is passed straight to
        // DbManager.
        List<InsertOrUpdateBean> beans = api.gson.fromJson(param, insertOrUpdateBatchType);
        return DbManager.getInstance().insertOrUpdate(dbName, beans);
    }

    /**
     * 将二进制数据保存为文件
     */
    private static Boolean openDbWithKey(String dbName, String decryptIfKeyed, String param) throws Exception {
        // Arguments keep their order: dbName, decryptIfKeyed, param. On the JavaScript side these
        // are supplied as dbBlobIndex, name and filePath.
        return DbManager.getInstance().saveBlobToFile(dbName, decryptIfKeyed, param);
    }

    /**
     * 执行单个不带返回值的SQL(单个DML)
     *
     * @param dbName 数据库名
     * @param param  SQL参数
     * @return 是否成功
     * @throws Exception 执行异常
     */
    private Boolean executeNonQueryBean(String param, String dbName) throws Exception {

        Type sqlBeanType = new TypeToken<SqlBean>() {
        }.getType();
        SqlBean bean = api.gson.fromJson(param, sqlBeanType);
        return DbManager.getInstance().executeNonQuery(dbName, bean);
    }

    /**
     * 保存文件
     */
    private Boolean insertFileBlob(String param, String dbName, String sql) throws Exception {
        // Expects a JSON object with string keys FJDATA (Base64 file bytes), FJBLOB (name of the
        // target column) and SQLWHERE (row filter), plus an optional Values object holding extra
        // columns.
        JsonObject jsonObject = api.gson.fromJson(param, JsonObject.class);
        // Each required key must be present with a string value; the checks below then reject an
        // empty string with a message naming that key.
        String fjData = jsonObject.get("FJDATA").getAsString();
        if (TextUtils.isEmpty(fjData)) {
            throw new Exception("FJDATA 不能为空！");
        }
        String fjBlob = jsonObject.get("FJBLOB").getAsString();
        if (TextUtils.isEmpty(fjBlob)) {
            throw new Exception("FJBLOB 不能为空！");
        }
        String sqlWhere = jsonObject.get("SQLWHERE").getAsString();
        if (TextUtils.isEmpty(sqlWhere)) {
            throw new Exception("SQLWHERE 不能为空！");
        }
        // Decoding starts only after all three checks pass, so an empty field fails with its own
        // message before any Base64 work. Malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        byte[] fileBytes = Base64.decode(fjData, Base64.NO_WRAP);
        ContentValues values = new ContentValues();
        // The blob is stored first. A Values entry with the same column name therefore replaces
        // it, because ContentValues keeps one value per key.
        values.put(fjBlob, fileBytes);
        if (jsonObject.has("Values") && !jsonObject.get("Values").isJsonNull()) {
            JsonObject entrIfy = jsonObject.get("Values").getAsJsonObject();
            for (String key : entrIfy.keySet()) {
                // Every extra value is stored as a string, so {"SIZE":12} is written as "12". A
                // nested object as a value makes getAsString throw.
                values.put(key, entrIfy.get(key).getAsString());
            }
        }

        // sql, the assembled values and SQLWHERE are all handed to DbManager.updateBlob, whose
        // Boolean becomes the callback result.
        return DbManager.getInstance().updateBlob(dbName, sql, values, sqlWhere);
    }

    /**
     * 执行批量不带返回值的SQL(批量DML)
     *
     * @param dbName 数据库名
     * @param param  SQL参数
     * @return 是否成功
     * @throws Exception 执行异常
     */
    private Boolean executeNonQueryBatchBean(String param, String dbName) throws Exception {
        Type sqlBeanArrayType = new TypeToken<List<SqlBean>>() {
        }.getType();
        List<SqlBean> beans = api.gson.fromJson(param, sqlBeanArrayType);
        // Success is signalled only by returning; any failure inside executeBatch propagates as an
        // exception to mAPIResult.
        DbManager.getInstance().executeBatch(dbName, beans);
        return Boolean.TRUE;
    }

    private Boolean insertWebFileBlob(String param, String dbName, String sql) throws Exception {
        JsonObject jsonObject = api.gson.fromJson(param, JsonObject.class);
        // Same JSON contract as insertFileBlob, except that FJURL, an absolute URL, takes the
        // place of FJDATA.
        String fjUrl = jsonObject.get("FJURL").getAsString();
        if (TextUtils.isEmpty(fjUrl)) {
            throw new Exception("FJURL 不能为空！");
        }
        String fjBlob = jsonObject.get("FJBLOB").getAsString();
        if (TextUtils.isEmpty(fjBlob)) {
            throw new Exception("FJBLOB 不能为空！");
        }
        String sqlWhere = jsonObject.get("SQLWHERE").getAsString();
        if (TextUtils.isEmpty(sqlWhere)) {
            throw new Exception("SQLWHERE 不能为空！");
        }

        // A string without a protocol makes new URL throw MalformedURLException before any
        // connection is opened.
        URL url = new URL(fjUrl);
        //打开连接
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Only the connect phase is limited, to 5000 ms; no read timeout is set here.
        connection.setConnectTimeout(5000);
        // 设置请求方法为GET
        connection.setRequestMethod("GET");
        // 设置是否使用缓存
        connection.setUseCaches(false);
        byte[] fileBytes;
        try {
            // 请求连接
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 counts as failure, so a 204 or 206 response is
                // rejected as well.
                throw new Exception("网络请求异常！");
            }
            // The whole response body is held in memory before the database write.
            fileBytes = readAllBytes(connection.getInputStream());
        } finally {
            // disconnect runs on both the success path and the error path.
            connection.disconnect();
        }
        ContentValues values = new ContentValues();
        values.put(fjBlob, fileBytes);
        // Extra columns follow the same rules as in insertFileBlob, including overriding the blob
        // column when a name repeats.
        if (jsonObject.has("Values") && !jsonObject.get("Values").isJsonNull()) {
            JsonObject entrIfy = jsonObject.get("Values").getAsJsonObject();
            for (String key : entrIfy.keySet()) {
                values.put(key, entrIfy.get(key).getAsString());
            }
        }

        return DbManager.getInstance().updateBlob(dbName, sql, values, sqlWhere);

    }

    /**
     * 执行带返回值的SQL(单个)
     *
     * @param dbName 数据库名
     * @param param  SQL参数
     * @return 返回单个值
     * @throws Exception 执行异常
     */
    private String executeScalarBean(String param, String dbName) throws Exception {
        Type sqlBeanType = new TypeToken<SqlBean>() {
        }.getType();
        SqlBean bean = api.gson.fromJson(param, sqlBeanType);

        return DbManager.getInstance().executeScalar(dbName, bean);
    }

    /**
     * 执行批量带返回值的SQL(SELECT)
     *
     * @param dbName 数据库名
     * @param param  SQL参数
     * @return 返回对象集合
     * @throws Exception 执行异常
     */
    private HashMap executeScalarBatchBean(String param, String dbName) throws Exception {
        Type sqlBeanArrayType = new TypeToken<List<SqlBean>>() {
        }.getType();
        List<SqlBean> beans = api.gson.fromJson(param, sqlBeanArrayType);
        return DbManager.getInstance().executeScalarBatch(dbName, beans);
    }

    /**
     * 执行事务性SQL(批量CUDS)
     *
     * @param dbName 数据库名
     * @param param  SQL参数
     * @return 是否成功
     * @throws Exception 事务异常
     */
    private Boolean doTransaction(String param, String dbName) throws Exception {
        Type sqlBeanArrayType = new TypeToken<List<SqlBean>>() {
        }.getType();
        List<SqlBean> beans = api.gson.fromJson(param, sqlBeanArrayType);
        // This is the same code as executeNonQueryBatchBean; no transaction handling is added here
        // beyond the call to DbManager.executeBatch.
        DbManager.getInstance().executeBatch(dbName, beans);
        return Boolean.TRUE;
    }

    /**
     * 获取二进制文件
     *
     * @param dbName 数据库名
     * @param param  SQL参数(获取Blob)
     * @return 二进制文件的Base64字符串
     * @throws Exception 获取Blob二进制失败
     */
    private static String getBlobBase64(String dbName, String param) throws Exception {
        byte[] bytes = DbManager.getInstance().getBlob(dbName, param);
        // Without NO_WRAP, Android's Base64 would insert a line break every 76 characters.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * 获取二进制缩略图
     *
     * @param dbName 数据库名
     * @param param  SQL参数(获取Blob)
     * @return 二进制文件缩略图
     * @throws Exception 获取Blob二进制失败
     */
    private static HashMap getThumbnailBytes(String dbName, String param) throws Exception {
        return DbManager.getInstance().getThumbnail(dbName, param);
    }

    /**
     * 获取视频缩略图
     *
     * @param dbName 数据库名
     * @param param  SQL参数(获取Blob)
     * @return 视频缩略图
     * @throws Exception 获取Blob二进制失败
     */
    private static HashMap getVideoThumbnailBytes(String dbName, String param) throws Exception {
        return DbManager.getInstance().getVideoThumbnail(dbName, param);
    }

    /**
     * 打开数据库
     *
     * @param dbName       数据库名称
     * @param securityRule 数据库安全策略
     * @param pwd          密码
     * @return 是否成功
     */
    private static Boolean createDatabase(String dbName, String securityRule, String pwd) {
        //按安全策略处理数据库密码
        return DbManager.getInstance().open(ActivityTracker.currentActivity, dbName, CryptoHelper.decryptIfKeyed(securityRule, pwd));
    }

    /**
     * 关闭数据库
     *
     * @param dbName 数据库名
     * @return 是否成功
     * @throws Exception 关闭异常
     */
    private static Boolean closeDatabase(String dbName) throws Exception {
        DbManager.getInstance().close(dbName);
        // Reached only if close did not throw.
        return true;
    }

    /**
     * 执行SQL
     *
     * @param dbName 数据库名
     * @param param  SQL参数
     * @return 数据库记录集合
     * @throws Exception SQL执行异常
     */
    private List queryBean(String param, String dbName) throws Exception {
        Type sqlBeanType = new TypeToken<SqlBean>() {
        }.getType();
        SqlBean bean = api.gson.fromJson(param, sqlBeanType);
        return DbManager.getInstance().query(dbName, bean);
    }

    /**
     * 执行批量的SQL
     *
     * @param dbName 数据库名
     * @param param  SQL参数
     * @return 数据库记录集合
     * @throws Exception SQL执行异常
     */
    private HashMap queryBatchBean(String param, String dbName) throws Exception {
        Type sqlBeanArrayType = new TypeToken<List<SqlBean>>() {
        }.getType();
        List<SqlBean> beans = api.gson.fromJson(param, sqlBeanArrayType);
        return DbManager.getInstance().queryBatch(dbName, beans);
    }

    /**
     * Reads the stream in chunks of up to 1024 bytes until read returns -1. For example, a
     * 2500-byte body typically arrives as reads of 1024, 1024 and 452 bytes.
     */
    private byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] temp = new byte[1024];
            int len;
            while ((len = inputStream.read(temp)) != -1) {
                bos.write(temp, 0, len);
            }
            return bos.toByteArray();
        } finally {
            // The input stream is closed even when a read throws, so the caller only has to
            // disconnect.
            inputStream.close();
            bos.close();
        }
    }

    /**
     * Reads params by position without checking the array length. Too few params therefore throw
     * ArrayIndexOutOfBoundsException here, before mAPIResult runs, so the callback is not invoked.
     * A null method makes the switch throw NullPointerException.
     */
    @Override
    public final void handle(BaseH5Bean bean) {
        String method = bean.getMethod();
        String callbackName = bean.getCallback();
        String[] param = bean.getParam();
        switch (method) {
            case "dbQuery":
                dbQuery(param[0], param[1], callbackName);
                break;
            case "dbQueryBatch":
                dbQueryBatch(param[0], param[1], callbackName);
                break;
            case "dbExecuteNonQuery":
                dbExecuteNonQuery(param[0], param[1], callbackName);
                break;
            case "dbExecuteNonQueryBatch":
                dbExecuteNonQueryBatch(param[0], param[1], callbackName);
                break;
            case "dbExecuteScalar":
                dbExecuteScalar(param[0], param[1], callbackName);
                break;
            case "dbExecuteScalarBatch":
                dbExecuteScalarBatch(param[0], param[1], callbackName);
                break;
            case "closeDb":
                closeDb(param[0], callbackName);
                break;
            case "openDb":
                openDb(param[0], param[1], callbackName);
                break;
            case "createDb":
                createDb(param[0], param[1], callbackName);
                break;
            case "dbDoTransaction":
                dbDoTransaction(param[0], param[1], callbackName);
                break;
            case "dbDoTransactionEntity":
                dbDoTransactionEntity(param[0], param[1], callbackName);
                break;
            case "dbGetBlob":
                dbGetBlob(param[0], param[1], callbackName);
                break;
            // The three dbSave* cases, and setSecurityRule, call methods without
            // @JavascriptInterface, so this switch is their only entry.
            case "dbSaveBlob2File":
                saveBlobToFile(param[0], param[1], param[2], callbackName);
                break;
            case "dbSaveFile2Blob":
                saveFileToBlob(param[0], param[1], param[2], callbackName);
                break;
            case "dbSaveWebFile2Blob":
                saveWebFileToBlob(param[0], param[1], param[2], callbackName);
                break;
            case "setSecurityRule":
                setSecurityRule(param[0], callbackName);
                break;
            case "dbGetThumbnail":
                dbGetThumbnail(param[0], param[1], callbackName);
                break;
            case "dbGetVideoThumbnail":
                dbGetVideoThumbnail(param[0], param[1], callbackName);
                break;
            default:
                // An unknown method name does nothing, and no callback is made.
                break;
        }
    }

    @Override
    public void attach(H5TaskBaseJsApi h5Api) {
        super.attach(h5Api);
        // Registers this handler under the JavaScript name native, so pages can call the
        // @JavascriptInterface methods directly as well as through handle().
        api.webView.addJavascriptInterface(this, "native");
    }

    @Override
    public String getApiName() {
        return "JsDbApi";
    }
}
