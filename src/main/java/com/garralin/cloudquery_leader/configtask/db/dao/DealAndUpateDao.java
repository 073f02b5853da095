package com.garralin.cloudquery_leader.configtask.db.dao;

/**
 * Each step returns its outcome as a boolean and takes a caller-owned trace buffer.
 */
public interface DealAndUpateDao {


    boolean addGstTable(StringBuffer trace);

    boolean dealOtherTables(StringBuffer trace);

    boolean addMediaTables(StringBuffer trace);

    boolean updateTable(StringBuffer trace);
}
