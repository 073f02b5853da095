/*
 * Declares two upload steps that return success and put failure text in errorMsg: creating a db
 * file from a name and path, and writing tasks into it.
 */
package com.garralin.cloudquery_gansu.configtask.upload;

import com.garralin.cloudquery_gansu.configtask.db.bean.ConfigTaskTuban;

import java.util.List;

public interface UploadAction {
    /** 
     * Description: 初始化一个上传使用的db文件<br> 
     */
    boolean initUploadDb(String dbName, String dbPath,StringBuffer errorMsg);

    /**
     * Description: 将任务写入到db中 <br>
     */
    boolean initUploadDbDatas(List<ConfigTaskTuban> tubanList,StringBuffer errorMsg);
}
