/*
 * Serializable holder for two int counts and two double totals, with a toString that prints all
 * four.
 */
package com.garralin.cloudquery_leader.entity;

import java.io.Serializable;

public class TaskArgsBean implements Serializable {


    /**
     * total and tj are ints and totalMj and tjMj are doubles. Nothing here relates one value to
     * another or limits their range.
     */
    private int total;

    private int tj;

    private double totalMj;

    private double tjMj;

    public int getTj() {
        return tj;
    }

    public double getTjMj() {
        return tjMj;
    }

    public int getTotal() {
        return total;
    }

    public double getTotalMj() {
        return totalMj;
    }

    public void setTj(int tj) {
        this.tj = tj;
    }

    public void setTjMj(double tjMj) {
        this.tjMj = tjMj;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalMj(double totalMj) {
        this.totalMj = totalMj;
    }

    /**
     * Prints the fields in declaration order, for example TaskArgsBean{total=3, tj=1, totalMj=2.5,
     * tjMj=0.5}.
     */
    @Override
    public String toString() {
        return "TaskArgsBean{" +
                "total=" + total +
                ", tj=" + tj +
                ", totalMj=" + totalMj +
                ", tjMj=" + tjMj +
                '}';
    }
}
