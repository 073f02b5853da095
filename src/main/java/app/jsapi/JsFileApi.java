/*
 * Serves file, preference and download requests from script pages: handle maps each method name in
 * a BaseH5Bean to a public operation, and most operations wrap their work in a lambda passed to
 * jsApi.mAPIResult with the script callback name. Most script-given paths are joined to a
 * PathConfig folder and checked with isWithin before use. Downloaded and saved files leave a
 * '.temp' record in attachmentDir holding 'path:tag', which downloadFile and loadAttachmentRecords
 * read back. loadAttachments creates pendingFiles, the record scan fills it and allFilesExist
 * reads it; completedCount counts finished downloads.
 */
package app.jsapi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitavan.zxjg.common.base.BaseH5Bean;
import com.mitavan.zxjg.common.base.ActivityTracker;
import com.mitavan.zxjg.h5task.base.FJBean;
import com.mitavan.zxjg.h5task.utils.ServiceHelper;
import com.mitavan.zxjg.h5task.utils.CryptoHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.listener.ResultCallback;
import com.orhanobut.logger.Logger;
import app.util.TaskExecutor;

import app.util.FileUtil2;
import app.util.FileUtils2;
import app.util.IoUtils;
import app.util.PathConfig;
import app.util.PrefsUtils;
import app.util.ZipUtils2;

public class JsFileApi extends JsApiHandler {

    /**
     * Read from ActivityTracker.appContext once, when the class initialises.
     */
    public final static String attachmentDir = ActivityTracker.appContext.getExternalCacheDir() + "/Attachment/";
    /**
     * Stays null until loadAttachments first runs. Each such call replaces the list, and
     * loadAttachmentRecords fills it with the files whose recorded path exists.
     */
    private List<File> pendingFiles;
    /**
     * Finished downloads in the current downloadFile batch. It is shared by onFileDownloaded and
     * onFileFailed and goes back to 0 when it reaches the batch size.
     */
    int completedCount = 0;
    
    private static Boolean setupStorage() {
        // Clears the preference file that saveString, readString and removeFile also use.
        PrefsUtils.clearPreferences(ActivityTracker.appContext, "MITAVAN_H5");
        return true;
    }

