package com.garralin.cloudquery_leader.app;

import java.io.Serializable;

/**
 * A WMTS imagery service of the provincial map server: its address, access token and layer.
 */
public class GsTdtServiceBean implements Serializable {
    private String url;
    private String token;
    private String param;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
