package garralin.tdtlibrary.offline;

import java.util.ArrayList;
import java.util.List;

/**
 * A province (or the group of municipalities) of the offline map list as the app shows it: its
 * cities, each with its own check state in the list.
 */
public class SelfMapAdminSet {
    private String name;
    private int type;
    private ArrayList<SelfCity> selfCities = new ArrayList<>();
    private TOfflineMapInfo.CheckStatus checkStatus = TOfflineMapInfo.CheckStatus.NOTCHECK;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Wraps each city for the list; they start unchecked. */
    public void setCities(List<TOfflineMapManager.City> cities) {
        selfCities = new ArrayList<>();
        if (cities != null) {
            for (TOfflineMapManager.City city : cities) {
                SelfCity selfCity = new SelfCity();
                selfCity.setCity(city);
                selfCity.setParent(this);
                selfCities.add(selfCity);
            }
        }
    }

    public ArrayList<SelfCity> getSelfCities() {
        return selfCities;
    }

    public void setSelfCities(ArrayList<SelfCity> selfCities) {
        this.selfCities = selfCities;
        for (SelfCity city : selfCities) {
            city.setParent(this);
        }
    }

    public TOfflineMapInfo.CheckStatus getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(TOfflineMapInfo.CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }
}
