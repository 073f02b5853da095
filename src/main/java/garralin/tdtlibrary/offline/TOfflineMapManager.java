/*
 * Wraps the shared offline-map engine (OfflineMapMan.sharesInstance) and turns its province, city
 * and package records into TOfflineMapInfo snapshots with a state, sizes, folder and file name.
 * The constructor stores the application context in Constant.CONTEXT and registers this object as
 * the engine's download listener, so engine events reach the overrides at the end and go on to
 * whichever OnDownLoadResult is set. setMapPath should run before the list, search and download
 * methods, since it points the engine at the folder and city list and runs its searches of
 * downloaded and downloading packages. Each package's state is settled by looking in the
 * downloaded records first, then the downloading ones, then the city list.
 */
package garralin.tdtlibrary.offline;

import android.content.Context;

import garralin.tdtlibrary.offline.AllCitys.CityItem;
import garralin.tdtlibrary.offline.AllCitys.MapItem;
import garralin.tdtlibrary.offline.AllCitys.ProvinceItem;
import garralin.tdtlibrary.offline.DownLoaded.MapInfo;
import garralin.tdtlibrary.offline.Downloading.MapDownloadItem;
import garralin.tdtlibrary.util.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's access to offline maps: the city list (by province), the packages downloaded, those
 * being downloaded or paused, and starting, pausing and deleting downloads. It works through
 * OfflineMapMan; the city list is the file offline.xml in the map folder.
 */
public class TOfflineMapManager implements OfflineMapMan.OfflineDownLoadListener {
    /** The city list file; it lies in the map folder once setMapPath is called. */
    public static String OFFLINE_PATH = "offline.xml";

    public interface OnGetMapsResult {
        /** The provinces with their cities; code 0, or -1 when there is no city list. */
        void onGetResult(ArrayList<MapAdminSet> mapAdminSets, int code);
    }

    /**
     * Receives the engine's download events, all passed on unchanged except onDownLoadData;
     * mapName and downloadType name the package just as cityName and cityType do in
     * getDownloadInfo.
     */
    public interface OnDownLoadResult {
        void onDownLoadStart(String mapName, int downloadType, int downloadCode);

        void onDownLoadStop(String mapName, int downloadType, int downloadCode);

        void onDownLoadData(String mapName, int downloadType, int downloadCode);

        void onDownLoadDelete(String mapName, int downloadType, int downloadCode);

        void onDownLoadOver(String mapName, int downloadType, int downloadCode);
    }

    /** A city with the state of each of its packages. */
    public static class City {
        private final String name;
        /**
         * One entry per package kind in the city list, in that list's order, each built by
         * getDownloadInfo when getMapList ran, so it does not follow later download progress.
         */
        private final ArrayList<TOfflineMapInfo> maps;

        public City(String name, ArrayList<TOfflineMapInfo> maps) {
            this.name = name;
            this.maps = maps;
        }

        public String getName() {
            return name;
        }

        public ArrayList<TOfflineMapInfo> getMaps() {
            return maps;
        }
    }

    /** A province (or the group of municipalities) and its cities. */
    public static class MapAdminSet {
        private final String name;
        /**
         * Copied as it stands from the province record of the city list.
         */
        private final int type;
        private final ArrayList<City> citys;

        public MapAdminSet(String name, int type, ArrayList<City> citys) {
            this.name = name;
            this.type = type;
            this.citys = citys;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public ArrayList<City> getCitys() {
            return citys;
        }
    }

    private final Context context;
    private final OnGetMapsResult getMapsResult;
    /**
     * Null until setOnDownLoadListener is called; every forwarding override checks it, so engine
     * events that arrive before then are dropped.
     */
    private OnDownLoadResult downLoadResult;
    private final OfflineMapMan man;

    public TOfflineMapManager(Context context, OnGetMapsResult getMapsResult) {
        this.context = context;
        this.getMapsResult = getMapsResult;
        // The application context rather than the one passed, so the static field does not hold on
        // to an activity.
        Constant.CONTEXT = context.getApplicationContext();
        man = OfflineMapMan.sharesInstance();
        // From here on the engine reports download events to the on... overrides below.
        man.setDownLoadListener(this);
    }

    public void setOnDownLoadListener(OnDownLoadResult downLoadResult) {
        this.downLoadResult = downLoadResult;
    }

