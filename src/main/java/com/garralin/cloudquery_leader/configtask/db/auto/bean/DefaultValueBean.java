package com.garralin.cloudquery_leader.configtask.db.auto.bean;

/**
 * A field's default value as its f_defaultvalue JSON gives it, {"value":"...","fields":"a,b"}:
 * with no fields, value is the default itself; with fields, value is an expression over those
 * fields' values.
 */
public class DefaultValueBean {

    private String value;
    private String fields;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }
}