    private static Boolean renameInDir(String dir, String from, String to) {
        // Both the source and the renamed target, which sits next to the source, must stay inside
        // dir. For example, dir /r, from 'a/b.txt' and to 'c.txt' checks /r/a/b.txt and
        // /r/a/c.txt. FileUtil2.rename receives only the new name.
        File source = new File(dir + "/" + from);
        if (!isWithin(dir, source) || !isWithin(dir, new File(source.getParentFile(), to))) {
            return false;
        }
        return FileUtil2.rename(dir + "/" + from, to);
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved first. A
     * separator is added to the base before the prefix test: with base /r, the path /r/x passes
     * and /rx does not, and /r itself passes. An empty dir means the filesystem root. Any
     * IOException yields false.
     */
    private static boolean isWithin(String dir, File file) {
        try {
            String base = new File(TextUtils.isEmpty(dir) ? File.separator : dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(base)
                    || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns one JSON object per entry of rootDir/dirName whose name matches filter, newest
     * first. A path that leaves rootDir, or a null listing, gives an empty array.
     */
    private JsonArray listFilesInfo(String dirName, String filter, final SimpleDateFormat dateFormat) {
        String rootDir = PathConfig.getInstance().getRootDir();
        String dirPath = rootDir + "/" + dirName;
        JsonArray jsonArray = new JsonArray();
        if (!isWithin(rootDir, new File(dirPath))) {
            return jsonArray;
        }
        List<File> fileList = FileUtil2.listFilesMatching(dirPath,
                file -> matchesFilter(filter, file));

        if (fileList == null) {
            return jsonArray;
        }

        // ModifiedTimeComparator sorts by descending File.lastModified.
        Collections.sort(fileList, new ModifiedTimeComparator());
        for (int i = 0; i < fileList.size(); i++) {
            File file = fileList.get(i);
            String name = file.getName();
            JsonObject jsonObj = new JsonObject();
            // Strips the shared-storage prefix, so /storage/emulated/0/Docs/a.txt is reported as
            // Docs/a.txt; other paths are kept whole.
            jsonObj.addProperty("FILEPATH", file.getPath().replace("/storage/emulated/0/", ""));
            jsonObj.addProperty("FILENAME", name);
            long lastModified = FileUtil2.lastModified(file);
            // A zero or negative time from FileUtil2.lastModified becomes an empty FILETIME
            // instead of being formatted.
            if (lastModified <= 0) {
                jsonObj.addProperty("FILETIME", "");
            } else {
                jsonObj.addProperty("FILETIME", dateFormat.format(new Date(lastModified)));
            }
            // Directories report FileUtil2.folderSize and plain files report FileUtil2.fileSize.
            jsonObj.addProperty("FILESIZE",
                    file.isDirectory() ? FileUtil2.folderSize(file.getPath()) : FileUtil2.fileSize(file.getPath()));

            jsonArray.add(jsonObj);
        }

        return jsonArray;
    }

    private static Boolean deleteEntry(File file) {
        // Callers run isWithin before this. Directories go to FileUtil2.deleteDirectory and
        // anything else to FileUtil2.checkFile.
        return file.isDirectory() ? FileUtil2.deleteDirectory(file) : FileUtil2.checkFile(file);
    }

    private static Boolean writeText(File file, String content, boolean isEncrypt) {
        // Passes the negation of isEncrypt as the third argument of FileUtils2.writeTextAppend.
        return FileUtils2.writeTextAppend(file, content, !isEncrypt);
    }

    private Boolean unzipEntry(String[] p) {
        // Only p[0] is used: the archive name without '.zip'.
        return unzipTo(p[0]);
    }

    /**
     * Replaces the last extension of each name with '.temp' to find its record, so report.pdf
     * gives report.temp and notes gives notes.temp. A missing record adds FJBean(false, "").
     * Otherwise the stored path's existence goes into exists[i] and the bean, and an existing path
     * is added to pendingFiles. Results keep the order of names.
     */
    private ArrayList loadAttachmentRecords(String[] names, boolean[] exists, ArrayList fjList) throws IOException {

        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            int dotIndex = name.lastIndexOf(".");
            String tempName = (dotIndex != -1 ? name.substring(0, dotIndex) : name) + ".temp";
            File tempFile = new File(attachmentDir + tempName);
            if (!FileUtil2.exists(tempFile)) {
                fjList.add(new FJBean(false, ""));
                continue;
            }
            String pathTag = FileUtil2.readContent(tempFile);
            // saveTempRecord writes 'path:tag', so index 0 is the text before the first colon,
            // which is the stored path.
            String[] pathTags = pathTag.split(":");

            exists[i] = FileUtil2.pathExists(pathTags[0]);
            fjList.add(new FJBean(FileUtil2.pathExists(pathTags[0]), pathTags[0]));

            boolean allDownedFlag = exists[i];
            if (allDownedFlag) {
                pendingFiles.add(new File(pathTags[0]));
            }
        }
        return fjList;
    }

    private void reportSuccess(String callback, Boolean result) {
        // Each call sends confirmUnzipDone, which is true, to the given callback.
        jsApi.mAPIResult(callback, () -> confirmUnzipDone());
    }

    private void downloadAsync(String name, String url, String callback, ResultCallback<Boolean> onResult) {
        // Passes downloadToFile to a thread obtained from TaskExecutor and starts it;
        // downloadToFile invokes onResult itself.
        TaskExecutor.getInstance().newThread(() -> downloadToFile(callback, name, url, onResult)).start();
    }

    private void retryLoadAttachments(String[] p, String callback) {
        // Runs after the 2000 ms service start delay and passes p[0], the comma-separated names.
        loadAttachments(p[0], callback);
    }

    /**
     * Synchronized because download threads finish concurrently. With three URLs, the third call
     * sends the reply and resets the count to 0.
     */
    private synchronized void onFileDownloaded(String[] fileNames, String callback, Boolean result) {
        completedCount++;
        if (completedCount == fileNames.length) {
            completedCount = 0;
            jsApi.mAPIResult(callback, () -> confirmAttachmentsDone());
        }
    }

    /**
     * An empty filter matches everything. Otherwise the whole name must match the regex, so
     * '.*\.pdf' accepts a.pdf but not a.pdf.bak. An invalid pattern throws PatternSyntaxException.
     */
    private static boolean matchesFilter(String filter, File file) {
        if (TextUtils.isEmpty(filter)) {
            return true;
        }
        if (file == null || TextUtils.isEmpty(file.getName())) {
            return false;
        }
        return Pattern.matches(filter, file.getName());
    }

    private static String readText(File file) {
        return FileUtils2.readText(file);
    }

    private void downloadToFile(String callback, String name, String url, ResultCallback<Boolean> onComplete) {
        String rootDir = PathConfig.getInstance().getRootDir();
        // Joined with no separators, so callback and name must carry their own slashes: root /r
        // with '/att/' and 'a.jpg' gives /r/att/a.jpg.
        File file = new File(rootDir + callback + name);
        if (!isWithin(rootDir, file)) {
            onComplete.onResult(false);
            return;
        }
        // Creates missing parent folders before FileOutputStream opens the file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        InputStream inputStream = null;
        BufferedOutputStream out = null;
        boolean success = false;
        try {
            Request request = new Request.Builder().
                    url(url).build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Response response = okHttpClient.newCall(request).execute();
            // A non-2xx reply is closed and turned into an IOException. The catch below absorbs it
            // and success stays false.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected HTTP response: " + response);
            }
            inputStream = response.body().byteStream();
            out = new BufferedOutputStream(new FileOutputStream(file));
            // Copies the body in 4096-byte chunks until read returns -1.
            byte[] bytes = new byte[4096];
            int count = 0;
            while ((count = inputStream.read(bytes)) != -1) {
                out.write(bytes, 0, count);
            }
            out.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the streams first. The '.temp' record is saved only after a complete write,
            // and onComplete then gets the outcome once.
            IoUtils.closeQuietly(inputStream, out);
            if (success) {
                saveTempRecord(file);
            }
            onComplete.onResult(success);
        }
    }

    /**
     * Counts over the same completedCount as onFileDownloaded but replies with confirmFileDone. In
     * a mixed batch, the reply comes from whichever call brings the count to the batch size.
     */
    private synchronized void onFileFailed(String[] fileNames, String callback, Boolean result) {
        completedCount++;
        if (completedCount == fileNames.length) {
            completedCount = 0;
            jsApi.mAPIResult(callback, () -> confirmFileDone());
        }
    }

    /**
     * Newest first: file2's time is compared against file1's.
     */
    public class ModifiedTimeComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            return Long.compare(file2.lastModified(), file1.lastModified());
        }
    }

