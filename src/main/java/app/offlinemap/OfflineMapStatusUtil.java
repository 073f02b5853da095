/*
 * Derives offline-map download states for cities and turns them into icons, text and colors. Each
 * city lists map entries of type 1 (vector) or 2 (image), and findMapInfo picks a city's entry of
 * one type, preferring the download info OfflineMapUtil keeps for that city. getCityState merges a
 * city's image and vector states through mergeState. getSelfCitiesState counts one type's states
 * across a set of cities and reduces them in resolveAggregateState. States are ints: -1 none, 0
 * not downloaded, 1 downloading, 2 and 4 paused, 3 downloaded.
 */
package app.offlinemap;

import android.util.Log;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.util.OfflineMapUtil;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapInfo.CheckStatus;
import garralin.tdtlibrary.offline.TOfflineMapManager.City;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OfflineMapStatusUtil {

    /**
     * Returns on the first entry of type 1, the type getVectorInfo looks up; when CollectionUtil
     * reports no maps, the result is false.
     */
    public static boolean hasVectorMap(City city) {
        boolean has = false;
        ArrayList<TOfflineMapInfo> maps = city.getMaps();
        if (CollectionUtil.isNotEmpty(maps)) {
            for (int i = 0; i < maps.size(); i++) {
                TOfflineMapInfo info = maps.get(i);
                if (info.getType() == 1) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    /**
     * Same scan for type 2, the type getImageInfo looks up.
     */
    public static boolean hasImageMap(City city) {
        boolean has = false;
        ArrayList<TOfflineMapInfo> maps = city.getMaps();
        if (CollectionUtil.isNotEmpty(maps)) {
            for (int i = 0; i < maps.size(); i++) {
                TOfflineMapInfo info = maps.get(i);
                if (info.getType() == 2) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    /**
     * 获取离线下载-地图城市-状态
     **/
    public static int getCityState(City city, OfflineMapUtil offlineMapUtil) {
        // -1 remains when the city has neither map type.
        int state = -1;
        boolean hasImage = hasImageMap(city);
        boolean hasVector = hasVectorMap(city);
        // hasImageMap and hasVectorMap guarantee that findMapInfo finds an entry, so getState is
        // never called on null in these branches.
        if (hasImage && hasVector) {
            int imageState = getImageInfo(city, offlineMapUtil).getState();
            int vectorState = getVectorInfo(city, offlineMapUtil).getState();
            Log.i("haha", city.getName() + "...矢量：" + imageState + "...影像：" + vectorState);
            state = mergeState(imageState, vectorState);
        } else if (hasImage && !hasVector) {
            state = getImageInfo(city, offlineMapUtil).getState();//直接获取影像图状态
        } else if (!hasImage && hasVector) {
            state = getVectorInfo(city, offlineMapUtil).getState();//直接获取矢量图状态
        }
        return state;
    }

    /**
     * Precedence: both 3 gives 3, both 0 gives 0, and one 3 defers to the other; after that, 1
     * beats 2 and 2 beats 4. For example, image 1 with vector 2 gives 1, and image 0 with vector 4
     * gives 4.
     */
    private static int mergeState(int imageState, int vectorState) {
        int state = -1;
        if (imageState == 3 && vectorState == 3) {
            state = 3;//都是已下载，merge：已下载
        } else if (imageState == 0 && vectorState == 0) {
            state = 0;//都是未下载，merge：未下载
        } else if (imageState == 3) {
            state = vectorState;//一个已下载，按照另一个的状态即可merge：另一个的状态
        } else if (vectorState == 3) {
            state = imageState;//一个已下载，按照另一个的状态即可merge：另一个的状态
        } else {
            // Codes outside these, such as 0 paired with 5, leave -1.
            if (imageState == 1 || vectorState == 1) {
                state = 1;//有一个是下载中状态，按照下载中merge：下载中
            } else if (imageState == 2 || vectorState == 2) {
                state = 2;//有一个是下载暂停状态，按照下载暂停merge：下载暂停
            } else if (imageState == 4 || vectorState == 4) {
                state = 4;//有一个是下载暂停状态，按照下载暂停merge：下载暂停
            }
        }
        return state;
    }

    public static TOfflineMapInfo getVectorInfo(City city, OfflineMapUtil offlineMapUtil) {
        return findMapInfo(city, 1, offlineMapUtil);
    }

    /**
     * CHECKED and NOTCHECK get their own drawables; every other status gets icon_select_notenable.
     */
    public static int getCheckIcon(CheckStatus checkStatus) {
        switch (checkStatus){
            case CHECKED:
                return R.drawable.icon_select_yes;
            case NOTCHECK:
                return R.drawable.icon_select_no;
            default:
                return R.drawable.icon_select_notenable;
        }
    }

    /**
     * Only the first entry of the requested type is used, and download info from OfflineMapUtil
     * for that city name and type replaces it when present. With no entry of that type, the result
     * is null and the download lookup is skipped.
     */
    public static TOfflineMapInfo findMapInfo(City city, int type, OfflineMapUtil offlineMapUtil) {
        TOfflineMapInfo info = null;
        ArrayList<TOfflineMapInfo> maps = city.getMaps();
        if (CollectionUtil.isNotEmpty(maps)) {
            for (int i = 0; i < maps.size(); i++) {
                if (maps.get(i).getType() == type) {
                    info = maps.get(i);
                    TOfflineMapInfo dwInfo = offlineMapUtil.getCityDownloadInfo(city.getName(), type);
                    if (dwInfo != null) {
                        info = dwInfo;
                    }
                    break;
                }
            }
        }
        return info;
    }

    /**
     * -1 counts as missing here; for example, (-1, 2) returns 2, and (3, 2) goes through
     * mergeState to give 2.
     */
    public static int combineValidStates(int imageState, int vectorState) {
        if (imageState != -1 && vectorState != -1) {
            // 两个都有效，正常合并
            return mergeState(imageState, vectorState);
        } else if (imageState == -1 && vectorState == -1) {
            // 两个都无效，返回默认状态
            return -1;
        } else {
            // 只有一个有效，返回有效的那个状态
            return imageState != -1 ? imageState : vectorState;
        }
    }

    public static int getSelfCitiesState(SelfMapAdminSet selfMapAdminSet, int mapType, OfflineMapUtil offlineMapUtil) {
        ArrayList<SelfCity> selfCities = selfMapAdminSet.getSelfCities();

        // Map types other than 1 and 2 also return -1, while those two fall through the empty
        // branch to the counting loop.
        if (CollectionUtil.isEmpty(selfCities)) {
            return -1;
        }else if(mapType == 2 || mapType == 1){

        }else{
            return -1;
        }

        // 统计各种状态的数量
        HashMap<Integer, Integer> stateCountMap = new HashMap<>();
        int validCityCount = 0;
        for (int i = 0; i < selfCities.size(); i++){
            City city = selfCities.get(i).getCity();
            TOfflineMapInfo mapInfo = findMapInfo(city, mapType, offlineMapUtil);
            // Cities without an entry of this type are skipped and not counted in validCityCount.
            if(mapInfo == null){
                continue;
            }
            validCityCount++;
            Integer cityState = mapInfo.getState();
            if(stateCountMap.containsKey(cityState)){
                stateCountMap.put(cityState, stateCountMap.get(cityState) + 1);
            }else{
                stateCountMap.put(cityState, 1);
            }
        }

        return resolveAggregateState(stateCountMap, validCityCount);
    }

    /**
     * All valid cities at state 3 give 3; otherwise any city at 1 gives 1, any at 2 gives 2, and
     * the rest give 0. For example, counts {3: 2, 4: 1} over three cities give 0, since there is
     * no count for 1 or 2.
     */
    private static int resolveAggregateState(HashMap<Integer, Integer> stateCountMap, int validCityCount) {
        if(stateCountMap.isEmpty()){
            return -1;
        }
        Integer finishCount = stateCountMap.get(3);
        Integer unCount = stateCountMap.get(2);
        Integer downloadCount = stateCountMap.get(1);
        if(finishCount != null && finishCount == validCityCount){
            return 3;
        }else if(downloadCount != null && downloadCount > 0){
            return 1;
        }else if(unCount != null && unCount > 0){
            return 2;
        }else{
            return 0;
        }
    }

    /**
     * State 4 and unknown codes fall to the default gray circle, the same as 0.
     */
    public static int getStateIcon(int state) {
        switch (state){
            case 0:
                return R.drawable.circle_gray;
            case 1:
                return R.drawable.miniicon_offlinemap_downloading;
            case 2:
                return R.drawable.miniicon_offlinemap_pause;
            case 3:
                return R.drawable.circle_green;
            default:
                return R.drawable.circle_gray;
        }
    }

    /**
     * 2 and 4 share the paused label, and 0 or an unknown code gives an empty string.
     */
    public static String getStateText(int state) {
        switch (state){
            case 0:
                return "";
            case 1:
                return "下载中";
            case 2:
                return "已暂停";
            case 3:
                return "已下载";
            case 4:
                return "已暂停";
            default:
                return "";
        }
    }

    /**
     * Returns opaque ARGB ints; 2 and 4 share a color, and 0 matches the default.
     */
    public static int getStateColor(int state) {
        switch (state){
            case 0:
                return 0xFFFFFFFF;
            case 1:
                return 0xFF3186FD;
            case 2:
                return 0xFFFF727B;
            case 3:
                return 0xFF999999;
            case 4:
                return 0xFFFF727B;
            default:
                return 0xFFFFFFFF;
        }
    }

    public static TOfflineMapInfo getImageInfo(City city, OfflineMapUtil offlineMapUtil) {
        return findMapInfo(city, 2, offlineMapUtil);
    }

}
