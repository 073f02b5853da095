/*
 * Compares Integer values numerically, ascending by default or descending when built with false,
 * by swapping the operands.
 */
package sort;

import java.util.Comparator;

public class IntegerComparator implements Comparator<Integer> {
    boolean ascending=true;

    public IntegerComparator(boolean ascending){
        this.ascending=ascending;
    }

    @Override
    public int compare(Integer m1, Integer m2) {
        // Example, descending with compare(3, 5): index1 is 5 and index2 is 3, so the result is 1
        // and 5 sorts first.
        int index1=ascending?m1:m2;
        int index2=ascending?m2:m1;
        if (index1 > index2) {
            return 1;
        } else if (index1 == index2) {
            return 0;
        } else {
            return -1;
        }
    }
}
