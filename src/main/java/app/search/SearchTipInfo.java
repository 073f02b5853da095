/*
 * Holds one search suggestion for display: its text, map point, the AMap Tip it came from, a rank,
 * the keyword and the city, all filled through setters.
 */
package app.search;

import com.amap.api.services.help.Tip;

import garralin.tdtlibrary.util.GeoPoint;

public class SearchTipInfo {
    private String text;
    private GeoPoint location;
    /**
     * Kept alongside text and location so callers can reach the source suggestion through getTip.
     */
    private Tip tip;
    private int rank;//等级
    private String keyword;//关键词
    private String city;//城市

    public String getText() {
        return text;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public Tip getTip() {
        return tip;
    }

    public int getRank() {
        return rank;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public void setTip(Tip tip) {
        this.tip = tip;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
