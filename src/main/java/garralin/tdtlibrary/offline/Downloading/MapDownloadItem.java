/*
 * Stores what one offline map download needs: its city, map type, version, source URL, total size,
 * bytes already downloaded and a status. saveFile writes these to a text file whose first line is
 * a fixed header, followed by "key=value" lines, and parserFile(String) reads such a file back.
 * parserFile(String) sets the item to STATUS_PAUSE so it can be resumed. parserNewFile instead
 * builds an item from a map file already on disk: it takes the progress and map type from the file
 * and then looks the city up in the offline city list loaded from XML. The .dinf and .tmp names
 * are derived from the last segment of the URL.
 */
package garralin.tdtlibrary.offline.Downloading;

import android.util.Log;

import garralin.tdtlibrary.offline.AllCitys.CityItem;
import garralin.tdtlibrary.offline.AllCitys.MapItem;
import garralin.tdtlibrary.offline.AllCitys.OfflineCitys;
import garralin.tdtlibrary.offline.AllCitys.ProvinceItem;
import garralin.tdtlibrary.offline.MapType;
import garralin.tdtlibrary.offline.TOfflineMapManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;

public class MapDownloadItem {
    /**
     * Must be the first line of the info file; parserFile rejects a file whose first line, once
     * trimmed, differs from it.
     */
    private static final String INFO_FILE_HEAD = "TIANDITU_MAPDOWNLOAD_INFO";
    protected static final String DINF_FILE_SUFFIX = ".dinf";
    private static final String TEMP_FILE_SUFFIX = ".tmp";

    /**
     * 下载中，暂停，等待，已下载完
     */
    public enum DownLoadStatus {
        /**
         * Initial state of every new item; parserFile(String) and parserNewFile move an item to
         * STATUS_PAUSE once it is loaded.
         */
        STATUS_NONE,
        /**
         * 下载中
         */
        STATUS_LOADING,
        /**
         * 暂停
         */
        STATUS_PAUSE,
        /**
         * 等待
         */
        STATUS_WAIT,
        /**
         * 已下载完
         */
        STATUS_DONE;

    }

    /**
     * 城市名字
     */
    public String mCityName = null;
    /**
     * 文件大小
     */
    public long mFileSize = 0;
    /**
     * 地图类型
     */
    public int mMapType = 0;
    /**
     * 地图版本信息
     */
    public String mMapVersion = null;
    /**
     * 下载的地址
     */
    public String mMapUrl = null;
    /**
     * 已下载文件的大小
     */
    public long mDownedSize = 0;
    /**
     * 状态
     */
    private DownLoadStatus mStatus = DownLoadStatus.STATUS_NONE;

    /**
     * Fields keep their defaults until parserFile(String) or parserNewFile fills them.
     */
    public MapDownloadItem() {
    }

    /**
     * Copies the catalogue entry for one map type; progress starts at zero and the status at
     * STATUS_NONE.
     */
    public MapDownloadItem(String cityName, MapItem data) {
        //city name
        mCityName = cityName;
        //file size
        mFileSize = data.mFileSize;
        //map type
        mMapType = data.mMapType;
        //map version
        mMapVersion = data.mMapVersion;
        //url
        mMapUrl = data.mMapUrl;
        //downedsize
        mDownedSize = 0;
        //status
        mStatus = DownLoadStatus.STATUS_NONE;
    }

    /**
     * 解析配置文件
     */
    private boolean parserFile(BufferedReader in) throws IOException {
        // Returns false for empty input or a wrong first line, otherwise true after the last line
        // is read, because right is never cleared; a non-numeric size or progress makes
        // Long.parseLong throw NumberFormatException.
        String line = null;
        boolean right = true;
        line = in.readLine();
        if (line == null) {
            return false;
        }
        if (!line.trim().equals(INFO_FILE_HEAD)) {
            return false;
        }
        line = in.readLine();
        while (null != line) {
            line = line.trim();
            if (line.startsWith("name=")) {
                // the file name line is not used when reading
            } else if (line.startsWith("totalsize=")) {
                // Each substring offset is the length of its prefix, e.g. "totalsize=2048" has a
                // 10-character prefix, so substring(10) gives "2048".
                mFileSize = Long.parseLong(line.substring(10));
            } else if (line.startsWith("progress=")) {
                mDownedSize = Long.parseLong(line.substring(9));
            } else if (line.startsWith("type=")) {
                // The type is stored as text and turned back into its number here, the reverse of
                // getMapType() used by saveFile.
                mMapType = MapType.getMapType(line.substring(5));
            } else if (line.startsWith("url=")) {
                mMapUrl = line.substring(4);
            } else if (line.startsWith("cityname=")) {
                mCityName = line.substring(9);
            } else if (line.startsWith("dataversion=")) {
                mMapVersion = line.substring(12).trim();
            } else {
                // Unknown keys are only logged, so extra lines do not make the parse fail.
                Log.e("tianditu", "parserFile unknown line:" + line);
            }

            line = in.readLine();
            System.out.println("line=====>" + line);
        }
        return right;
    }

