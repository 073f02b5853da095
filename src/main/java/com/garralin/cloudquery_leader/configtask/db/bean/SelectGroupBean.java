/*
 * Groups a list of SelectBean items under an id and a name. The list is null until setSelectBeen
 * is called.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

public class SelectGroupBean {

    public SelectGroupBean() {
    }

    public SelectGroupBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String id;
    public String name;

    private List<SelectBean> selectBeen;

    public List<SelectBean> getSelectBeen() {
        return selectBeen;
    }

    public void setSelectBeen(List<SelectBean> selectBeen) {
        this.selectBeen = selectBeen;
    }
}
