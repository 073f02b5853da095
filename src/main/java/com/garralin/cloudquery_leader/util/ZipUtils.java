/*
 * Zip and RAR helpers that work on path strings. They list zip entries, extract a whole zip or RAR
 * archive into a folder, open a single zip entry as a stream, and zip a file or folder tree
 * through the recursive ZipFiles. The IUnZipProgress versions, UnZipFolder and UnRarFolder, report
 * progress and end with onSuccess or onFail instead of throwing. Both use isInsideFolder to reject
 * entries whose canonical path falls outside the target folder. The other methods throw to the
 * caller and close their streams in finally.
 */
package com.garralin.cloudquery_leader.util;

import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static final String TAG = "ZIP";

    /**
     * 获取 所有文件名
     *
     * @param zipFileString 文件名
     * @param bContainFolder 是否包含文件夹
     * @param bContainFile   是否包含文件
     * @return
     * @throws Exception
     */
    public static List<File> GetFileList(
            String zipFileString,
            boolean bContainFolder,
            boolean bContainFile) throws Exception
    {
        // Built only from entry names, so each File is a relative path not tied to any folder on
        // disk. For example, entry "maps/a.txt" becomes File("maps/a.txt").
        List<File> fileList = new ArrayList<>();

        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;

        try {
        while ((zipEntry = inZip.getNextEntry()) != null)
        {
            String szName = zipEntry.getName();

            if (zipEntry.isDirectory())
            {//文件夹，去掉结尾的分隔符
                // Directory entries end in "/", so "maps/" is listed as "maps".
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(szName);
                if (bContainFolder)
                    fileList.add(folder);
            } else
            {
                File file = new File(szName);
                if (bContainFile)
                    fileList.add(file);
            }
        }
        } finally {
            inZip.close();
        }

        return fileList;
    }

    /**
     * 解压 rar 文件到指定目录，返回解压目录
     *
     * @param strFullFileName rar 文件
     * @param strFileSave     解压目录，为空时使用 rar 文件所在目录
     * @param onListener      回调执行进度
     * @return
     */
    public static String UnRarFolder(
            String strFullFileName,
            String strFileSave,
            IUnZipProgress onListener) {
        Log.d("start unRar", System.currentTimeMillis() + "");
        File file = new File(strFullFileName);
        // A null or empty strFileSave falls back to the archive's parent folder, and that folder
        // is also the return value.
        if (null == strFileSave || "".equals(strFileSave))
            strFileSave = file.getParentFile().getPath();

        strFileSave.charAt(strFileSave.length() - 1);

        Archive archive = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Archive类 是 unrar 类，rar文件要传入到这个类里去解压
            archive = new Archive(new File(strFullFileName));
            // max counts file headers, folders included, so progress here is per entry. The zip
            // variant counts bytes instead.
            long max = archive.getFileHeaders().size();
            // onListener is called without a null check, so it must be non-null.
            onListener.onStart(max);
            int index = 0;
            // 遍历文件头（遍历rar）
            for (int i = 0; i < archive.getFileHeaders().size(); i++) {
                index = i;
                FileHeader fh = archive.getFileHeaders().get(i);
                String fileName = "";
                if (fh.isUnicode())// 判断文件头是不是Unicode
                    fileName = fh.getFileNameW();
                else
                    fileName = fh.getFileNameString();

                fileName = fileName.trim();
                // Backslash separators in RAR names are turned into "/", so "a\b.txt" is written
                // to strFileSave/a/b.txt with folder a created.
                fileName = fileName.replaceAll("\\\\", "/");
                File out = new File(strFileSave, fileName);// 要解压到的目标文件
                // An entry such as "../x" resolves outside strFileSave. It aborts the whole
                // extraction through the catch, which calls onFail, and files already written stay
                // on disk.
                if (!isInsideFolder(new File(strFileSave), out))
                    throw new IOException("Entry is outside of the target dir: " + fileName);
                Log.d("ZIP", "unrar entry file :" + out.getPath());
                if (fh.isDirectory()) {// 文件夹 创建
                    out.mkdirs();
                } else {// 文件 创建
                    File parent = out.getParentFile();
                    if (null != parent && !parent.exists()) {// 如果这个文件的父文件即个目录已经存在，则不需要再创建
                        parent.mkdirs();
                    }
                    // Held in the outer variable so the finally block can close it if extractFile
                    // throws.
                    fileOutputStream = new FileOutputStream(out);
                    // 将压缩文件形成InputStream,写到outputStream中取。
                    archive.extractFile(fh, fileOutputStream);
                    fileOutputStream.close();
                }

                // index + 1 makes the last report equal max. For example, three headers report
                // 1/3, 2/3 and 3/3.
                onListener.onProgress(index + 1, max);
            }
            archive.close();
            onListener.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            onListener.onFail(e);
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                    fileOutputStream = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != archive) {
                try {
                    archive.close();
                    archive = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("finish unRar", System.currentTimeMillis() + "");

        // Returned whether or not extraction succeeded. Failure is visible only through onFail.
        return strFileSave;
    }

    /**
     * 解压缩zip文件 到指定文件夹
     *
     * @param zipFileString 解压文件 xxx.zip
     * @param outPathString 输出文件夹 xxx/x/xx/
     * @param onListener    回调执行进度
     */
    public static void UnZipFolder(
            String zipFileString,
            String outPathString,
            IUnZipProgress onListener)
    {
        ZipInputStream inZip = null;
        long dealSize = 0;
        boolean failed = false;
        try {
            // A missing zip file fails here, before onStart is called.
            inZip = new ZipInputStream(new FileInputStream(zipFileString));
        } catch (FileNotFoundException e)
        {
            onListener.onFail(e);
            return;
        }
        // The total is the sum of uncompressed entry sizes. It is also 0 when getZipSize can't
        // read the file, because it swallows the IOException, and both cases end in onFail.
        long totalZipSize = getZipSize(zipFileString);
        if (0 == totalZipSize) {
            onListener.onFail(new IllegalArgumentException("文件大小为0"));
            try {
                inZip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        onListener.onStart(totalZipSize);
        ZipEntry zipEntry = null;

        String szName = null;
        // File drops the trailing separator, so this names outPathString itself as the base for
        // isInsideFolder.
        File baseFolder = new File(outPathString + File.separator);

        try {
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();// 根据zipEntry的名字生成输出文件路径
                if (zipEntry.isDirectory()) {
                    //应该写成不含文件名的目录，更稳妥
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString + File.separator + szName);
                    if (!isInsideFolder(baseFolder, folder))
                        throw new IOException("Entry is outside of the target dir: " + szName);
                    folder.mkdirs();// 如果指定文件不存在，则创建目录
                } else {
                    Log.e(TAG, outPathString + File.separator + szName);

                    // 如果指定文件的目录不存在,则创建之.
                    File file = new File(outPathString + File.separator + szName);// 将zipEntry放到的目标路径(path)中去
                    if (!isInsideFolder(baseFolder, file))
                        throw new IOException("Entry is outside of the target dir: " + szName);
                    // Parents are created only for files that don't exist yet. An existing file is
                    // truncated and overwritten by the FileOutputStream below.
                    if (!file.exists()) {// 如果文件不存在，即path目录中没有对应的文件，则创建它。不然解压失败
                        Log.e(TAG, "Create the file:" + outPathString + File.separator + szName);

                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }

                    FileOutputStream out = new FileOutputStream(file);
                    try {
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读出压缩包中的数据，并写到输出文件中。
                    while ((len = inZip.read(buffer)) != -1) {
                        // dealSize accumulates decompressed bytes across all entries, so progress
                        // climbs toward totalZipSize. For example, two 500-byte entries end at
                        // 1000/1000.
                        dealSize += len;
                        out.write(buffer, 0, len);
                        // Called once per buffer of up to 1 KB, so large archives produce many
                        // callbacks.
                        onListener.onProgress(dealSize, totalZipSize);
                        out.flush();
                    }
                    } finally {
                        out.close();
                    }
                }
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            onListener.onFail(e);
            // failed stops onSuccess from following onFail. Files extracted before the error
            // remain.
            failed = true;
        }
        try {
            // Reached on both the success and failure paths, so the zip stream is always closed
            // here.
            inZip.close();
            inZip = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!failed)
            onListener.onSuccess();

    }

    /**
     * 解压缩zip文件 到指定文件夹
     *
     * @param zipFileString 解压文件 xxx.zip
     * @param outPathString 输出文件夹 xxx/x/xx/
     * @throws Exception
     */
    public static void UnZipFolder(String zipFileString, String outPathString, String name)
            throws Exception {
        // Opened before the try, so a missing file throws straight to the caller.
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;
        // The output path comes from name, not from the entry names. Each file entry is written to
        // outPathString/name in turn, and each directory entry shortens szName by its last
        // character.
        String szName = name;

        try {
        while ((zipEntry = inZip.getNextEntry()) != null) {

            if (zipEntry.isDirectory()) {

                //应该写成不含文件名的目录，更稳妥
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(outPathString + File.separator + szName);
                folder.mkdirs();// 如果指定文件不存在，则创建目录

            } else {
                Log.e(TAG, outPathString + File.separator + szName);

                // 如果指定文件的目录不存在,则创建之.
                File file = new File(outPathString + File.separator + szName);// 将zipEntry放到的目标路径(path)中去
                if (!file.exists()) {// 如果文件不存在，即path目录中没有对应的文件，则创建它。不然解压失败
                    Log.e(TAG, "Create the file:" + outPathString + File.separator + szName);

                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // 将压缩文件内容写入到这个文件中
                FileOutputStream out = new FileOutputStream(file);
                try {
                int len;
                byte[] buffer = new byte[1024];
                // 读出压缩包中的数据，并写到输出文件中。
                while ((len = inZip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    out.flush();
                }
                } finally {
                    out.close();
                }
            }

        }
        } finally {
            inZip.close();
        }
    }

    /**
     * 读取zip中指定文件的输入流
     *
     * @param zipFileString zip文件
     * @param oriFileName   zip中的文件名
     * @throws Exception
     */
    public static InputStream UpZip(
            String zipFileString,
            String oriFileName) throws Exception {
        final ZipFile zipFile = new ZipFile(zipFileString);
        // getEntry returns null for a name that isn't in the archive. getInputStream then throws,
        // and the ZipFile is closed before the exception is rethrown.
        ZipEntry entry = zipFile.getEntry(oriFileName);
        InputStream in;
        try {
            in = zipFile.getInputStream(entry);
        } catch (Exception e) {
            zipFile.close();
            throw e;
        }
        // The ZipFile stays open for as long as the returned stream. Closing the stream closes
        // both, so the caller must close it.
        return new FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zipFile.close();
                }
            }
        };
    }

    /**
     * 将文件或文件夹递归写入ZIP
     *
     * @param odir    所在目录，以分隔符结尾
     * @param sname   文件或文件夹名
     * @param zipfile 输出的ZIP流
     * @throws Exception
     */
    private static void ZipFiles(String odir, String sname, ZipOutputStream zipfile)
            throws Exception {
        if (zipfile == null)
            return;
        // odir must end with a separator, because it is concatenated directly with sname.
        File of = new File(odir + sname);
        if (of.isFile()) {
            ZipEntry zipEntry = new ZipEntry(sname);
            FileInputStream inputStream = new FileInputStream(of);

            try {
            zipfile.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];

            while ((len = inputStream.read(buffer)) != -1) {
                zipfile.write(buffer, 0, len);
            }
            } finally {
                inputStream.close();
            }
            zipfile.closeEntry();
        } else {
            String fl[] = of.list();
            // An empty folder becomes a single entry ending in the separator, so it still appears
            // in the archive.
            if (fl.length <= 0) {
                zipfile.putNextEntry(new ZipEntry(sname + File.separator));
                zipfile.closeEntry();
            }
            for (int i = 0; i < fl.length; i++) {
                // Recurses with odir extended by this folder, so odir + sname always names the
                // current item on disk.
                ZipFiles(odir + sname + "/", fl[i], zipfile);
            }
        }
    }

    /**
     * 压缩成ZIP
     *
     * @param srcFileString 压缩文件夹 （路径必须不带 "/" 结尾）
     * @param outZipString  输出文件名 xxx/xx/xx.zip
     * @throws Exception
     */
    public static void ZipFolder(String srcFileString, String outZipString) throws Exception {
        //创建ZIP
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(outZipString));
        try {
            //创建文件
            File file = new File(srcFileString);
            //压缩
            ZipFiles(file.getParent() + File.separator, file.getName(), outZip);
            //完成和关闭
            outZip.finish();
        } finally {
            outZip.close();
        }
    }


    /**
     * 判断目标文件是否位于指定目录之内
     */
    private static boolean isInsideFolder(File baseFolder, File target) throws IOException {
        // Canonical paths resolve ".", ".." and symlinks, so "out/../x" is compared at its real
        // location.
        String basePath = baseFolder.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath))
            return true;
        // Appending the separator keeps a sibling such as "/sd/out2" from counting as inside
        // "/sd/out". A target equal to the base counts as inside.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * 获取zip的原始文件大小
     *
     * @param zipFileName
     * @return
     */
    private static long getZipSize(String zipFileName) {
        long size = 0;
        try {
            ZipFile f = new ZipFile(zipFileName);
            try {
                Enumeration<? extends ZipEntry> en = f.entries();
                while (en.hasMoreElements()) {
                    // Adds each entry's uncompressed size. If the ZipFile can't be opened, the
                    // IOException is swallowed and 0 is returned.
                    size += ((ZipEntry) en.nextElement()).getSize();
                }
            } finally {
                f.close();
            }
        } catch (IOException e) {
        }
        return size;
    }
}
