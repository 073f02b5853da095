/*
 * Single entry point for offline maps that joins three stores: the catalogue of provinces, cities
 * and available maps (OfflineCitys), the downloads in progress (OfflineMapDownloadMan) and the
 * maps already on storage (OfflineMap). It registers itself as the download manager's listener and
 * relays each download event to one optional OfflineDownLoadListener, rescanning the downloaded
 * store when a download ends. Update checks compare a stored map's version with its catalogue
 * entry, and updates delete the stored map before starting a fresh download. Storage and network
 * changes reach an OfflineNoticeListener as the codes 1 to 4.
 */
package garralin.tdtlibrary.offline;

import android.content.Context;

import garralin.tdtlibrary.offline.AllCitys.CityItem;
import garralin.tdtlibrary.offline.AllCitys.MapItem;
import garralin.tdtlibrary.offline.AllCitys.OfflineCitys;
import garralin.tdtlibrary.offline.AllCitys.ProvinceItem;
import garralin.tdtlibrary.offline.DownLoaded.MapInfo;
import garralin.tdtlibrary.offline.DownLoaded.OfflineMap;
import garralin.tdtlibrary.offline.Downloading.MapDownloadItem;
import garralin.tdtlibrary.offline.Downloading.OfflineMapDownloadMan;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapMan implements OfflineMapDownloadMan.MapDownloadListener {
	private OfflineCitys mAllCitys;// 所有城市列表
	private OfflineMapDownloadMan mDownLoading;// 正在下载列表
	private OfflineMap mDownLoaded;// 已经下载列表

	/**
	 * Created lazily by sharesInstance; the constructor is public, so other instances can exist,
	 * but the static counters read only this one.
	 */
	private static OfflineMapMan mOfflineMapMan = null;
	private OfflineNoticeListener mNoticeListener;
	private OfflineDownLoadListener mDownLoadListener;

	/**
	 * Returns 0 until sharesInstance has created the shared instance.
	 */
	public static int getDownloadingCount() {
		if (mOfflineMapMan == null)
			return 0;

		return mOfflineMapMan.mDownLoading.getDownloadingCount();
	}

	public static int getMaxDownLoadingCount() {
		return OfflineMapDownloadMan.MAX_DOWNLOAD_SIZE;
	}

	public static OfflineMapMan sharesInstance() {
		if (mOfflineMapMan == null) {
			mOfflineMapMan = new OfflineMapMan();
		}

		return mOfflineMapMan;
	}

	public OfflineMapMan()
	{
		mAllCitys = null;
		mDownLoading = null;
		mDownLoaded = null;

		mAllCitys = new OfflineCitys();
		mDownLoading = new OfflineMapDownloadMan();
		mDownLoaded = new OfflineMap();
		// Without this registration, download events would never reach mDownLoadListener.
		mDownLoading.setListener(this);

		mNoticeListener = null;
		mDownLoadListener = null;
	}

	// sd卡的改变: 4 插入, 3 移除
	public void changeSdCardState(boolean isExit) {
		// Both stores are rescanned before the notice, so the listener sees lists that match the
		// new card state.
		searchDownLoadingList();
		searchDownLoadedList();
		if (mNoticeListener != null)
			mNoticeListener.onOfflineNotice(isExit ? 4 : 3);
	}

	// wifi状态的改变: 2 可用, 1 不可用
	public void changeWifiState(boolean isAlive) {
		if (mNoticeListener != null)
			mNoticeListener.onOfflineNotice(isAlive ? 2 : 1);
	}

	// 删除已经下载的地图
	public boolean deleteMap(MapInfo info) {
		boolean bResult = mDownLoaded.deleteMapInfo(info);
		if (mDownLoadListener != null)
			mDownLoadListener.onDownLoadDelete(info.mCityName, info.mMapType,
					0);
		return bResult;
	}

	// 删除下载的地图
	public boolean deleteMap(MapDownloadItem item) {
		boolean bResult = mDownLoading.deleteMap(item);
		if (mDownLoadListener != null)
			mDownLoadListener.onDownLoadDelete(item.mCityName, item.mMapType,
					0);
		return bResult;
	}

	// 开始下载地图
	public boolean downLoadMap(String strCityName, MapItem mapItem) {
		int nRet = mDownLoading.startDownLoad(strCityName, mapItem);
		// Success means startDownLoad returned 0; any other code gives false.
		return (nRet == 0);
	}

	// 获得城市列表
	public ArrayList<ProvinceItem> getCityList() {
		return mAllCitys.getMapList();
	}

	// 获得下载完成节点
	public ArrayList<MapInfo> getDownLoadedList() {
		return mDownLoaded.getMapList();
	}

	// 获得下载节点
	public List<MapDownloadItem> getDownLoadingList() {
		return mDownLoading.getMapList();
	}

	// 1 未下载, 2 已下载, 3 需要更新
	public int getMapLoadedStatus(String strCityName, MapItem mapItem) {
		// Returns 1 when nothing is stored; otherwise 3 if isUpdateStatus finds the stored version
		// older, else 2.
		MapInfo info = mDownLoaded.getMapInfo(strCityName, mapItem.mMapType);
		int nType = 1;
		if (info != null) {
			boolean isUpdate = isUpdateStatus(info);
			if (isUpdate)
				nType = 3;
			else
				nType = 2;
		}
		return nType;
	}

	// 查找Loading表检索在线地图的状态
	public MapDownloadItem.DownLoadStatus getMapLoadingStatus(
			String strCityName, MapItem mapItem) {
		MapDownloadItem item = mDownLoading.searchMap(strCityName,
				mapItem.mMapType);
		if (item != null)
			return item.getStatus();

		return MapDownloadItem.DownLoadStatus.STATUS_NONE;
	}

	// 获得地图资料存储的路径.
	public String getMapPath() {
		return mDownLoaded.getMapPath();
	}

	public int getUpdateSize() {
		if (mAllCitys == null)
			return 0;

		int nSum = 0;
		ArrayList<MapInfo> array = this.mDownLoaded.getMapList();
		for (MapInfo mapInfo : array) {
			boolean isUpdate = isUpdateStatus(mapInfo);
			if (isUpdate)
				nSum++;
		}

		return nSum;
	}

	// 检测是否需要升级
	public boolean isUpdateStatus(MapInfo mapInfo) {
		if (mAllCitys == null || mapInfo == null)
			return false;

		// A stored map with no version always counts as outdated; one missing from the catalogue
		// never does.
		if (mapInfo.mMapVersion == null) {
			return true;
		} else {
			MapItem item = mAllCitys.searchMap(mapInfo.mCityName,
					mapInfo.mMapType);
			if (item == null) {
				return false;
			}
			// Versions compare as integers, e.g. stored "3" against catalogue "5" is outdated; a
			// non-numeric string makes parseInt throw NumberFormatException.
			if (Integer.parseInt(mapInfo.mMapVersion) < Integer
					.parseInt(item.mMapVersion)) {
				return true;
			}
		}
		return false;

	}

	// 下载完成百分比的消息接口
	@Override
	public void onDownLoadData(String strName, int mapType, int nPercent) {
		if (mDownLoadListener != null) {
			mDownLoadListener.onDownLoadData(strName, mapType, nPercent);
		}
	}

	// 结束下载
	@Override
	public void onDownLoadOver(String strName, int nType, int mapType) {
		// Rescanning first lets the listener read an up-to-date downloaded list while it handles
		// the event.
		this.searchDownLoadedList();

		if (mDownLoadListener != null)
			mDownLoadListener.onDownLoadOver(strName, nType, mapType);
	}

	// 开始下载
	@Override
	public void onDownLoadStart(String strName, int nState, int mapType) {
		if (mDownLoadListener != null)
			mDownLoadListener.onDownLoadStart(strName, nState, mapType);
	}

	// 下载停止
	@Override
	public void onDownLoadStop(String strName, int nType, int mapType) {
		if (mDownLoadListener != null)
			mDownLoadListener.onDownLoadStop(strName, nType, mapType);
	}

	public boolean pauseAllDownLoadMap() {
		int nRet = mDownLoading.stopAll();
		// True only when stopAll returns a positive result.
		return (nRet > 0);
	}

	// 暂停下载
	public boolean pauseDownLoadMap(MapDownloadItem item) {
		int nRet = mDownLoading.stopDownLoad(item);
		return (nRet == 0);
	}

	// 恢复下载
	public boolean restoreDownLoadMap(MapDownloadItem item) {
		int nRet = mDownLoading.startDownLoad(item);
		return (nRet == 0);
	}

	// 查找城市列表
	public void searchCityList(OfflineCitys.OnGetMapsResult searchResult) {
		mAllCitys.searchAllCitys(searchResult);
	}

	// 查找城市地图
	public MapItem searchCityMapItemKey(String cityName, int mapType) {
		return mAllCitys.searchMap(cityName, mapType);
	}

	// 根据关键字查询城市信息
	public List<CityItem> searchCitysKey(String strKey) {
		return mAllCitys.searchCitys(strKey);
	}

	// 同时匹配区县和市级
	public CityItem searchDistrictKey(String strKey) {
		ArrayList<ProvinceItem> all = getCityList();
		if (all == null || all.size() == 0)
			return null;

		for (ProvinceItem province : all) {
			if (province.mCityList != null) {
				List<CityItem> cities = province.mCityList;
				for (CityItem item : cities) {
					// Matches when the key contains a city name, so a longer text such as a
					// district or address finds its city; the first match in province-then-city
					// order wins, and a null key throws once a city is compared.
					if (strKey.contains(item.mCityName)) {
						return item;
					}
				}
			}
		}

		return null;
	}

	// 查找已下载地图
	public int searchDownLoadedList() {
		return mDownLoaded.searchMapFiles();
	}

	// 根据解析出来的城市名称查找下载完成地图
	public MapInfo searchDownLoadedList(String strCityName, int mapType) {
		return mDownLoaded.searchMap(strCityName, mapType);
	}

	public int searchDownLoadingList() {
		return mDownLoading.searchMapFiles();
	}

	// 查找下载Loading表里的信息
	public MapDownloadItem searchDownLoadingList(String strCityName, int mapType) {
		return mDownLoading.searchMap(strCityName, mapType);
	}

	// 根据解析出来的城市名称查找loading表里的多个城市.
	public ArrayList<MapDownloadItem> searchDownLoadingList(String strCityName) {
		return mDownLoading.searchMap(strCityName);
	}

	// 设置缓存网络数据库路径
	public void setCachePath(String strPath, Context context) {
		mAllCitys.setPath(strPath, context);
	}

	// 设置临时文件, 主要是.dinf文件位置.
	public void setDinfPath(String strPath) {
		mDownLoading.setDinfPath(strPath);
	}

	public void setDownLoadListener(OfflineDownLoadListener listener) {
		mDownLoadListener = listener;
	}

	// 设置下载数据库路径.
	public void setMapPath(String strPath) {
		mDownLoading.setMapPath(strPath);
		mDownLoaded.setMapPath(strPath);

	}

	// 接收监听事件 状态改变的到来时.
	public void setNoticeListener(OfflineNoticeListener listener) {
		mNoticeListener = listener;
	}

	// 停止所有下载线程.
	public void stopAllThread() {
		mDownLoading.StopAllDownThread();
	}

	// 更新所有地图
	public void updateAllMap() {
		ArrayList<MapInfo> loadingList = getDownLoadedList();
		if (loadingList == null || loadingList.size() == 0)
			return;

		for (int i = 0; i < loadingList.size(); i++) {
			MapInfo mapInfo = loadingList.get(i);
			boolean isUpdate = isUpdateStatus(mapInfo);
			if (!isUpdate)
				continue;

			// Maps missing from the catalogue are skipped, since there is nothing to download in
			// their place.
			if (mAllCitys.searchMap(mapInfo.mCityName, mapInfo.mMapType) == null)
				continue;
			// 先删除后下载.
			deleteMap(mapInfo);
			// Decrementing i makes the next pass revisit index i; when the deletion removes the
			// entry from this list, that index now holds the next map.
			i--;

			MapItem item = mAllCitys
					.searchMap(mapInfo.mCityName, mapInfo.mMapType);
			mDownLoading.startDownLoad(mapInfo.mCityName, item);
		}
	}

	// 更新城市列表
	public void updateCityList(OfflineCitys.OnGetMapsResult searchResult) {
		mAllCitys.updateAllCitys(searchResult);
	}

	// 更新地图
	public boolean updateMap(MapInfo info) {
		MapItem item = mAllCitys.searchMap(info.mCityName, info.mMapType);
		if (item == null)
			return false;
		// 先删除后下载.
		this.deleteMap(info);

		int nRet = mDownLoading.startDownLoad(info.mCityName, item);
		return (nRet == 0);
	}

	// 根据城市名称和地图类型更新
	public boolean updateMap(String strCityName, MapItem mapItem) {
		// Unlike the MapInfo overload, this one does not consult the catalogue and starts a
		// download even when nothing was stored.
		MapInfo mapInfo = mDownLoaded.getMapInfo(strCityName, mapItem.mMapType);
		// 先删除后下载.
		if (mapInfo != null)
			this.deleteMap(mapInfo);
		int nRet = mDownLoading.startDownLoad(strCityName, mapItem);

		return (nRet == 0);
	}

	/**
	 * Receives the codes from changeWifiState and changeSdCardState.
	 */
	public interface OfflineNoticeListener {
		public void onOfflineNotice(int nNoticeState);
	}

	public interface OfflineDownLoadListener {
		public void onDownLoadData(String strName, int mapType, int nPercent);

		public void onDownLoadStop(String strName, int nType, int mapType);

		public void onDownLoadStart(String strName, int nState, int mapType);

		public void onDownLoadOver(String strName, int nType, int mapType);

		public void onDownLoadDelete(String strName, int nType, int mapType);
	}

}
