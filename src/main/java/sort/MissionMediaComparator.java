/*
 * Sorts MissionMedia items in ascending order of their index field.
 */
package sort;

import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;

import java.util.Comparator;

public class MissionMediaComparator implements Comparator<MissionMedia> {

    @Override
    public int compare(MissionMedia m1, MissionMedia m2) {
        double index1=m1.index;
        double index2=m2.index;
        // Indexes are compared as doubles. For example, 2 against 1.5 returns 1, so 1.5 sorts
        // first.
        if(index1 > index2){
            return 1;
        }else if(index1 == index2){
            return 0;
        }else{
            return -1;
        }
    }
}
