/*
 * Manages a set of offline map downloads: each entry in mMapList describes one map and its status,
 * and each running transfer is an OfflineMapDownload in mThreadList, matched to its entry by URL.
 * Progress is read by polling: a background thread posts a message every 300 ms, and
 * handleMessage, running on the Looper of the thread that built this object, reads each transfer's
 * state and updates entries, files and the listener. A .dinf record under mDinfPath stores an
 * entry's metadata so that searchMapFiles can rebuild the list later, and data goes into a
 * temporary file under mMapPath that is renamed when the transfer completes. Set both paths with
 * their setters before starting or searching downloads, because they are joined to file names by
 * plain concatenation.
 */
package garralin.tdtlibrary.offline.Downloading;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import garralin.tdtlibrary.offline.AllCitys.MapItem;
import garralin.tdtlibrary.offline.OfflineMapMan;
import garralin.tdtlibrary.util.Constant;
import garralin.tdtlibrary.util.NetworkUtil;
import garralin.tdtlibrary.util.UtilsFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflineMapDownloadMan implements Handler.Callback {

    /**
     * Upper limit on entries in STATUS_LOADING, as counted by getDownloadingCount, not on the size
     * of mThreadList.
     */
    public static int MAX_DOWNLOAD_SIZE = 5;
    /**
     * Extra margin, 64*1024 = 65,536 in the units that UtilsFolder.getExtStorageFreeSize returns,
     * that must remain free beyond the bytes still to be downloaded.
     */
    public static int MIN_FEE_STORAGESIZE = 64*1024;

    public interface MapDownloadListener {
        //下载启动错误码各种情况 该接口的第三个参数  0:下载正常 -1:任务不存在或启动失败 -9:下载线程数超过最大限制 -10:存储空间不足 -11:网络异常
        void onDownLoadStart(final String cityName, final int nMapType, final int nError);

        //下载停止错误码各种情况 该接口的第三个参数  0:暂停下载成功 -1:任务不存在
        void onDownLoadStop(final String cityName, final int nMapType, final int nError);

        /**
         * Progress and error callback, fired from handleMessage; nData is 0 for new bytes received
         * and a negative code mapped from the transfer state.
         */
        void onDownLoadData(final String cityName, final int nMapType, int nData);

        /**
         * Sent with nError 0 after the temporary file has been renamed and the entry removed from
         * the list.
         */
        void onDownLoadOver(final String cityName, final int nMapType, final int nError);

    }

    /**
     * Put in arg1 of each polling message; handleMessage ignores any message without it.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    /**
     * Running transfers, at most one per URL as found by getThread; entries are removed when a
     * transfer is stopped, paused or finished.
     */
    private List<OfflineMapDownload> mThreadList = null;
    /**
     * Download entries, both known and active; synchronized lists lock each call, but a for-each
     * loop over them is not locked as a whole.
     */
    private List<MapDownloadItem> mMapList = null;
    private String mMapPath;
    private String mDinfPath;
    private Context mContext;
    private MapDownloadListener mListener = null;
    private Handler mHandler;
    private Thread mThreadProgress = null;
    /**
     * Holds the map version of the last MapItem passed to startDownLoad, with "_" appended, and is
     * used to build that call's temporary file name.
     */
    private String mMapVersion;
    private OfflineMapMan offlineMapMan;

    /**
     * When false, entries in STATUS_WAIT are never started automatically.
     */
    private boolean mEnableWaitStatus = false;

    public OfflineMapDownloadMan() {
        mThreadList = Collections.synchronizedList(new ArrayList<OfflineMapDownload>());
        mMapList = Collections.synchronizedList(new ArrayList<MapDownloadItem>());
        mThreadProgress = new Thread(new ProgressUpdateThread());
        mThreadProgress.start();
        // Handler(Callback) binds to the Looper of the calling thread, so handleMessage runs
        // there; the polling thread sleeps 300 ms before it first uses mHandler.
        mHandler = new Handler(this);
    }


    /**
     * Called once per polling tick; starts at most one waiting entry per tick, so five waiting
     * entries need five ticks (about 1.5 s) to start, as slots allow.
     */
    private boolean downLoadWaitItem() {
        if (!mEnableWaitStatus) {
            return false;
        }

        if (!NetworkUtil.isNetworkConnected(Constant.CONTEXT)) {
            return false;
        }

        int downCount = getDownloadingCount();
		//超过最大下载数量。
        if (downCount >= MAX_DOWNLOAD_SIZE) {
            return false;
        }

        // Takes the first STATUS_WAIT entry in list order; startDownLoad may still refuse it and
        // set it to STATUS_PAUSE.
        for (MapDownloadItem item : mMapList) {
            if (item.getStatus() == MapDownloadItem.DownLoadStatus.STATUS_WAIT) {
                startDownLoad(item);
                return true;
            }
        }

        return false;
    }

    /**
     * Exact URL match; returns the first entry with that URL.
     */
    private MapDownloadItem getMapItem(final String path) {
        if (path == null) {
            return null;
        }

        for (MapDownloadItem item : mMapList) {
            if (item.mMapUrl.equals(path)) {
                return item;
            }
        }

        return null;
    }

    private OfflineMapDownload getThread(final String mapPath) {
        if (mapPath == null) {
            return null;
        }

        for (OfflineMapDownload thread : mThreadList) {
            if (thread.mUrl != null && thread.mUrl.equals(mapPath)) {
                return thread;
            }
        }

        return null;
    }

    /**
     * Like getThread but with no null checks, so a null mUrl on a transfer or a null item would
     * throw.
     */
    private OfflineMapDownload isDownLoadingInThread(MapDownloadItem item) {
        if (mThreadList == null) {
            return null;
        }

        for (OfflineMapDownload download : mThreadList) {
            if (download.mUrl.equals(item.mMapUrl)) {
                return download;
            }
        }

        return null;
    }

    /**
     * Runs after the transfer has been taken off mThreadList: drops the .dinf record so that
     * searchMapFiles no longer lists the map, then renames version_temp to version_fileName under
     * mMapPath. The boolean results of delete and renameTo are not checked, and the method always
     * returns true.
     */
    private boolean onDownLoadOver(MapDownloadItem item) {

        String dinfFile = mDinfPath + item.mMapVersion + "_" +item.getDinfFile();
        File file = new File(dinfFile);
        file.delete();

        String tempFile = mMapPath  + item.mMapVersion + "_" +  item.getTempFile();
        File tempFileFile = new File(tempFile);
        String newFile = mMapPath  + item.mMapVersion + "_" +item.getFileName();
        File newFileFile = new File(newFile);
        tempFileFile.renameTo(newFileFile);

        item.setStatus(MapDownloadItem.DownLoadStatus.STATUS_DONE);
        // The entry leaves mMapList before the listener is called, so the callback will not find
        // it through searchMap.
        mMapList.remove(item);
        if(mListener != null){
            mListener.onDownLoadOver(item.mCityName, item.mMapType, 0);
        }
        return true;
    }

    /**
     * Also interrupts and drops the polling thread; after this, handleMessage returns early until
     * startDownLoad creates a new poller.
     */
    public int StopAllDownThread() {
        int ret = this.stopAll();
        if(mThreadProgress != null) {
            mThreadProgress.interrupt();
            mThreadProgress = null;
        }
        return ret;
    }

    /**
     * Stops and drops any transfer, then deletes the partial data and the .dinf record; the
     * listener is not notified and the result is always true.
     */
    public boolean deleteMap(MapDownloadItem item) {

        OfflineMapDownload thread = getThread(item.mMapUrl);
        if(thread != null) {
            thread.StopDownload();
            mThreadList.remove(thread);
        }

        String tempFile = mMapPath  + item.mMapVersion + "_" + item.getTempFile();
        File tempFileFile = new File(tempFile);
        tempFileFile.delete();

        String dinfFile = mDinfPath + item.mMapVersion + "_" + item.getDinfFile();
        File dinfFileFile = new File(dinfFile);
        dinfFileFile.delete();

        mMapList.remove(item);
        return true;
    }

    /**
     * Counts entries by status, not running transfers, so an entry marked loading counts even if
     * its transfer has ended.
     */
    public int getDownloadingCount() {
        if(mMapList == null)
        {
            return  0;
        }
        int count = 0;
        for (int i = 0; i < mMapList.size(); i++) {
            if (mMapList.get(i).getStatus() == MapDownloadItem.DownLoadStatus.STATUS_LOADING) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns the live synchronized list; callers iterating over it should synchronize on the
     * list.
     */
    public List<MapDownloadItem> getMapList() {
        return mMapList;
    }

    /**
     * Always returns true, which marks every message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // A null poller means StopAllDownThread ran; late messages already in the queue are
        // ignored.
        if(mThreadProgress == null) {
            return true;
        }

        if(mMapList ==null || mThreadList == null)
        {
            return true;
        }

        if (msg.arg1 == MSG_UPDATE_PROGRESS) {
            final int nCount = mThreadList.size();
            // Walks backwards because case 1 removes index i, and stop or pause calls remove
            // transfers by object; the bound check skips indexes left beyond the end after such
            // removals, including stopAll removing several transfers.
            for (int i = nCount - 1; i >= 0; i--) {
                if (i >= mThreadList.size()) {
                    continue;
                }
                OfflineMapDownload thread = mThreadList.get(i);
                MapDownloadItem item = getMapItem(thread.mUrl);

                if (item == null) {
                    continue;
                }

                // state codes reported by OfflineMapDownload.GetState()
                int nState = thread.GetState();
                // State to callback code: -4 gives -10 and stops every entry, -3 gives -6 and
                // pauses, -2 gives -3 and stops, -1 gives -4 and stops, 0 stops with no data
                // callback, 1 finishes, 2 reports progress.
                switch (nState) {
                    case -4:
                        if (mListener != null) {
                            mListener.onDownLoadData(item.mCityName, item.mMapType, -10);
                        }
                        stopAll();
                        break;

                    case -3:
                        if (mListener != null) {
                            mListener.onDownLoadData(item.mCityName, item.mMapType, -6);
                        }
                        pauseDownLoad(item);
                        break;

                    case -2:
                        if (mListener != null) {
                            mListener.onDownLoadData(item.mCityName, item.mMapType, -3);
                        }
                        stopDownLoad(item);
                        break;

                    case -1:
                        if (mListener != null) {
                            mListener.onDownLoadData(item.mCityName, item.mMapType, -4);
                        }
                        stopDownLoad(item);
                        break;

                    case 0:
                        stopDownLoad(item);
                        break;

                    // The received size is saved before the transfer is stopped and removed, and
                    // onDownLoadOver renames the file afterwards.
                    case 1:
                        item.mDownedSize = thread.getReceivedSize();
                        thread.StopDownload();
                        mThreadList.remove(i);
                        onDownLoadOver(item);
                        break;

                    // The listener hears of progress only when the byte count has changed since
                    // the last tick, so a stalled transfer causes no calls.
                    case 2:
                        long total = thread.getReceivedSize();
                        if (item.mDownedSize != total) {
                            item.mDownedSize = total;
                            if (mListener != null) {
                                mListener.onDownLoadData(item.mCityName, item.mMapType, 0);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

            // Runs after every state has been handled, so slots freed in this tick can go to a
            // waiting entry.
            downLoadWaitItem();
        }

        return true;
    }

    /**
     * Returns -1 when no transfer is running for the URL; an entry already paused gives 0. In both
     * cases onDownLoadStop is still sent, and the .dinf record is saved only when a transfer was
     * stopped.
     */
    public int pauseDownLoad(MapDownloadItem item) {
        int nError = 0;
        if (item.getStatus() != MapDownloadItem.DownLoadStatus.STATUS_PAUSE) {
            item.setStatus(MapDownloadItem.DownLoadStatus.STATUS_PAUSE);
            OfflineMapDownload thread = getThread(item.mMapUrl);
            if (thread != null) {
                thread.StopDownload();
                mThreadList.remove(thread);
                item.saveFile(mDinfPath + item.mMapVersion + "_" + item.getDinfFile());
            }
            else
            {
                nError = -1;
            }
        }

        item.setStatus(MapDownloadItem.DownLoadStatus.STATUS_PAUSE);
        if (mListener != null) {
            mListener.onDownLoadStop(item.mCityName, item.mMapType, nError);
        }

        return nError;
    }

    /**
     * Substring match on city name plus an exact map type; returns the first hit. A null name
     * throws NullPointerException from String.contains.
     */
    public MapDownloadItem searchMap(String strName, int nMapType) {
        if (mMapList == null) {
            return null;
        }

        for (MapDownloadItem item : mMapList) {
            if (item.mCityName.contains(strName) && item.mMapType == nMapType) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns every entry whose city name contains strName; the list is empty when nothing
     * matches.
     */
    public ArrayList<MapDownloadItem> searchMap(String strName) {
        if (mMapList == null) {
            return null;
        }

        ArrayList<MapDownloadItem> list = new ArrayList<>();
        for (MapDownloadItem item : mMapList) {
            if (item.mCityName.contains(strName)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Returns 0 without touching the list when mDinfPath is unset; otherwise the list is rebuilt
     * from scratch.
     */
    public int searchMapFiles() {
        if (mDinfPath == null) {
            return 0;
        }

        // Cleared before scanning, so an exception midway leaves only the entries read so far, and
        // that count is returned.
        mMapList.clear();

        try {
            List<String> descFileNames = UtilsFolder.getListFile(mDinfPath, String.CASE_INSENSITIVE_ORDER);
            if (descFileNames != null) {
                for (String fileName : descFileNames) {
                    if (!fileName.endsWith(".dinf")) {
                        continue;
                    }

                    MapDownloadItem item = new MapDownloadItem();
                    // Files that fail to parse are skipped; the temporary file name is derived
                    // from the .dinf file name.
                    if (item.parserNewFile(new File(mDinfPath + fileName))) {
                        String strTemp = item.getTempFile(fileName);
                        System.out.println("-mMapPath + strTemp-->" + mMapPath + strTemp);
                        File file = new File(mMapPath + strTemp);
                        if (file.exists() == false) {
                            item.mDownedSize = 0;
                        } else {
                            item.mDownedSize = file.length();
                        }
                        // A transfer still running for this URL overrides the on-disk size and
                        // marks the entry loading.
                        OfflineMapDownload thread = isDownLoadingInThread(item);
                        if (thread != null) {
                            item.setStatus(MapDownloadItem.DownLoadStatus.STATUS_LOADING);
                            item.mDownedSize = thread.getReceivedSize();
                        }

                        System.out.println("--正在下载的item--->" + item);
                        mMapList.add(item);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Errors are logged and the method still returns the current list size.
            Log.e("tianditu", "offline downloading searchMapFiles failed");
            e.printStackTrace();
        }


        return mMapList.size();
    }

    public void setDinfPath(String path) {
        mDinfPath = path;
    }

    public void setEnableWaitStatus(boolean enable) {
        mEnableWaitStatus = enable;
    }

    public void setListener(MapDownloadListener listener) {
        mListener = listener;
    }

    public void setMapPath(String path) {
        mMapPath = path;
    }

    /**
     * Starts or resumes a known entry and returns 0 or the codes listed on onDownLoadStart. An
     * entry already marked loading skips every check and returns 0, and the listener is always
     * told.
     */
    public int startDownLoad(MapDownloadItem item) {
        if (item == null) {
            return -1;
        }

        int nError = 0;
        if(mThreadProgress == null) {
            mThreadProgress = new Thread(new ProgressUpdateThread());
            mThreadProgress.start();
        }

        MapDownloadItem.DownLoadStatus status = MapDownloadItem.DownLoadStatus.STATUS_PAUSE;
        if (item.getStatus() != MapDownloadItem.DownLoadStatus.STATUS_LOADING) {
            int downCount = getDownloadingCount();
            // Checks run in order: slot limit (-9), then free space against the remaining bytes
            // plus the margin (-10), then network (-11). For example, with a file of 10,000,000
            // and 4,000,000 downloaded, free space must exceed 6,065,536.
            if (downCount >= MAX_DOWNLOAD_SIZE) {
                nError = -9;
            } else if( (UtilsFolder.getExtStorageFreeSize()) <= ((item.mFileSize - item.mDownedSize) + MIN_FEE_STORAGESIZE) ){
                nError = -10;
            }
            else if (NetworkUtil.isNetworkConnected(Constant.CONTEXT)) {
                nError = -1;
                String tempFile = mMapPath  + item.mMapVersion + "_" +  item.getTempFile();
                OfflineMapDownload thread = new OfflineMapDownload(tempFile, item.mMapUrl);
                // Set to -1 before the attempt, so a transfer that fails to start returns -1 and
                // leaves the entry paused.
                if (thread.StartDownload(1)) {
                    mThreadList.add(thread);
                    status = MapDownloadItem.DownLoadStatus.STATUS_LOADING;
                    nError = 0;
                }
            } else {
                nError = -11;
            }
        }

        item.setStatus(status);
        if (mListener != null) {
            mListener.onDownLoadStart(item.mCityName, item.mMapType, nError);
        }

        return nError;
    }


    /**
     * Adds a new map, or delegates to the entry with the same URL if one exists.
     */
    public int startDownLoad(String strCityname, MapItem item) {
        if (item == null) {
            return -1;
        }
        mMapVersion = item.mMapVersion + "_";

        int nError = -1;
        if(mThreadProgress == null) {
            mThreadProgress = new Thread(new ProgressUpdateThread());
            mThreadProgress.start();
        }

        //如果空间不够
        if( (UtilsFolder.getExtStorageFreeSize()) <= (item.mFileSize + MIN_FEE_STORAGESIZE)){
            // Checked against the full file size before any existing entry is looked up; this
            // early return skips the listener.
            return -10;
        }

        // A partly downloaded map goes through the resume path, which checks space again against
        // only the bytes still to be downloaded.
        MapDownloadItem mapDownloadItem = getMapItem(item.mMapUrl);
        if(mapDownloadItem != null) {
            return startDownLoad(mapDownloadItem);
        }

        MapDownloadItem newItem = new MapDownloadItem(strCityname, item);
        // The entry is added only after its .dinf record is saved; if saving fails, nError stays
        // -1 and the listener receives -1.
        if (newItem.saveFile(mDinfPath + newItem.mMapVersion + "_" + newItem.getDinfFile())) {
            MapDownloadItem.DownLoadStatus status = MapDownloadItem.DownLoadStatus.STATUS_PAUSE;
            mMapList.add(newItem);
            int downCount = getDownloadingCount();
            // Unlike the resume path, a full set of slots here leaves the entry in STATUS_WAIT,
            // where downLoadWaitItem can start it later.
            if (downCount >= MAX_DOWNLOAD_SIZE) {
                nError = -9;
                status = MapDownloadItem.DownLoadStatus.STATUS_WAIT;
            } else if( (UtilsFolder.getExtStorageFreeSize()) <= (item.mFileSize + MIN_FEE_STORAGESIZE)){
                nError = -10;
            }
            else if (NetworkUtil.isNetworkConnected(Constant.CONTEXT)) {
                String tempFile = mMapPath  + mMapVersion + newItem.getTempFile();
                System.out.println("===OfflineMapDownloadMan=323行=tempFile=>" + tempFile);
                OfflineMapDownload thread = new OfflineMapDownload(tempFile, item.mMapUrl);
                if (thread.StartDownload(0)) {
                    mThreadList.add(thread);
                    status = MapDownloadItem.DownLoadStatus.STATUS_LOADING;
                    nError = 0;
                }
            } else {
                nError = -11;
            }

            // Every result except a started transfer leaves the new entry in the list as paused or
            // waiting.
            newItem.setStatus(status);
        }

        if (mListener != null) {
            mListener.onDownLoadStart(strCityname, item.mMapType, nError);
        }

        return nError;
    }



    /**
     * Returns how many entries reported 0, which includes entries that were already paused.
     */
    public int stopAll() {
        int nCount = 0;
        if (mMapList == null || mMapList.size() == 0) {
            return nCount;
        }
        for (MapDownloadItem item : mMapList) {
            if (stopDownLoad(item) == 0) {
                nCount++;
            }
        }
        return nCount;
    }

    /**
     * Same steps as pauseDownLoad, including the -1 and 0 results and the listener call.
     */
    public int stopDownLoad(MapDownloadItem item) {
        int nError = 0;
        if (item.getStatus() != MapDownloadItem.DownLoadStatus.STATUS_PAUSE) {
            item.setStatus(MapDownloadItem.DownLoadStatus.STATUS_PAUSE);
            OfflineMapDownload thread = getThread(item.mMapUrl);
            if(thread != null) {
                thread.StopDownload();
                mThreadList.remove(thread);
                item.saveFile(mDinfPath + item.mMapVersion + "_" + item.getDinfFile());
            }
            else
            {
                nError = -1;
            }
        }

        if (mListener != null) {
            mListener.onDownLoadStop(item.mCityName, item.mMapType, nError);
        }

        return nError;
    }

    /**
     * Run through new Thread(...), so only its run method is used; an interrupt ends the loop.
     */
    public class ProgressUpdateThread extends Thread {
        @Override
        public void run() {
            while (true) {
                try {
                    // The interval between progress checks in handleMessage; an interrupt during
                    // the sleep, or one set before it, ends the thread.
                    Thread.sleep(300);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                // Sends to the handler built in the constructor, so handleMessage runs on that
                // handler's Looper and not on this thread.
                Message msg = mHandler.obtainMessage();
                msg.arg1 = MSG_UPDATE_PROGRESS;
                mHandler.sendMessage(msg);
            }
        }
    }

}
