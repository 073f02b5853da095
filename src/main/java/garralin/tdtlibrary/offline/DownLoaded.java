/*
 * Scans the map folder for finished offline packages, reading the version, kind and English city
 * name from each file name and the display name from the city list file. searchMap and getMapInfo
 * look only in the list that the last searchMapFiles built; deleteMapInfo drops an entry and its
 * file.
 */
package garralin.tdtlibrary.offline;

import garralin.tdtlibrary.offline.AllCitys.CityItem;
import garralin.tdtlibrary.offline.AllCitys.OfflineCitys;
import garralin.tdtlibrary.offline.AllCitys.ProvinceItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The offline map packages downloaded to the map folder. A finished package is a file named
 * "version_nameEng.ext" (image) or "version_nameEng_w.ext" (vector); unfinished downloads end in
 * ".tmp" and their progress files in ".dinf".
 */
public class DownLoaded {

    public static class MapInfo {
        public String mCityName;
        public int mMapType;
        public String mMapVersion;
        public String mFileName;
        public long mFileSize;
    }

    public static class OfflineMap {
        private String mMapPath = "";
        private final ArrayList<MapInfo> mMapList = new ArrayList<>();

        public void setMapPath(String strPath) {
            mMapPath = strPath;
        }

        public String getMapPath() {
            return mMapPath;
        }

        public ArrayList<MapInfo> getMapList() {
            return mMapList;
        }

        /** Lists the finished packages in the map folder; returns how many there are. */
        public int searchMapFiles() {
            mMapList.clear();
            // listFiles gives null for a missing or unreadable folder; the list then stays empty.
            File[] files = new File(mMapPath).listFiles();
            if (files == null) {
                return 0;
            }
            ArrayList<ProvinceItem> provinces = new OfflineCitys().loadXMLFile(TOfflineMapManager.OFFLINE_PATH);
            for (File file : files) {
                String name = file.getName();
                int underscore = name.indexOf('_');
                // Skips directories, names that start with or lack an underscore, and partial,
                // progress or XML files.
                if (!file.isFile() || underscore <= 0 || name.endsWith(".tmp") || name.endsWith(".dinf") || name.endsWith(".xml")) {
                    continue;
                }
                MapInfo info = new MapInfo();
                info.mFileName = name;
                info.mFileSize = file.length();
                info.mMapVersion = name.substring(0, underscore);
                // Any "_w." in the name marks a vector package; everything else counts as image.
                info.mMapType = name.contains("_w.") ? MapType.VECTOR : MapType.IMAGE;
                // Drops an optional "_w" and the last extension: "20240101_lanzhou_w.map" gives
                // version "20240101", vector, "lanzhou".
                String eng = name.substring(underscore + 1).replaceAll("(_w)?\\.[^.]*$", "");
                for (ProvinceItem province : provinces) {
                    for (CityItem city : province.mCityList) {
                        // There is no break, so when cities share an English name the last one
                        // listed wins.
                        if (city.mNameEng.equals(eng)) {
                            info.mCityName = city.mCityName;
                        }
                    }
                }
                // Files that match no listed city are left out, so every entry has a city name for
                // searchMap.
                if (info.mCityName != null) {
                    mMapList.add(info);
                }
            }
            return mMapList.size();
        }

        public MapInfo getMapInfo(String strCityName, int mapType) {
            return searchMap(strCityName, mapType);
        }

        public MapInfo searchMap(String strCityName, int mapType) {
            for (MapInfo info : mMapList) {
                if (info.mCityName.equals(strCityName) && info.mMapType == mapType) {
                    return info;
                }
            }
            return null;
        }

        /** Deletes the package's file and forgets it. */
        public boolean deleteMapInfo(MapInfo info) {
            if (info == null) {
                return false;
            }
            mMapList.remove(info);
            // The entry is dropped even if the file cannot be deleted; the result reports only the
            // file deletion.
            return new File(mMapPath, info.mFileName).delete();
        }
    }
}
