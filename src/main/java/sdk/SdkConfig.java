package sdk;

/**
 * Settings for starting the land-cloud module: the user's access token and id, the module server
 * and the app's name there. The setters chain.
 */
public class SdkConfig {
    private String token;
    private String userId;
    private String serverUrl;
    private String appName;

    public SdkConfig setToken(String token) {
        this.token = token;
        return this;
    }

    public SdkConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public SdkConfig setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public SdkConfig setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAppName() {
        return appName;
    }
}