    /** Sets the map folder (with a trailing separator) and reads what is downloaded there. */
    public void setMapPath(String path) {
        // Creates the folder and any parents; the result is ignored, so a folder that already
        // exists is fine.
        new File(path).mkdirs();
        // The path is joined with no separator: "/sdcard/maps/" gives "/sdcard/maps/offline.xml",
        // "/sdcard/maps" gives "/sdcard/mapsoffline.xml". The field is static, so every instance
        // sees the new value.
        OFFLINE_PATH = path + "offline.xml";
        man.setMapPath(path);
        man.setDinfPath(path);
        man.setCachePath(OFFLINE_PATH, context);
        // Runs the engine's searches of downloaded and downloading packages right after the paths
        // change, so later lookups by city and kind work on this folder.
        man.searchDownLoadedList();
        man.searchDownLoadingList();
    }

    public String getMapPath() {
        return man.getMapPath();
    }

    /** Reads the city list and hands it to the OnGetMapsResult given at construction. */
    public void getMapList() {
        // The converted tree reaches getMapsResult from inside this callback, not as a return
        // value of getMapList; code is passed through unchanged.
        man.searchCityList(new AllCitys.OfflineCitys.OnGetMapsResult() {
            @Override
            public void onGetResult(ArrayList<ProvinceItem> provinces, int code) {
                ArrayList<MapAdminSet> sets = new ArrayList<>();
                // Keeps the order at each level; for example a province with 2 cities of 3
                // packages each gives one MapAdminSet, 2 City objects and 6 getDownloadInfo
                // lookups.
                for (ProvinceItem province : provinces) {
                    ArrayList<City> cities = new ArrayList<>();
                    for (CityItem city : province.mCityList) {
                        ArrayList<TOfflineMapInfo> maps = new ArrayList<>();
                        for (MapItem item : city.mMapList) {
                            maps.add(getDownloadInfo(city.mCityName, item.mMapType));
                        }
                        cities.add(new City(city.mCityName, maps));
                    }
                    sets.add(new MapAdminSet(province.mProvinceName, province.mType, cities));
                }
                // Without a result listener the tree is built and then discarded.
                if (getMapsResult != null) {
                    getMapsResult.onGetResult(sets, code);
                }
            }
        });
    }

    /** The state of a city's package of the given kind. */
    public TOfflineMapInfo getDownloadInfo(String cityName, int cityType) {
        // A package found both downloaded and in the downloading list reports as done, because the
        // downloaded records are checked first.
        MapInfo done = man.searchDownLoadedList(cityName, cityType);
        if (done != null) {
            // Finished: total and downloaded size are both the file's size.
            return new TOfflineMapInfo(cityName, cityType, TOfflineMapInfo.STATE_DONE, done.mFileSize, done.mFileSize,
                    man.getMapPath(), done.mFileName);
        }
        MapDownloadItem loading = man.searchDownLoadingList(cityName, cityType);
        if (loading != null) {
            return info(loading);
        }
        MapItem item = man.searchCityMapItemKey(cityName, cityType);
        // Not started: the total size comes from the city list, or is 0 when that list has no such
        // city and kind; downloaded size is 0 and there is no file name.
        return new TOfflineMapInfo(cityName, cityType, TOfflineMapInfo.STATE_NONE, item == null ? 0 : item.mFileSize, 0,
                man.getMapPath(), null);
    }

    /**
     * LOADING and WAIT become STATE_LOADING, DONE becomes STATE_DONE and any other status becomes
     * STATE_PAUSE; the file name is the version, "_" and the item's file name, e.g. version 2 and
     * a.dat give "2_a.dat".
     */
    private TOfflineMapInfo info(MapDownloadItem item) {
        MapDownloadItem.DownLoadStatus status = item.getStatus();
        int state = status == MapDownloadItem.DownLoadStatus.STATUS_LOADING || status == MapDownloadItem.DownLoadStatus.STATUS_WAIT
                ? TOfflineMapInfo.STATE_LOADING
                : (status == MapDownloadItem.DownLoadStatus.STATUS_DONE ? TOfflineMapInfo.STATE_DONE : TOfflineMapInfo.STATE_PAUSE);
        return new TOfflineMapInfo(item.mCityName, item.mMapType, state, item.mFileSize, item.mDownedSize,
                man.getMapPath(), item.mMapVersion + "_" + item.getFileName());
    }

    /** The downloaded packages. */
    public ArrayList<TOfflineMapInfo> searchLocalMaps() {
        // Re-runs the engine's downloaded search on each call before reading its list.
        man.searchDownLoadedList();
        ArrayList<TOfflineMapInfo> result = new ArrayList<>();
        for (MapInfo info : man.getDownLoadedList()) {
            result.add(new TOfflineMapInfo(info.mCityName, info.mMapType, TOfflineMapInfo.STATE_DONE, info.mFileSize,
                    info.mFileSize, man.getMapPath(), info.mFileName));
        }
        return result;
    }

