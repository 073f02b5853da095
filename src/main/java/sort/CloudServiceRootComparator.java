/*
 * Orders CloudServiceRoot items by either their time string or their name, ascending or descending
 * as chosen at construction. Times are compared as strings after StringUtil.getString maps them.
 * When sorting by name, non-numeric names come ahead of numeric ones in both directions; only the
 * order within each group flips.
 */
package sort;

import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.util.StringUtil;

import com.garralin.cloudquery_leader.util.PinyinUtil;

import java.util.Comparator;

public class CloudServiceRootComparator implements Comparator<CloudServiceRoot> {
    /**
     * Set once in the constructor; together with sortByTime it picks one of four comparison
     * branches.
     */
    boolean ascending;
    boolean sortByTime;
    public CloudServiceRootComparator(boolean ascending, boolean bySortByTime){
        this.ascending=ascending;
        this.sortByTime = bySortByTime;
    }
	
	@Override
	public int compare(CloudServiceRoot o1, CloudServiceRoot o2) {
        if(sortByTime){
            if(ascending){
                // For descending order the operands are swapped rather than the result negated.
                return StringUtil.getString(o1.getTime(),"null","").compareTo(StringUtil.getString(o2.getTime(),"null",""));
            }else{
                return StringUtil.getString(o2.getTime(),"null","").compareTo(StringUtil.getString(o1.getTime(),"null",""));
            }
        }else{
            // non-numeric names come before numeric ones; numeric names compare by value
            if(ascending){
                if(!StringUtil.isNumeric(o1.getName()) && StringUtil.isNumeric(o2.getName())){
                    return -1;
                }else if(StringUtil.isNumeric(o1.getName()) && !StringUtil.isNumeric(o2.getName())){
                    return 1;
                }else if(!StringUtil.isNumeric(o1.getName()) && !StringUtil.isNumeric(o2.getName())){
                    // Two non-numeric names compare by PinyinUtil.getPinyin of each name, ignoring
                    // case.
                    return PinyinUtil.getPinyin(o1.getName()).compareToIgnoreCase(PinyinUtil.getPinyin(o2.getName()));
                }else{
                    // Numeric names compare by int value, so "9" sorts before "10", whereas plain
                    // string order would put "10" first.
                    return Integer.valueOf(Integer.parseInt(o1.getName())).compareTo(Integer.valueOf(Integer.parseInt(o2.getName())));
                }
            }else{
                // The group order stays the same in the descending branch; only comparisons within
                // a group are reversed.
                if(!StringUtil.isNumeric(o1.getName()) && StringUtil.isNumeric(o2.getName())){
                    return -1;
                }else if(StringUtil.isNumeric(o1.getName()) && !StringUtil.isNumeric(o2.getName())){
                    return 1;
                }else if(!StringUtil.isNumeric(o1.getName()) && !StringUtil.isNumeric(o2.getName())){
                    String str1 = PinyinUtil.getPinyin(o1.getName());
                    String str2 = PinyinUtil.getPinyin(o2.getName());
                    return str2.compareToIgnoreCase(str1);
                }else{
                    Integer in1 = Integer.parseInt(o1.getName());
                    Integer in2 = Integer.parseInt(o2.getName());
                    return in2.compareTo(in1);
                }
            }
        }
	}
}
