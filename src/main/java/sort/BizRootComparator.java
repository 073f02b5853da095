/*
 * Orders BizRoot items so that a TaskBiz with id "6" sorts first and one with id "1" sorts last.
 * Every other pair compares equal, including any pair where either item is not a TaskBiz, so a
 * stable sort keeps them in their existing order.
 */
package sort;

import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;

import java.util.Comparator;

public class BizRootComparator implements Comparator<BizRoot> {

    public BizRootComparator() {

    }

    @Override
    public int compare(BizRoot b1, BizRoot b2) {
        if(b1 instanceof TaskBiz && b2 instanceof TaskBiz){
            TaskBiz bb1 = (TaskBiz)b1;
            TaskBiz bb2 = (TaskBiz)b2;
            // Checked first so that two "6" items or two "1" items compare equal; otherwise two
            // "6" items would each report -1 against the other.
            if(bb1.getId().equals(bb2.getId())){
                return 0;
            }else if(bb1.getId().equals("6") || bb2.getId().equals("1")){
                return -1;
            }else if (bb1.getId().equals("1") || bb2.getId().equals("6")){
                return 1;
            }else{
                return 0;
            }
        }else{
            return 0;
        }

    }
}