    private static String absolutePath(File file) {
        return file.getAbsolutePath();
    }

    private static String queryFileName(String uri) {
        // Parses the script-given string with android.net.Uri.parse and asks FileUtil2.queryName
        // for its name.
        return FileUtil2.queryName(ActivityTracker.appContext, android.net.Uri.parse(uri));
    }

    /**
     * Replies false unless zipDir/name.zip and unzipDir/name both stay inside their folders. An
     * existing archive with that name is deleted before a DownloadTask is queued on TaskExecutor.
     * Its callback later unzips the archive and replies.
     */
    private void downloadAndUnzip(final String fileUrl, final String fileName, final String callback) {
        String zipDir = PathConfig.getInstance().getZipDir();
        File zipFile = new File(zipDir, fileName + ".zip");
        if (!isWithin(zipDir, zipFile)
                || !isWithin(PathConfig.getInstance().getUnzipDir(),
                        new File(PathConfig.getInstance().getUnzipDir() + File.separator + fileName))) {
            jsApi.mAPIResult(callback, () -> Boolean.FALSE);
            return;
        }
        if (zipFile.exists()) {
            zipFile.delete();
        }
        TaskExecutor.getInstance().execute(
                new DownloadTask(this, fileUrl, zipDir, fileName, callback));
    }

