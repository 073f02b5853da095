/*
 * Serializable holder of a query id, an SQL string and its bound parameters; toString lists the
 * parameters element by element.
 */
package com.mitavan.onemap.db.bean;

import java.io.Serializable;
import java.util.Arrays;

public class SqlBean implements Serializable {
    public String qid;
    public String sql;
    public String[] params;

    @Override
    public String toString() {
        return "SqlBean{" +
                "qid='" + qid + '\'' +
                ", sql='" + sql + '\'' +
                ", params=" + Arrays.toString(params) +
                '}';
    }
}
