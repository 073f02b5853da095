/*
 * Serializable grouping of SignInBean records under one date string, together with a count.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;
import java.util.List;

public class SignInDateBean implements Serializable {
    /**
     * count is stored on its own; setSigns never updates it, so it may differ from signs.size().
     */
    private int count;
    private String date;
    private List<SignInBean> signs;

    public int getCount() {
        return this.count;
    }

    public String getDate() {
        return this.date;
    }

    public List<SignInBean> getSigns() {
        return this.signs;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSigns(List<SignInBean> signs) {
        this.signs = signs;
    }
}
