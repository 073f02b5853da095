/*
 * Three table-maintenance steps, each returning success and taking a buffer for error text.
 */
package com.garralin.cloudquery_gansu.configtask.db.dao;

public interface DealAndUpateDao {
    boolean updateTable(StringBuffer error);
    boolean dealOtherTables(StringBuffer error);
    boolean addMediaTables(StringBuffer error);
}
