/*
 * Column types that a TableField annotation can declare for a field.
 */
package com.garralin.cloudquery_leader.configtask.db.annotation;

public enum FieldType {
    VARCHAR, TEXT, VARCHAR2, BOLB, INT, STRING, DOUBLE;

    private FieldType() {
    }
}
