/*
 * Keeps one RegionMultiManager per rule-base version in a shared static map, opening
 * PubDef.REGION_DIR_NAME/<version>.db on demand and closing it on removal. Separately reads and
 * rewrites a small file whose first line holds the local version string.
 */
package com.garralin.cloudquery_leader.configtask.db;

import com.garralin.cloudquery_leader.app.PubDef;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Map;

/**
 * @classname RegionMultiManagerFactory 基础地名管理类
 */
public class RegionMultiManagerFactory {

    /**
     * Hashtable synchronizes each call but rejects null keys, so a null version makes get, put or
     * containsKey throw NullPointerException.
     */
    private static Map<String, RegionMultiManager> regionMultiMap = new Hashtable<String, RegionMultiManager>();

    /**
     * 获取本地规则库版本信息
     * @param file 存储文件
     * @return 本地规则库版本
     */
    public static String getLocalRegionIteration(File file) {

        String result = null;
        if (file == null || !file.exists())
            return result;

        try {

            InputStream instream = new FileInputStream(file);
            try {
            InputStreamReader inputreader = new InputStreamReader(instream,
                    "UTF-8");
            BufferedReader buffreader = new BufferedReader(inputreader);

            // Only the first line is taken as the version; an empty file gives null.
            result = buffreader.readLine();

            } finally {
            // Closing the underlying stream is enough; the readers wrap it and hold no file handle
            // of their own.
            instream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 根据版本查询RegionMultiManager对象, 没有则创建
     * @param version 规则库版本
     * @return RegionMultiManager对象
     */
    public static RegionMultiManager getRegionMultiManagerByVersion(String version) {

        // Rebuilds when nothing is cached or the cached manager never opened its file; such a
        // manager holds nothing open, so replacing it without close() releases nothing. For
        // version "2" the path is REGION_DIR_NAME/2.db.
        if (regionMultiMap.get(version) == null || regionMultiMap.get(version).getDbRegion() == null) {
            regionMultiMap.put(version, new RegionMultiManager(PubDef.REGION_DIR_NAME + File.separator + version + ".db"));
        }

        return regionMultiMap.get(version);
    }

    /**
     * 根据版本移除RegionMultiManager对象
     * @param version 规则库版本
     */
    public static void removeRegionMultiManagerByVersion(String version) {
        if (regionMultiMap.containsKey(version)) {

            RegionMultiManager manager = regionMultiMap.get(version);
            if (manager != null) {
                // Closed before removal so a later lookup for this version opens the file afresh.
                manager.close();
            }

            regionMultiMap.remove(version);
        }
    }

    /**
     * 保存本地规则库版本信息
     * @param content 规则库版本号
     * @param file 存储文件
     * @return 成功与否
     */
    public static boolean saveRegionIteration(String content, File file) {

        boolean isSuccess = true;
        if (file == null || content == null)
            return false;

        try {
        	// Deleting first means the file is recreated empty, so seek(file.length()) lands at 0
        	// and the content replaces the old version.
        	if (file.exists())
        		file.delete();
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            // "rwd" mode writes the file content to storage synchronously on each write.
            RandomAccessFile rf = new RandomAccessFile(file, "rwd");
            try {
            rf.seek(file.length());

            rf.write(content.getBytes());

            } finally {
            rf.close();
            }
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }

        return isSuccess;
    }
}
