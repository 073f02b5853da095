/*
 * Gathers the settings for the embedded H5 pages: a base directory, a server base URL, a user
 * token, a user id and a free string map, in a serializable bean whose setters return the instance
 * for chaining. Two values are derived, not set directly: setBaseDir fills the local H5 path and
 * setBaseUrl fills the update URL. Call order therefore decides whether a derived value or one
 * from the deprecated direct setters wins.
 */
package com.mitavan.zxjg.h5task.base;

import java.io.Serializable;
import java.util.HashMap;

public class BaseConfigBean implements Serializable {
    public static final String TAG = "BaseConfigBean";
    public static final String SP_H5_TAG = "MITAVAN_H5";
    public static final String TOKEN_TAG = "UserToken";
    public static final String JUMP_TAG = "JUMP";
    public static final String LOAD_TAG = "LOAD";
    private String localH5Path;
    private String baseDir;

    private String h5UpdateUrl;
    private String baseUrl;//后台地址

    private String userToken;//业务系统用户票据
    /**
     * Created lazily by putData, so getData returns null until the first put.
     */
    private HashMap<String, String> data;

    public HashMap<String, String> getData() {
        return data;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getH5UpdateUrl() {
        return h5UpdateUrl;
    }

    public String getLocalH5Path() {
        return localH5Path;
    }

    public String getUserId() {
        return userId;
    }

    private String userId;//手签系统用户编号

    public String getUserToken() {
        return userToken;
    }

    public BaseConfigBean putData(String k, String v) {
        if (data == null) {
            data = new HashMap<>();
        }
        // An existing key is overwritten, and HashMap accepts null keys and values.
        data.put(k, v);
        return this;
    }

    public BaseConfigBean setBaseDir(String baseDir) {
        this.baseDir = baseDir;
        // Example: baseDir "/sdcard/app" gives "/sdcard/app/h5", and a null baseDir gives
        // "null/h5" through string concatenation; any earlier setLocalH5Path value is replaced.
        this.localH5Path = baseDir + "/h5";
        return this;
    }

    public BaseConfigBean setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // Example: baseUrl "X" gives "X/webapi/app/GetAPPVersion?type=SDK_H5"; this overwrites any
        // earlier setH5UpdateUrl value.
        this.h5UpdateUrl = baseUrl + "/webapi/app/GetAPPVersion?type=SDK_H5";
        return this;
    }

    @Deprecated
    public BaseConfigBean setH5UpdateUrl(String h5UpdateUrl) {
        this.h5UpdateUrl = h5UpdateUrl;
        return this;
    }

    @Deprecated
    public BaseConfigBean setLocalH5Path(String localH5Path) {
        this.localH5Path = localH5Path;
        return this;
    }

    public BaseConfigBean setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public BaseConfigBean setUserToken(String userToken) {
        this.userToken = userToken;
        return this;
    }

    @Override
    public String toString() {
        // The data map is not included in this text.
        return "BaseConfigBean{" +
                "localH5Path='" + localH5Path + '\'' +
                ", baseDir='" + baseDir + '\'' +
                ", h5UpdateUrl='" + h5UpdateUrl + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", userToken='" + userToken + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
