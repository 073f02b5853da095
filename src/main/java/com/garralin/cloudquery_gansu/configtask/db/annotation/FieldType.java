/*
 * Column types that a TableField annotation can declare for a bean field.
 */
package com.garralin.cloudquery_gansu.configtask.db.annotation;

public enum FieldType {
    VARCHAR,
    TEXT,
    VARCHAR2,
    BOLB,
    INT,
    STRING,
    DOUBLE;
}