    /**
     * 配置文件
     */
    public String getDinfFile() {
        // Swaps the extension of the last URL segment, so a URL ending "/citya.zip" gives
        // "citya.dinf"; the result is a bare name with no directory, and it is null if the URL has
        // no '/' or that segment has no '.'.
        String fileName = getFileName();
        if (fileName == null) {
            return null;
        }
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return null;

        }
        String info = fileName.substring(0, index);
        String suffix = DINF_FILE_SUFFIX;
        info = info + suffix;
        return info;
    }

    /**
     * 文件名
     */
    public String getFileName() {
        // Requires mMapUrl to be non-null, since it is dereferenced directly; a URL ending in '/'
        // yields an empty name.
        int index = mMapUrl.lastIndexOf("/");
        if (index == -1) {
            return null;
        }
        String fileName = mMapUrl.substring(index + 1);
        return fileName;
    }

    /**
     * 地图类型
     */
    public String getMapType() {
        // Converts the numeric type to the text form that is written to the info file.
        return MapType.getMapType(mMapType);
    }

    public DownLoadStatus getStatus() {
        return mStatus;
    }

    public String getTempFile() {
        // Same derivation as getDinfFile but with the ".tmp" suffix.
        String fileName = getFileName();
        if (fileName == null) {
            return null;
        }
        int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return null;

        }
        String info = fileName.substring(0, index);
        String suffix = TEMP_FILE_SUFFIX;
        info = info + suffix;
        return info;
    }

    public String getTempFile(String name) {
        // Only the last dot is replaced, so "a.b.zip" becomes "a.b.tmp".
        if (name == null) {
            return null;
        }
        int index = name.lastIndexOf(".");
        if (index == -1) {
            return null;

        }
        String info = name.substring(0, index);
        String suffix = TEMP_FILE_SUFFIX;
        info = info + suffix;
        return info;
    }

    protected boolean parserFile(String fname) {
        BufferedReader in = null;
        boolean isError = false;
        try {
            //　读文件
            in = new BufferedReader(new FileReader(fname));
            //　解析文件
            isError = parserFile(in);
            in.close();

            if (isError) {
                isError = true;
                mStatus = DownLoadStatus.STATUS_PAUSE;

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (in != null) {
                try {
                    // Second close after the one in the try block; closing a BufferedReader that
                    // is already closed has no effect.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        boolean right = true;
        // Succeeds only if the header parsed and a url line was read; a file with a correct header
        // but no url line still returns false.
        if (!isError || mMapUrl == null) {
            right = false;
        }
        return right;
    }

    /**
     * 解析新的文件
     */
    public boolean parserNewFile(File file) throws IOException {
        /*普通地图，地貌图，影像图
         * */
        mDownedSize = file.length();
        // The file's current length was counted as download progress just above.
        int type;
        //判断地图类型
        if (file.getName().contains("_w.")) {
            type = 1;
        } else if (file.getName().contains(".")) {
            type = 2;
        } else {
            type = 3;
        }
        mMapType = type;
        //文件名字
        mCityName = file.getName();
        // The version is the text before the first underscore, e.g. "v2_citya_w.dat" gives "v2"; a
        // name without '_' makes indexOf return -1 and substring throw
        // StringIndexOutOfBoundsException.
        mMapVersion = file.getName().substring(0, file.getName().indexOf("_"));


        // 数据来源
        OfflineCitys offlineCitys = new OfflineCitys();
        // The city list is reloaded from the XML under OFFLINE_PATH on every call.
        Iterator<ProvinceItem> provinceIterator = offlineCitys.loadXMLFile(TOfflineMapManager.OFFLINE_PATH).iterator();
        while (provinceIterator.hasNext()) {
            ProvinceItem provinceItem = provinceIterator.next();
            for (CityItem cityItem : provinceItem.mCityList) {
                // mCityName still holds the file name here, so the first city whose English name
                // appears in it wins; that city's display name, URL and size for the same map type
                // then replace the file-derived values.
                if (mCityName.contains(cityItem.mNameEng)) {
                    mCityName = cityItem.mCityName;
                    MapItem mapItem = cityItem.getItem(mMapType);
                    mMapUrl = mapItem.mMapUrl;
                    mFileSize = mapItem.mFileSize;
                    mStatus = DownLoadStatus.STATUS_PAUSE;
                    return true;
                }
            }
        }
        // No city matched; the fields keep the values taken from the file itself.
        return false;
    }

    protected boolean saveFile(String fname) {
        FileWriter writer = null;
        try {
            File file = new File(fname);

            if (!file.exists()) {

                file.createNewFile();

            }
            // FileWriter without append truncates any earlier content, so each save rewrites the
            // whole file.
            writer = new FileWriter(fname);
            BufferedWriter out = new BufferedWriter(writer);

            // parserFile accepts the keys in any order, but the header must come first.
            out.write(INFO_FILE_HEAD);
            out.newLine();

            // parserFile ignores this line, and the name is derived from the url line instead.
            out.write("name" + "=" + getFileName());
            out.newLine();

            out.write("totalsize" + "=" + mFileSize);
            out.newLine();

            out.write("progress" + "=" + mDownedSize);
            out.newLine();

            // Written as the MapType text, which parserFile converts back to a number.
            out.write("type" + "=" + getMapType());
            out.newLine();

            out.write("url" + "=" + mMapUrl);
            out.newLine();

            out.write("cityname" + "=" + mCityName);
            out.newLine();

            out.write("dataversion" + "=" + mMapVersion);
            out.newLine();
            out.close();
            writer.close();


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;

    }

    /**
     * The only way to change the status after loading.
     */
    public void setStatus(DownLoadStatus status) {
        mStatus = status;
    }


    @Override
    public String toString() {
        return "MapDownloadItem{" +
                "mCityName='" + mCityName + '\'' +
                ", mFileSize=" + mFileSize +
                ", mMapType=" + mMapType +
                ", mMapVersion='" + mMapVersion + '\'' +
                ", mMapUrl='" + mMapUrl + '\'' +
                ", mDownedSize=" + mDownedSize +
                ", mStatus=" + mStatus +
                '}';
    }
}