    /**
     * &= does not short-circuit, so each pending file still goes through FileUtil2.checkFile after
     * a false. An empty list gives true.
     */
    private Boolean allFilesExist() {
        boolean result = true;
        for (File file : pendingFiles) {
            result &= FileUtil2.checkFile(file);
        }
        return result;
    }

    /**
     * Both the source and the destination must resolve inside dir, or the result is false without
     * calling FileUtil2.copyTree.
     */
    private static Boolean copyDirectory(String dir, String src, String dest) {
        if (!isWithin(dir, new File(dir + "/" + src)) || !isWithin(dir, new File(dir + "/" + dest))) {
            return false;
        }
        return FileUtil2.copyTree(dir + "/" + src, dir + "/" + dest);
    }

    private static String loadPref(String key) {
        return PrefsUtils.getString2(ActivityTracker.appContext, "MITAVAN_H5", key);
    }

    /**
     * Writes attachmentDir/<name without last extension>.temp holding the path, a colon and
     * FileUtil2.fileTag. For example, /r/att/a.jpg gives a.temp, so a.jpg and a.png map to the
     * same record name.
     */
    private void saveTempRecord(File file) {
        String originFileName = file.getName();
        int dotIndex = originFileName.lastIndexOf(".");
        if (dotIndex != -1) {
            originFileName = file.getName().substring(0, dotIndex);
        }
        String tempName = originFileName + ".temp";
        String tempPath = attachmentDir + tempName;
        FileUtil2.writeString(new File(tempPath),
                file.getPath() + ":" + FileUtil2.fileTag(file));
    }

    /** Interface callback signal. */
    private static Boolean confirmAttachmentsDone() {
        return true;
    }

    private static Boolean removePref(String key) {
        PrefsUtils.removePreference(ActivityTracker.appContext, "MITAVAN_H5", key);
        return true;
    }

    /**
     * Same containment rule as copyDirectory. An IOException from FileUtil2.copyFile propagates
     * out of the caller's lambda.
     */
    private static Boolean copyFileTo(String dir, String src, String dest) throws IOException {
        if (!isWithin(dir, new File(dir + "/" + src)) || !isWithin(dir, new File(dir + "/" + dest))) {
            return false;
        }
        return FileUtil2.copyFile(dir + "/" + src, dir + "/" + dest);
    }

    /** Interface callback signal. */
    private static Boolean confirmFileDone() {
        return true;
    }

    /**
     * Same containment rule as copyDirectory, applied before FileUtil2.moveTree.
     */
    private static Boolean moveDirectory(String dir, String src, String dest) {
        if (!isWithin(dir, new File(dir + "/" + src)) || !isWithin(dir, new File(dir + "/" + dest))) {
            return false;
        }
        return FileUtil2.moveTree(dir + "/" + src, dir + "/" + dest);
    }

