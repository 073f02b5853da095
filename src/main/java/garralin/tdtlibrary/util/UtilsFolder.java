/*
 * Resolves storage paths and sizes for the app. Each external-storage query first checks that the
 * state is MEDIA_MOUNTED. If it isn't, getSDCardPath falls back to the app's files folder under
 * the data directory, while the other external queries return null or 0.
 */
package garralin.tdtlibrary.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UtilsFolder {

	public static String getSDCardPath(Context ctx) {
		String strPath = "";
		if (isExernalSDCardExist()) {
			File fPath = Environment.getExternalStorageDirectory();
			strPath = fPath.toString();
		} else {
			// This fallback has no trailing slash, unlike getCachePath, which ends with '/'.
			strPath = Environment.getDataDirectory().toString() + "/data/";
			strPath = strPath + ctx.getPackageName();
			strPath = strPath + "/files";
		}
		
		Log.i("Utils", "getSDCardPath = " + strPath);
		return strPath;
	}

	public static String getExernalSDCardPath() {
        String strPath = null;
        if (isExernalSDCardExist()) {
            File fPath = Environment.getExternalStorageDirectory();
            strPath = fPath.toString();
        }
        
        Log.i("Utils", "getExernalSDCardPath = " + strPath);
        return strPath;
    }
	
	public static String getCachePath(Context ctx) {
		String strPath = Environment.getDataDirectory().toString() + "/data/";
		strPath = strPath + ctx.getPackageName();
		strPath = strPath + "/files/";
		Log.i("Utils", "getCachePath = " + strPath);
		return strPath;
	}

	public static long getExtStorageFreeSize() {
		long size = 0;
		if (isExernalSDCardExist()) {
            File file = Environment.getExternalStorageDirectory();
            StatFs fs = new StatFs(file.getPath());
            // Casting to long before multiplying avoids int overflow: 3,000,000 blocks of 4096
            // bytes is 12,288,000,000, beyond int range.
            size = (long)fs.getFreeBlocks() * fs.getBlockSize(); // free space
        }
        return size;
    }

	public static long getExtStorageTotalSize() {
		long size = 0;
		if (isExernalSDCardExist()) {
			File file = Environment.getExternalStorageDirectory();
			StatFs fs = new StatFs(file.getPath());
			size = (long)fs.getBlockCount() * fs.getBlockSize(); // get the total space
		}
        return size;
    }

	/**
	 * Returns null when strPath is not a folder; otherwise the bare entry names sorted with
	 * comparator, where a null comparator means natural string order.
	 */
	public static List<String> getListFile(String strPath, Comparator<String> comparator)
	{
		File file = new File(strPath);
		if (!file.isDirectory()) {
			return null;
		}
		String[] array = file.list();
		List<String> list = new ArrayList<String>();
		for (String fileName : array) {
			list.add(fileName);
		}
		Collections.sort(list, comparator);
		return list;
	}

	public static boolean isExernalSDCardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
