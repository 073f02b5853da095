package sort;

import com.garralin.cloudquery_leader.regist.RegionBean;

import java.util.Comparator;

/**
 * Orders the regions of a path from the top level down (province, city, county ...).
 */
public class RegionComparator implements Comparator<RegionBean> {

    public RegionComparator() {

    }

    @Override
    public int compare(RegionBean r1, RegionBean r2) {
        return Integer.compare(r1.getLevel(), r2.getLevel());
    }
}
