/*
 * Serializable holder of public fields for one insert or update: a target name, an operator,
 * column values keyed by name, a condition and its parameters.
 */
package com.mitavan.onemap.db.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class InsertOrUpdateBean implements Serializable {
    public String name;
    public String operator;
    public HashMap<String, String> entity;
    public String condition;
    public String[] params;

    @Override
    public String toString() {
        // entity must not be null here, since toString is called on it directly; a null params
        // prints as "null".
        return "InsertOrUpdateBean{" +
                "name='" + name + '\'' +
                ", operator='" + operator + '\'' +
                ", entity=" + entity.toString() +
                ", condition='" + condition + '\'' +
                ", params=" + Arrays.toString(params) +
                '}';
    }
}
