/*
 * File-system helpers over plain paths: create or recreate a file, make folders, delete, format
 * sizes, and read or write text. Text is read and written as GBK, so readFile and the String
 * writeToFile pair up. Both writeToFile overloads go through createFile, which replaces any
 * existing file and creates missing parent folders.
 */
package garralin.tdtlibrary.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class UtilsFile {

	/**
	 * Any existing file is deleted first. If creation fails, the parent is taken as the text
	 * before the last '/' (e.g. "/sd/map/a.txt" gives "/sd/map"), it is created with mkdirs and
	 * the file is retried. A null result means both attempts failed or threw.
	 */
	public static File createFile(String strFile) {
		try {
			File file = new File(strFile);
			if (file.exists()) file.delete();
			boolean bCreated = false;
            try {
            	bCreated = file.createNewFile();
            } catch (IOException ee) {
                ee.printStackTrace();
            }

			if (!bCreated) {
                String strFolder = strFile;
				int nPos = strFile.lastIndexOf('/');
				if (nPos > 0)
				    strFolder = strFile.substring(0, nPos);
				file = new File(strFolder);
				file.mkdirs();
				file = new File(strFile);
				if (!file.createNewFile()) {
					return null;
				}
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * True when the folder already exists or mkdirs succeeds. False for null or empty input, or
	 * when mkdirs fails, for example because a regular file occupies the path.
	 */
	public static boolean createFolder(String strFolder) {
		if (strFolder == null || strFolder.length() == 0)
		    return false;
		
		File file = new File(strFolder);
		if (file.exists() && file.isDirectory()) 
		    return true;
		
		if (!file.mkdirs()) {
		    Log.i("UtilsFile", "mkdirs false strFolder = " + strFolder);
			return false;
		}
		else {
            Log.i("UtilsFile", "mkdirs true strFolder = " + strFolder);
		}
		return true;
	}

	public static void deleteFile(String strFile) {
        Log.i("UtilsFile", "deleteFile strFile = " + strFile);
		File file = new File(strFile);
		if(file.exists())
			file.delete();
	}

	/**
	 * A single file is deleted directly. For a folder, each child is deleted, and a child folder
	 * first has its direct entries deleted; the top folder itself is left in place.
	 */
	public static void deleteFiles(String strFolder) {
        Log.i("UtilsFile", "deleteFiles strFolder = " + strFolder);
        File file;

		file = new File(strFolder);

		if (!file.exists()) 
			return;

		if (file.isFile()) {
			file.delete();
			return;
		}

		File[] files = file.listFiles();
		int i = 0;
		while (i < files.length) {
			if (files[i].isDirectory()) {
				File[] listfiles = files[i].listFiles();
				int b = 0;
				while (b < listfiles.length) {
					listfiles[b].delete();
					b++;
				}
			}
			files[i].delete();
			i++;
		}
	}

	/**
	 * Uses the largest 1024-based unit the size reaches, with one decimal for KB and above: 500
	 * gives "500B" and 1536 gives "1.5KB". The default locale may print a comma as the decimal
	 * mark.
	 */
	public static String getFileSize(long length) {
		if (length < 1024) {
			return String.format(Locale.getDefault(), "%1$d", length) + "B";
		} else if (length < 1024 * 1024) {
			return String.format(Locale.getDefault(), "%1$.1f", length / 1024.0f) + "KB";
		} else if (length < 1024 * 1024 * 1024) {
			return String.format(Locale.getDefault(), "%1$.1f", length / 1024.0f / 1024.0f) + "MB";
		} else {
			return String.format(Locale.getDefault(), "%1$.1f", length / 1024.0f / 1024.0f / 1024.0f) + "GB";
		}
	}

	public static boolean isExists(String strFileName) {
		if (strFileName == null || strFileName.length() == 0)
			return false;
		
		File file = new File(strFileName);
		return file.exists();
	}

	/**
	 * Returns null for a missing path or a folder. Lines are joined with their line breaks
	 * dropped, so "a\nb" reads as "ab". After an error, the text gathered so far is returned.
	 */
	public static String readFile(String strFileName) {
		String str = "";
		InputStream inputStream = null;
		BufferedReader bufReader = null;
		InputStreamReader inputStreamReader = null;
		
		File file = new File(strFileName);
		if (!file.exists() || file.isDirectory())
			return null;

		try {
			inputStream = new FileInputStream(file);
			inputStreamReader = new InputStreamReader(inputStream, "GBK");
			bufReader = new BufferedReader(inputStreamReader);

			String line = null;
			while ((line = bufReader.readLine()) != null)
			{
				str += line;
			}
			bufReader.close();
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	/**
	 * Copies inputStream into a freshly recreated file in 1 KB chunks and leaves the input stream
	 * open for the caller. Returns false if the file can't be created or an IOException occurs.
	 */
	public static boolean writeToFile(String strFileName, InputStream inputStream) {
        File tmpFile;
        FileOutputStream fileOutS;

        try {
            tmpFile = createFile(strFileName);
			if (tmpFile == null)
				return false;
			fileOutS = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[1024];
            int nCount = 0;
            while ((nCount = inputStream.read(buffer)) != -1) {
            	fileOutS.write(buffer, 0, nCount);
            }
            fileOutS.close();
			return true;
        } catch (IOException e) {
			e.printStackTrace();
		    return false;
        }
	}

	public static boolean writeToFile(String strFileName, String bodyString) {
        File tmpFile;
        FileOutputStream fileOutS;

        try {
            tmpFile = createFile(strFileName);
			if (tmpFile == null)
				return false;
            
            fileOutS = new FileOutputStream(tmpFile);
            // Encoded as GBK, as readFile expects.
            fileOutS.write(bodyString.getBytes("GBK"));
            fileOutS.close();
			return true;
        } catch (IOException e) {
			e.printStackTrace();
		    return false;
        }
	}
}