    /** The downloaded packages of the cities whose name contains keyword. */
    public ArrayList<TOfflineMapInfo> searchLocalMaps(String keyword) {
        ArrayList<TOfflineMapInfo> result = new ArrayList<>();
        for (TOfflineMapInfo info : searchLocalMaps()) {
            // Case-sensitive substring match on the city name; a null keyword, or "" (which every
            // string contains), keeps every package.
            if (keyword == null || info.getCity().contains(keyword)) {
                result.add(info);
            }
        }
        return result;
    }

    /** The packages being downloaded or waiting for their turn. */
    public List<TOfflineMapInfo> getDownLoadingMaps() {
        return unfinished(TOfflineMapInfo.STATE_LOADING);
    }

    public List<TOfflineMapInfo> getPausedMaps() {
        return unfinished(TOfflineMapInfo.STATE_PAUSE);
    }

    /** Every package not yet finished, downloading or paused. */
    public List<TOfflineMapInfo> getDownLoadingList() {
        // -1 passes the state test (state < 0), so only the STATE_DONE check removes entries.
        return unfinished(-1);
    }

    private List<TOfflineMapInfo> unfinished(int state) {
        List<TOfflineMapInfo> result = new ArrayList<>();
        // Iterates over a copy of the engine's list, so entries added or removed while the loop
        // runs do not affect this pass.
        for (MapDownloadItem item : new ArrayList<>(man.getDownLoadingList())) {
            TOfflineMapInfo info = info(item);
            // Finished entries still in the engine's list are skipped; a WAIT entry maps to
            // STATE_LOADING, so getDownLoadingMaps lists it and getPausedMaps does not.
            if (info.getState() != TOfflineMapInfo.STATE_DONE && (state < 0 || info.getState() == state)) {
                result.add(info);
            }
        }
        return result;
    }

    /** Starts (or resumes) the download of a city's package; false when it cannot start. */
    public boolean startDownload(String city, int cityType) {
        // An existing entry, running or paused, is resumed instead of started a second time, and
        // the engine's answer is returned.
        MapDownloadItem loading = man.searchDownLoadingList(city, cityType);
        if (loading != null) {
            return man.restoreDownLoadMap(loading);
        }
        MapItem item = man.searchCityMapItemKey(city, cityType);
        // A new download needs the package in the city list; an unknown city or kind returns false
        // without calling the engine.
        return item != null && man.downLoadMap(city, item);
    }

    public void pauseDownload(String city, int cityType) {
        // Only downloading entries can pause; a downloaded or unknown package is left alone.
        MapDownloadItem loading = man.searchDownLoadingList(city, cityType);
        if (loading != null) {
            man.pauseDownLoadMap(loading);
        }
    }

    /** Deletes a city's downloaded package, or stops and drops its download. */
    public void deleteMap(String city, int cityType) {
        // A downloaded package is deleted without checking the downloading list; a package in
        // neither list is ignored.
        MapInfo done = man.searchDownLoadedList(city, cityType);
        if (done != null) {
            man.deleteMap(done);
            return;
        }
        MapDownloadItem loading = man.searchDownLoadingList(city, cityType);
        if (loading != null) {
            man.deleteMap(loading);
        }
    }

    @Override
    public void onDownLoadData(String strName, int mapType, int nPercent) {
        // progress (0..100) is reported as code 0, failures keep their negative codes
        if (downLoadResult != null) {
            // A progress of 57 reaches the listener as code 0, -2 as -2; the percentage itself is
            // not passed on, and progress can be read from getDownloadInfo's downloaded size.
            downLoadResult.onDownLoadData(strName, mapType, nPercent < 0 ? nPercent : 0);
        }
    }

    @Override
    public void onDownLoadStop(String strName, int mapType, int nError) {
        if (downLoadResult != null) {
            downLoadResult.onDownLoadStop(strName, mapType, nError);
        }
    }

    @Override
    public void onDownLoadStart(String strName, int mapType, int nError) {
        if (downLoadResult != null) {
            downLoadResult.onDownLoadStart(strName, mapType, nError);
        }
    }

    @Override
    public void onDownLoadOver(String strName, int mapType, int nError) {
        if (downLoadResult != null) {
            downLoadResult.onDownLoadOver(strName, mapType, nError);
        }
    }

    @Override
    public void onDownLoadDelete(String strName, int mapType, int nError) {
        if (downLoadResult != null) {
            downLoadResult.onDownLoadDelete(strName, mapType, nError);
        }
    }
}
