package com.garralin.cloudquery_leader.app;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a server reply object. getString with a null text and a default gives the default when
 * the key is missing, holds JSON null, or holds the null text (servers send "null" as a string).
 */
public class GwJSONObject {
    private JSONObject json;

    public GwJSONObject() {
    }

    public GwJSONObject(JSONObject json) {
        this.json = json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public String getString(String key) throws JSONException {
        return json.getString(key);
    }

    public String getString(String key, String nullText, String defaultValue) {
        if (!json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        String value = json.optString(key, defaultValue);
        return value.equals(nullText) ? defaultValue : value;
    }

    public int getInt(String key) throws JSONException {
        return json.getInt(key);
    }

    public double getDouble(String key) throws JSONException {
        return json.getDouble(key);
    }
}
