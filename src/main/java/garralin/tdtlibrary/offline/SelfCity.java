/*
 * Holds one city's selection state for offline maps: its TOfflineMapManager.City, the
 * SelfMapAdminSet it belongs to, and a check status that starts as NOTCHECK.
 */
package garralin.tdtlibrary.offline;

public class SelfCity {
    private TOfflineMapInfo.CheckStatus  checkStatus = TOfflineMapInfo.CheckStatus.NOTCHECK;
    private SelfMapAdminSet  parent;
    private TOfflineMapManager.City  city;

    public TOfflineMapInfo.CheckStatus getCheckStatus() {
        return this.checkStatus;
    }

    public TOfflineMapManager.City getCity() {
        return this.city;
    }

    public SelfMapAdminSet getParent() {
        return this.parent;
    }

    public void setCheckStatus(final TOfflineMapInfo.CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setCity(final TOfflineMapManager.City city) {
        this.city = city;
    }

    public void setParent(final SelfMapAdminSet parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        // Includes the parent's string form, so the output depends on how SelfMapAdminSet prints
        // itself.
        return "SelfCity{city=" + this.city + ", parent=" + this.parent + ", checkStatus=" + this.checkStatus + "}";
    }
}
