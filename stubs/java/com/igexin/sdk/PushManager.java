// Stand-in for the Getui push SDK (not served by any registry). The push server cannot be had:
// this keeps the SDK's switches and the alias and tags set on it locally. A client id comes only
// from the push server, so none is ever given, and nothing is bound before one arrives.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.text.TextUtils;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private boolean initialized;
    private boolean turnedOn;
    private String clientId;
    private String alias;
    private Tag[] tags;
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> pushService) {
        initialized = true;
        turnedOn = true;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public boolean isPushTurnedOn(Context context) {
        return turnedOn;
    }

    public void turnOnPush(Context context) {
        turnedOn = initialized;
    }

    public void turnOffPush(Context context) {
        turnedOn = false;
    }

    public boolean bindAlias(Context context, String newAlias) {
        if (!turnedOn || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(newAlias)) {
            return false;
        }
        alias = newAlias;
        return true;
    }

    public boolean unBindAlias(Context context, String oldAlias, boolean onlyThisClient) {
        if (TextUtils.isEmpty(clientId) || oldAlias == null || !oldAlias.equals(alias)) {
            return false;
        }
        alias = null;
        return true;
    }

    /** Returns 0 when the tags are set, 20004 when no client id is bound yet. */
    public int setTag(Context context, Tag[] newTags, String sn) {
        if (TextUtils.isEmpty(clientId)) {
            return 20004;
        }
        tags = newTags;
        return 0;
    }
}