    /**
     * Called from DownloadTaskCallback and the 'unzip' method. Extracts zipDir/name.zip into
     * unzipDir/name, creating that folder first. A value from CryptoHelper.decryptIfKeyed is
     * passed as the third argument of ZipUtils2.unzip.
     */
    final boolean unzipTo(String name) {
        String zipDir = PathConfig.getInstance().getZipDir();
        File zipFile = new File(zipDir, name + ".zip");
        String unzipDir = PathConfig.getInstance().getUnzipDir() + File.separator + name;
        if (!isWithin(zipDir, zipFile)
                || !isWithin(PathConfig.getInstance().getUnzipDir(), new File(unzipDir))) {
            return false;
        }
        FileUtil2.mkdirs(unzipDir);
        boolean result = ZipUtils2.unzip(zipFile, unzipDir,
                CryptoHelper.decryptIfKeyed("ZIP_KEY_ID_PLACEHOLDER", "ZIP_KEY_PLACEHOLDER"));
        Logger.t("JsFileApi")
                .d("unzip: " + result);
        // A '.nomedia' file is added even when unzip failed. A failure to create it is only logged
        // and does not change the returned result.
        File nomedia = new File(unzipDir, ".nomedia");
        try {
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (IOException e) {
            Logger.t("JsFileApi")
                    .d(e.getMessage());
        }
        return result;
    }

    private static Boolean confirmUnzipDone() {
        return true;
    }

    /**
     * Same containment rule as copyDirectory, applied before FileUtil2.moveFile.
     */
    private static Boolean moveFileTo(String dir, String src, String dest) {
        if (!isWithin(dir, new File(dir + "/" + src)) || !isWithin(dir, new File(dir + "/" + dest))) {
            return false;
        }
        return FileUtil2.moveFile(dir + "/" + src, dir + "/" + dest);
    }

    private static Boolean confirmSaved() {
        return true;
    }

    public void listFiles(final String dirName, final String keyword, final String scriptFunc) {
        // Uses a 24-hour pattern for FILETIME and creates a new formatter on each call.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        jsApi.mAPIResult(scriptFunc, () -> listFilesInfo(dirName, keyword, format), true);
    }

    public void moveDir(String src, String dest, String function) {
        String rootDir = PathConfig.getInstance().getRootDir();
        jsApi.mAPIResult(function, () -> moveDirectory(rootDir, src, dest));
    }

    public void moveFile(String src, String dest, String function) {
        String rootDir = PathConfig.getInstance().getRootDir();
        jsApi.mAPIResult(function, () -> moveFileTo(rootDir, src, dest));
    }

    public void renameFile(String oldName, String newName, String callback) {
        final String rootDir = PathConfig.getInstance().getRootDir();
        jsApi.mAPIResult(callback, () -> renameInDir(rootDir, oldName, newName));
    }

    public void initMitavanStorage(String function) {
        jsApi.mAPIResult(function, () -> setupStorage());
    }

    /**
     * Stores the value at once on the calling thread. A reply, always true, is sent only when a
     * callback name is given.
     */
    public void saveString(String key, Object value, String function) {
        PrefsUtils.put(ActivityTracker.appContext, "MITAVAN_H5", key, value);
        if (function != null) {
            jsApi.mAPIResult(function, () -> confirmSaved());
        }
    }

    public void deleteFile(final String path, final String scriptFunc) {
        final String rootDir = PathConfig.getInstance().getRootDir();
        // new File(rootDir, path) inserts a separator. isWithin runs inside the lambda before
        // deleting, and an outside path gives false.
        final File file = new File(rootDir, path);

        jsApi.mAPIResult(scriptFunc, () -> isWithin(rootDir, file) ? deleteEntry(file) : Boolean.FALSE);
    }

    public void copyDir(String src, String dest, String function) {
        String rootDir = PathConfig.getInstance().getRootDir();
        jsApi.mAPIResult(function, () -> copyDirectory(rootDir, src, dest));
    }

    /**
     * Names and URLs are split on commas and paired by index; the ArrayIndexOutOfBoundsException
     * from a shorter URL list is caught below and ends the loop. Without a record, the file is
     * downloaded and counted by onFileDownloaded. A record whose path exists counts as done at
     * once. A record whose path is missing triggers a download counted by onFileFailed. The batch
     * size is the URL count, replies go to uploadRename, and callback becomes the folder segment
     * in downloadToFile.
     */
    public void downloadFile(String fileNames, String fileUrls, String callback, String uploadRename) {
        try {
            final String[] fileNameSet = fileNames.split(",");
            final String[] fileUrlList = fileUrls.split(",");
            for (int i = 0; i < fileNameSet.length; i++) {
                int dotIndex = fileNameSet[i].lastIndexOf(".");
                File tempFile = new File(attachmentDir
                        + (dotIndex != -1 ? fileNameSet[i].substring(0, dotIndex) : fileNameSet[i]) + ".temp");
                if (!FileUtil2.exists(tempFile)) {
                    downloadAsync(fileNameSet[i], fileUrlList[i], callback,
                            flag -> onFileDownloaded(fileUrlList, uploadRename, flag));
                    continue;
                }
                String pathTag = FileUtil2.readContent(tempFile);
                String[] pathTags = pathTag.split(":");
                // The recorded file is still on disk, so it counts as finished without a download.
                if (FileUtil2.pathExists(pathTags[0])) {
                    onFileDownloaded(fileUrlList, uploadRename, true);
                    continue;
                }
                downloadAsync(fileNameSet[i], fileUrlList[i], callback,
                        flag -> onFileFailed(fileUrlList, uploadRename, flag));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void writeTxt(final String path, final String content, final boolean isEncrypt, final String scriptFunc) {
        final String rootDir = PathConfig.getInstance().getRootDir();
        final File file = new File(rootDir, path);

        jsApi.mAPIResult(scriptFunc,
                () -> isWithin(rootDir, file) ? writeText(file, content, isEncrypt) : Boolean.FALSE);
    }

    public List<File> getPendingFiles() {
        // Returns the list from the last loadAttachments call itself.
        return pendingFiles;
    }

    public void clearTempRecords(String function) {
        // Replies whether each file collected by the last record scan passes FileUtil2.checkFile.
        jsApi.mAPIResult(function, () -> allFilesExist());
    }

    public void getFileNameByUri(String uri, String function) {
        jsApi.mAPIResult(function, () -> queryFileName(uri));
    }

    public void copyFile(String src, String dest, String function) {
        String rootDir = PathConfig.getInstance().getRootDir();
        jsApi.mAPIResult(function, () -> copyFileTo(rootDir, src, dest));
    }

    @Override
    public String getApiName() {
        return "JsFileApi";
    }

    /**
     * Starts one download per name/URL pair, and each finished download replies true to
     * uploadRename through reportSuccess, so the script gets one reply per file.
     */
    public void downloadSignImg(String fileNames, String fileUrls, String callback, String uploadRename) {
        final String[] fileNameSet = fileNames.split(",");
        final String[] fileUrlList = fileUrls.split(",");
        for (int i = 0; i < fileNameSet.length; i++) {
            downloadAsync(fileNameSet[i], fileUrlList[i], callback, flag -> reportSuccess(uploadRename, flag));
        }
    }

    @Override
    public final void handle(BaseH5Bean bean) {
        String funName = bean.getMethod();
        String uploadRename = bean.getCallback();
        String[] p = bean.getParam();

        switch (funName) {
            case "listFilesInDirWithFilter":
                listFiles(p[0], p[1], uploadRename);
                break;
            case "rename":
                renameFile(p[0], p[1], uploadRename);
                break;
            case "saveString":
                saveString(p[0], p[1], uploadRename);
                break;
            case "clear":
                initMitavanStorage(uploadRename);
                break;
            case "delete":
                deleteFile(p[0], uploadRename);
                break;
            case "isExit":
                checkExists(p[0], uploadRename);
                break;
            case "copyDir":
                copyDir(p[0], p[1], uploadRename);
                break;
            case "moveDir":
                moveDir(p[0], p[1], uploadRename);
                break;
            case "copyFile":
                copyFile(p[0], p[1], uploadRename);
                break;
            case "moveFile":
                moveFile(p[0], p[1], uploadRename);
                break;
            case "readString":
                readString(p[0], uploadRename);
                break;
            case "downloadFile":
                downloadFile(p[0], p[1], p[2], uploadRename);
                break;
            case "writeTxt":
                // Any text other than 'true', ignoring case, parses as false.
                writeTxt(p[0], p[1], Boolean.parseBoolean(p[2]), uploadRename);
                break;
            case "readTxt":
                readTxt(p[0], uploadRename);
                break;
            case "remove":
                removeFile(p[0], uploadRename);
                break;
            case "isExitAttachmentTempRecord":
                // If the local file service is stopped, it is started and the scan is retried 2000
                // ms later on this thread's Looper. new Handler throws if Looper.myLooper returns
                // null, so this branch needs a Looper thread.
                if (!ServiceHelper.isLocalFileServiceRunning(ActivityTracker.currentActivity)) {
                    ServiceHelper.startLocalFileService();
                    new Handler(Looper.myLooper()).postDelayed(
                            () -> retryLoadAttachments(p, uploadRename),
                            2000L);
                } else {
                    loadAttachments(p[0], uploadRename);
                }
                break;
            case "downloadSignImg":
                downloadSignImg(p[0], p[1], p[2], uploadRename);
                break;
            case "deleteAttachmentTempRecord":
                clearTempRecords(uploadRename);
                break;
            case "getFileNameByUri":
                getFileNameByUri(p[0], uploadRename);
                break;
            case "saveSignImg":
                saveSignImg(p[0], p[1], p[2], uploadRename);
                break;
            case "downAndUnzip":
                downloadAndUnzip(p[0], p[1], uploadRename);
                break;
            case "unzip":
                jsApi.mAPIResult(uploadRename, () -> unzipEntry(p), true);
                break;
        }
    }

    public void checkExists(final String path, final String scriptFunc) {
        final String rootDir = PathConfig.getInstance().getRootDir();
        final File file = new File(rootDir, path);

        // Because && short-circuits, existence is checked only for paths inside rootDir; others
        // report false.
        jsApi.mAPIResult(scriptFunc, () -> isWithin(rootDir, file) && file.exists());
    }

    public void saveSignImg(final String imageBase64, final String fileName, final String dirName,
            final String scriptFunc) {
        final String rootDir = PathConfig.getInstance().getRootDir();
        // Joined with no separators, so dirName needs a leading and a trailing slash.
        final File file = new File(rootDir + dirName + fileName);
        if (!isWithin(rootDir, file)) {
            jsApi.mAPIResult(scriptFunc, () -> "");
            return;
        }
        BufferedOutputStream bos = null;
        boolean saved = false;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Keeps the text after the first comma, as in a data URL 'data:image/png;base64,AAAA',
            // which gives 'AAAA'. Input without a comma throws, is caught, and leads to an empty
            // reply.
            String imgBase64 = imageBase64.split(",")[1];
            byte[] data = Base64.decode(imgBase64, Base64.DEFAULT);// BASE64解码
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(data);
            bos.flush();
            saved = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // On success the stream is closed, then the '.temp' record is written, then the
            // absolute path is sent. Any failure replies with an empty string.
            IoUtils.closeQuietly(bos);
            if (saved) {
                saveTempRecord(file);
                jsApi.mAPIResult(scriptFunc, () -> absolutePath(file));
            } else {
                jsApi.mAPIResult(scriptFunc, () -> "");
            }
        }
    }

    public void loadAttachments(String fileNames, final String callBack) {

        // pendingFiles is replaced before the scan lambda is handed over, so it only ever holds
        // files from the latest request.
        pendingFiles = new ArrayList<>();

        String[] names = fileNames.split(",");
        // exists lines up with names by index and is filled by loadAttachmentRecords.
        boolean[] exists = new boolean[names.length];
        ArrayList fjList = new ArrayList();

        jsApi.mAPIResult(callBack, () -> loadAttachmentRecords(names, exists, fjList));
    }

    public void readString(String key, String function) {
        jsApi.mAPIResult(function, () -> loadPref(key));
    }

    public void readTxt(final String path, final String scriptFunc) {
        final String rootDir = PathConfig.getInstance().getRootDir();
        final File file = new File(rootDir, path);

        // Paths outside rootDir read as an empty string.
        jsApi.mAPIResult(scriptFunc, () -> isWithin(rootDir, file) ? readText(file) : "");
    }

    public void removeFile(String key, String function) {
        // Removes the key from the shared preference file and replies true.
        jsApi.mAPIResult(function, () -> removePref(key));
    }
}
