/*
 * Serializable holder for an api, a method, a callback and a string parameter array; each setter
 * returns this, so the fields can be set in one chained call.
 */
package com.mitavan.zxjg.common.base;

import java.io.Serializable;

public class BaseH5Bean implements Serializable {
    public String api;
    public String method;
    public String callback;
    public String[] param;

    public String getApi() {
        return api;
    }

    public String getCallback() {
        return callback;
    }

    public String getMethod() {
        return method;
    }

    public String[] getParam() {
        return param;
    }

    public BaseH5Bean setApi(String api) {
        this.api = api;
        return this;
    }

    public BaseH5Bean setCallback(String callback) {
        this.callback = callback;
        return this;
    }

    public BaseH5Bean setMethod(String method) {
        this.method = method;
        return this;
    }

    /**
     * Stores the caller's array reference as given, so later changes to that array show through
     * getParam.
     */
    public BaseH5Bean setParam(String[] params) {
        this.param = params;
        return this;
    }
}
