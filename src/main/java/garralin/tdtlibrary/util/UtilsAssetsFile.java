/*
 * Copies files bundled in the APK assets onto the file system. OpenAsset yields a stream or null,
 * and exportAssetFile streams one asset into a target file. exportAssetFolder lists a folder's
 * direct entries through getFilePaths and exports each one under the same name in the target
 * folder.
 */
package garralin.tdtlibrary.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class UtilsAssetsFile {
	/**
	 * Returns null instead of throwing when the context or asset manager is missing or the asset
	 * can't be opened. The caller must close the returned stream.
	 */
	public static InputStream OpenAsset(Context ctx, String strPath)
    {
        // Cargar ficheros desde el asset manager       
		if(ctx == null)
			return null;
        AssetManager mgr = ctx.getAssets();
        if (mgr == null) return null;
        InputStream ims = null;
        try
        {
            ims = mgr.open(strPath);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        if (ims == null) return null;
        return ims;
    }
	
	/**
	 * An existing target is kept unless isCovering is true. Otherwise it is deleted first, even if
	 * the asset then fails to open, in which case nothing is written. The parent folder must
	 * already exist, or createNewFile throws and the exception is only printed.
	 */
	public static void exportAssetFile(Context ctx, String strAssetPathFile, String strFile, boolean isCovering)
    {
        File fs = new File(strFile);
        if (fs.exists() && !isCovering)
                return;
        fs.delete();
        InputStream is = OpenAsset(ctx,strAssetPathFile);
        FileOutputStream os = null;

        if (is != null)
        {
            try
            {
                fs.createNewFile();
                os = new FileOutputStream(fs);

                byte[] bts = new byte[8192];
                int n;
                while ((n = is.read(bts)) != -1)
                    os.write(bts, 0, n);
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(os);
            }
        }
    }

	public static void exportAssetFolder(Context ctx, String strAssetFolder, String strFolder, boolean isCovering) {
        File fs = new File(strFolder);

        if (!fs.exists()) {
            fs.mkdirs();
        }

        List<String> listFilePath = getFilePaths(ctx, strAssetFolder);
        if (listFilePath != null) {
            int nFileNum = listFilePath.size();
            for (int i = 0; i < nFileNum; i++) {
                exportAssetFile(ctx,  strAssetFolder+"/" + listFilePath.get(i), strFolder+"/" + listFilePath.get(i),isCovering);
            }
        }
    }

    /**
     * Returns the bare entry names directly under strFolder as a fixed-size list, or null if
     * listing fails.
     */
    public static List<String> getFilePaths(Context ctx, String strFolder) {
        String[] filePaths = null;
        List<String> listFilePath = null;
        AssetManager asset = ctx.getAssets();
        try {
            filePaths = asset.list(strFolder);
            listFilePath = Arrays.asList(filePaths);
        } catch (IOException e) {
        	e.printStackTrace();
        }

        return listFilePath;
    }
}
