/*
 * Copies files bundled in the app's assets out to the file system. OpenAsset opens one asset as a
 * stream, exportAssetFile copies one asset to a file path through it, and exportAssetFolder lists
 * a folder with getFilePaths and exports each listed name. I/O errors are printed and swallowed,
 * so no method reports failure to its caller.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 处理 assets 下的文件
 */

public class UtilsAssetsFile
{
    /**
     * Returns an open stream that the caller must close. Returns null when the context or its
     * AssetManager is null, or when the asset can't be opened.
     */
    public static InputStream OpenAsset(Context context, String strFileName)
    {
        if (context == null)
        {
            return null;
        }

        AssetManager assetMgr = context.getAssets();
        if (assetMgr == null)
        {
            return null;
        }

        InputStream isOpen = null;
        try
        {
            // strFileName is relative to the assets root, for example "data/a.db", with no leading
            // slash.
            isOpen = assetMgr.open(strFileName);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        if (isOpen == null)
        {
            return null;
        }

        return isOpen;
    }

    /**
     * @param strAssetFileName 待导出的 assets 目录下文件
     * @param strNewFileName   导出路径
     * @param bCover           是否允许覆盖已经存在的文件
     */
    public static void exportAssetFile(
            Context context,
            String strAssetFileName,
            String strNewFileName,
            boolean bCover)
    {
        // 打开文件
        File dstFile = new File(strNewFileName);
        // If the target exists and bCover is false, the file is left as it is and the asset is
        // never read.
        if (dstFile.exists() && !bCover)
        {
            return;
        }
        // With bCover true, the old file is removed before the asset is opened. If the asset then
        // fails to open, no file is left at the path.
        if (dstFile.exists())
            dstFile.delete(); // 已存在, 先删除

        // 将 Assets 文件导出至目标路径
        InputStream ins = OpenAsset(context, strAssetFileName);
        if (null != ins)
        {
            FileOutputStream fos = null;
            try
            {
                // createNewFile does not create parent directories. If the parent is missing, the
                // IOException is only printed and nothing is written.
                dstFile.createNewFile();

                fos = new FileOutputStream(dstFile);
                byte[] buffer = new byte[8192];
                int nRead;
                // Copies in 8 KB chunks until read returns -1 at the end of the asset.
                while ((nRead = ins.read(buffer)) != -1)
                {
                    fos.write(buffer, 0, nRead);
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                // Both streams are closed in finally, so they are released whether the copy
                // finished or failed partway.
                IOUtils.closeQuietly(ins);
                IOUtils.closeQuietly(fos);
            }
        }
    }

    /**
     * 导出文件夹以及文件夹下面所有的文件
     *
     * @param strAssetFilePath 待导出的 assets 目录下文件
     * @param strNewFilePath   导出路径
     * @param bCover           是否允许覆盖已经存在的文件
     */
    public static void exportAssetFolder(Context context, String strAssetFilePath,
                                         String strNewFilePath, boolean bCover)
    {
        // 新建导出文件夹
        File dstFolder = new File(strNewFilePath);
        // Creating the folder and any missing parents first lets exportAssetFile's createNewFile
        // succeed for the names in this folder.
        if (!dstFolder.exists())
        {
            dstFolder.mkdirs();
        }

        List<String> lstFilePaths = getFilePaths(context, strAssetFilePath);
        if (lstFilePaths != null)
        {
            final int FILE_COUNT = lstFilePaths.size();
            for (int i = 0; i < FILE_COUNT; i++)
            {
                // Each name is joined with "/" on both sides. For example, folder "tiles" with
                // entry "a.png" gives asset "tiles/a.png" and target strNewFilePath + "/a.png".
                // Only direct entries are exported, and nested folders are not walked.
                exportAssetFile(context,
                        strAssetFilePath + "/" + lstFilePaths.get(i),
                        strNewFilePath + "/" + lstFilePaths.get(i),
                        bCover);
            }
        }

    }

    /**
     * 获取文件夹下所有的文件名称
     */
    public static List<String> getFilePaths(Context context, String strFilePath)
    {
        List<String> lstFilePaths = null;

        try
        {
            AssetManager assetMgr = context.getAssets();
            // Only IOException is caught, and the list stays null in that case. The context must
            // be non-null.
            lstFilePaths = Arrays.asList(assetMgr.list(strFilePath));

        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return lstFilePaths;
    }
}
