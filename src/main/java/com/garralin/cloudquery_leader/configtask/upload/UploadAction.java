/*
 * Declares two upload preparation steps: one from a database path and serial, one from a checked
 * record list. Each returns a boolean.
 */
package com.garralin.cloudquery_leader.configtask.upload;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;

import java.util.List;

public interface UploadAction {
    boolean initUploadDb(String dbPath, String serial, StringBuffer strUploadMsg);
    boolean initUploadDbDatas(List<ConfigTaskTuban> checkTubanLst, StringBuffer strUploadMsg);
}
