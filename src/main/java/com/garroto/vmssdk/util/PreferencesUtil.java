/*
 * Persists login and UI settings in SharedPreferences and caches lists as Gson JSON in a
 * caller-supplied ACache. Each setting lives in its own preferences file whose name matches its
 * key, so reads and writes must use the same file and key pair. Boolean flags default to true when
 * unset or when reading throws; ip, port and token default to null, and grandId to 0. Lists are
 * stored under two cache keys: tempList for channels and tempFileList for file paths.
 */
package com.garroto.vmssdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garroto.vmssdk.Model.Channel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PreferencesUtil {

    /**
     * Used for every preferences lookup; the ACache-based methods do not use it.
     */
    private Context context;

    public PreferencesUtil(Context context) {
        this.context = context;
    }

    /**
     * Reads from the isRememberPassword file. If the lookup throws, the error is logged and true
     * is returned, matching the default for an unset value.
     */
    public boolean getIsRememberPassword() {
        try {
            SharedPreferences preferences = context.getSharedPreferences("isRememberPassword", Context.MODE_PRIVATE);
            return preferences.getBoolean("isRememberPassword", true);
        } catch (Exception e) {
            LogU.e(e.getMessage());
        }
        return true;
    }
    public boolean getIsShowTips() {
        try {
            SharedPreferences preferences = context.getSharedPreferences("isShowTips", Context.MODE_PRIVATE);
            return preferences.getBoolean("isShowTips", true);
        } catch (Exception e) {
            LogU.e(e.getMessage());
        }
        return true;
    }
    public boolean getIsShowTipsDelete() {
        try {
            SharedPreferences preferences = context.getSharedPreferences("isShowTipsDelete", Context.MODE_PRIVATE);
            return preferences.getBoolean("isShowTipsDelete", true);
        } catch (Exception e) {
            LogU.e(e.getMessage());
        }
        return true;
    }


    /**
     * @param isRememberPassword true为记住密码
     * @return 是否保存成功
     */
    public boolean saveIsRememberPassword(boolean isRememberPassword) {
        SharedPreferences preferences = context.getSharedPreferences("isRememberPassword", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putBoolean("isRememberPassword", isRememberPassword);
        } catch (Exception e) {
            LogU.e(e.getMessage());
        }
        return editor.commit();
    }
    public boolean saveIsShowTips(boolean isShowTips) {
        SharedPreferences preferences = context.getSharedPreferences("isShowTips", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putBoolean("isShowTips", isShowTips);
        } catch (Exception e) {
            LogU.e(e.getMessage());
        }
        return editor.commit();
    }
    public boolean saveIsShowTipsDelete(boolean deleteTips) {
        SharedPreferences preferences = context.getSharedPreferences("isShowTipsDelete", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putBoolean("isShowTipsDelete", deleteTips);
        } catch (Exception e) {
            LogU.e(e.getMessage());
        }
        return editor.commit();
    }
    /**
     * Uses the puid as both key and value in the isShowTipsPuid file, so storing "A1" makes
     * getIsPuid("A1") return "A1". Saved puids accumulate.
     */
    public void savePuid(String puids) {
        SharedPreferences preferences = context.getSharedPreferences("isShowTipsPuid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        try {
            editor.putString(puids, puids);
        } catch (Exception e) {
            LogU.e(e.getMessage());
        }
        editor.commit();
    }
    /**
     * Returns "" for a puid never saved, so a non-empty result means savePuid has stored it.
     */
    public String getIsPuid(String puid) {
        SharedPreferences preferences = context.getSharedPreferences("isShowTipsPuid", Context.MODE_PRIVATE);
        String puidValue=preferences.getString(puid,"");

        return puidValue;
    }

    /**
     * apply writes in the background and reports no result, unlike the commit-based savers. A
     * later getIp in the same process still sees the value.
     */
    public void saveIp(String ip) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("IP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ip", ip);
            editor.apply();
        } catch (Exception e) {
            LogU.e(e.getMessage());
        }
    }
    public void savePort(String port) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("Port", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("port", port);
            editor.apply();
        } catch (Exception e) {
            LogU.e(e.getMessage());
        }
    }
    /**
     * Returns null until saveIp has stored a value.
     */
    public String getIp() {
    SharedPreferences preferences = context.getSharedPreferences("IP", Context.MODE_PRIVATE);
        String ip=preferences.getString("ip", null);

        return ip;
}
   public String getPort() {
     SharedPreferences preferences = context.getSharedPreferences("Port", Context.MODE_PRIVATE);
     String port=preferences.getString("port", null);
     return port;
}
    /**
     * Stored in its own token file with commit, so the write has finished when this returns.
     */
    public void saveUserToken(String token) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("token", token);
            editor.commit();
        } catch (Exception e) {
            LogU.e(e.getMessage());
        }
    }

    public String getUserToken(){
        SharedPreferences preferences = context.getSharedPreferences("token", Context.MODE_PRIVATE);
        String token=preferences.getString("token", null);
        return token;
    }

    public void saveGrandId(int grandId) {

        SharedPreferences preferences = context.getSharedPreferences("grandId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putInt("grandId", grandId);
        } catch (Exception e) {
            LogU.e(e.getMessage());
        }
        editor.apply();
    }
    /**
     * Returns 0 when saveGrandId has never run.
     */
    public int getGrandId(){
        SharedPreferences preferences = context.getSharedPreferences("grandId", Context.MODE_PRIVATE);
        int grandId=preferences.getInt("grandId",0);
        return grandId;
    }

    /**
     * Serialises the whole list to JSON and replaces any earlier value under tempList.
     */
    public void setRealPlaying(List<Channel> channelList, ACache mAutoBackgroundCache) {
        Gson gson=new Gson();
        String tempList = gson.toJson(channelList);
        mAutoBackgroundCache.put("tempList",tempList);
    }
    /**
     * Returns a fresh empty list when nothing is cached or the cached string is empty. Otherwise
     * Gson rebuilds Channel objects from the JSON, which must match the shape written by
     * setRealPlaying.
     */
    public List<Channel> getRealPlaying(ACache mAutoBackgroundCache) {
        Gson gson=new Gson();
        String tempList = mAutoBackgroundCache.getAsString("tempList");
        List<Channel> channelList=new ArrayList<>();
        Log.d("getRealPlaying", "cchannelListlearRealPlaying-------------" + channelList.size());
        if(tempList==null){
            return channelList;
        }else if(!tempList.isEmpty()){
            channelList = gson.fromJson(tempList, new TypeToken<List<Channel>>(){}.getType());
            return channelList;
        }

        return channelList;
    }
    /**
     * Drops only the tempList key; file paths under tempFileList are kept.
     */
    public void clearRealPlaying( ACache mAutoBackgroundCache) {

        mAutoBackgroundCache.remove("tempList");
        Log.d("clearRealPlaying", "clearRealPlaying-------------");
    }


    /**
     * Appends rather than replaces: reads the stored list, adds the new paths after it and writes
     * the result back, so duplicates stay. Saving ["a"] and then ["a","b"] stores ["a","a","b"].
     */
    public void setSaveFilePath(List<String> channelList, ACache mAutoBackgroundCache){
        Gson gson=new Gson();
        List<String> tempFileList = getSaveFilePath(mAutoBackgroundCache);
        tempFileList.addAll(channelList);
        String tempList = gson.toJson(tempFileList);
        mAutoBackgroundCache.put("tempFileList",tempList);
        // Clearing happens after toJson has copied the list into the stored string, so the cached
        // value is unaffected.
        tempFileList.clear();
    }


    /**
     * Returns an empty list when the key is missing or empty. Otherwise it returns the JSON list
     * rebuilt by Gson, which setSaveFilePath then extends.
     */
    public List<String> getSaveFilePath(ACache mAutoBackgroundCache) {
        Gson gson=new Gson();
        String tempList = mAutoBackgroundCache.getAsString("tempFileList");
        List<String> channelList=new ArrayList<>();
        Log.d("getSaveFilePath", "getSaveFilePath-------------" + channelList.size());
        if(tempList==null){
            return channelList;
        }else if(!tempList.isEmpty()){
            channelList = gson.fromJson(tempList, new TypeToken<List<String>>(){}.getType());
            return channelList;
        }

        return channelList;
    }

    /**
     * Removes only tempFileList; the channel list under tempList is kept.
     */
    public void clearSaveFilePath( ACache mAutoBackgroundCache) {

        mAutoBackgroundCache.remove("tempFileList");
        Log.d("clearSaveFilePath", "clearSaveFilePath-------------");
    }
}
