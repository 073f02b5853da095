/*
 * Shape with a multi flag, a target string and named rows, each row carrying a list of strings;
 * fields stay null or false until they are set.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

/**
 * Description:证书配置信息
 */
public class ZdMetaData {

    private boolean multi;
    private String target;
    /**
     * Null until setRow is called; getRow then returns that same list object.
     */
    private List<RowBean> row;

    public List<RowBean> getRow() {
        return row;
    }

    public String getTarget() {
        return target;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void setRow(List<RowBean> row) {
        this.row = row;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Static nested, so rows can be created and filled without an enclosing ZdMetaData instance.
     */
    public static class RowBean {

        private String name;
        private List<String> meta;

        public List<String> getMeta() {
            return meta;
        }

        public String getName() {
            return name;
        }

        public void setMeta(List<String> meta) {
            this.meta = meta;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
