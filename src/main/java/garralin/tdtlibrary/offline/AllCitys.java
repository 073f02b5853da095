package garralin.tdtlibrary.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The offline map packages that can be downloaded, by province and city, as listed in the city
 * list file offline.xml:
 * <pre>
 * &lt;offlinemaps&gt;
 *   &lt;province name="甘肃省" type="1"&gt;
 *     &lt;city name="兰州市" nameEng="lanzhou"&gt;
 *       &lt;map type="1" url="offlinemap/lanzhou_w.map" size="1024" version="20240101"/&gt;
 * </pre>
 * A package url without a scheme is on the app's server (the address saved as "serverurl").
 */
public class AllCitys {

    /** One package of a city: its kind (MapType), where it is, its size and version. */
    public static class MapItem {
        public long mFileSize;
        public int mMapType;
        public String mMapUrl;
        public String mMapVersion;
    }

    public static class CityItem {
        public String mCityName;
        public String mNameEng;
        public ArrayList<MapItem> mMapList = new ArrayList<>();

        public MapItem getItem(int mapType) {
            for (MapItem item : mMapList) {
                if (item.mMapType == mapType) {
                    return item;
                }
            }
            return null;
        }
    }

    public static class ProvinceItem {
        public String mProvinceName;
        public int mType;
        public ArrayList<CityItem> mCityList = new ArrayList<>();
    }

    public static class OfflineCitys {
        public interface OnGetMapsResult {
            void onGetResult(ArrayList<ProvinceItem> provinces, int code);
        }

        private String mPath = TOfflineMapManager.OFFLINE_PATH;
        private static String sServerUrl = "";
        private ArrayList<ProvinceItem> mProvinces = new ArrayList<>();

        /** The city list file to read, and the context whose settings give the server address. */
        public void setPath(String strPath, Context context) {
            mPath = strPath;
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                Object url = prefs.getAll().get("serverurl");
                sServerUrl = url == null ? "" : url.toString();
            }
        }

        /** Reads the city list file; an unreadable file gives an empty list. */
        public ArrayList<ProvinceItem> loadXMLFile(String strPath) {
            ArrayList<ProvinceItem> provinces = new ArrayList<>();
            File file = new File(strPath);
            if (!file.exists()) {
                return provinces;
            }
            try (InputStream in = new FileInputStream(file)) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                NodeList provinceNodes = doc.getElementsByTagName("province");
                for (int i = 0; i < provinceNodes.getLength(); i++) {
                    Element p = (Element) provinceNodes.item(i);
                    ProvinceItem province = new ProvinceItem();
                    province.mProvinceName = p.getAttribute("name");
                    province.mType = parseInt(p.getAttribute("type"));
                    NodeList cityNodes = p.getElementsByTagName("city");
                    for (int j = 0; j < cityNodes.getLength(); j++) {
                        Element c = (Element) cityNodes.item(j);
                        CityItem city = new CityItem();
                        city.mCityName = c.getAttribute("name");
                        city.mNameEng = c.getAttribute("nameEng");
                        NodeList mapNodes = c.getElementsByTagName("map");
                        for (int k = 0; k < mapNodes.getLength(); k++) {
                            Element m = (Element) mapNodes.item(k);
                            MapItem map = new MapItem();
                            map.mMapType = parseInt(m.getAttribute("type"));
                            map.mMapUrl = resolve(m.getAttribute("url"));
                            map.mFileSize = parseInt(m.getAttribute("size"));
                            map.mMapVersion = m.getAttribute("version");
                            city.mMapList.add(map);
                        }
                        province.mCityList.add(city);
                    }
                    provinces.add(province);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return provinces;
        }

        private String resolve(String url) {
            if (url.contains("://") || sServerUrl.isEmpty()) {
                return url;
            }
            return sServerUrl.replaceAll("/+$", "") + "/" + url.replaceAll("^/+", "");
        }

        private static int parseInt(String s) {
            try {
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public ArrayList<ProvinceItem> getMapList() {
            return mProvinces;
        }

        /**
         * Reads the city list and hands it over (code 0, or -1 when there is none) on the main
         * thread once the caller's current step is done: the screens that ask fill views added in
         * that same step.
         */
        public void searchAllCitys(final OnGetMapsResult searchResult) {
            final ArrayList<ProvinceItem> provinces = loadXMLFile(mPath);
            mProvinces = provinces;
            if (searchResult != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        searchResult.onGetResult(provinces, provinces.isEmpty() ? -1 : 0);
                    }
                });
            }
        }

        /** Reads the city list file again (it is replaced when the app starts). */
        public void updateAllCitys(OnGetMapsResult searchResult) {
            searchAllCitys(searchResult);
        }

        public MapItem searchMap(String cityName, int mapType) {
            if (mProvinces.isEmpty()) {
                mProvinces = loadXMLFile(mPath);
            }
            for (ProvinceItem province : mProvinces) {
                for (CityItem city : province.mCityList) {
                    if (city.mCityName.equals(cityName)) {
                        return city.getItem(mapType);
                    }
                }
            }
            return null;
        }

        public List<CityItem> searchCitys(String strKey) {
            List<CityItem> result = new ArrayList<>();
            if (mProvinces.isEmpty()) {
                mProvinces = loadXMLFile(mPath);
            }
            for (ProvinceItem province : mProvinces) {
                for (CityItem city : province.mCityList) {
                    if (city.mCityName.contains(strKey) || city.mNameEng.contains(strKey)) {
                        result.add(city);
                    }
                }
            }
            return result;
        }
    }
}
