/*
 * Generic data-access contract for lower config tasks of type T: add, update, delete by id, and
 * look them up by class id, table id, parent id or id.
 */
package com.garralin.cloudquery_leader.configtask.db.dao;

import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskGroup;

import java.util.List;

public interface AllConfigInfoDao<T> {
    void addLowerConfigTask(T configTask);

    boolean addLowerConfigTaskNew(T configTaskBase);

    void updateLowerConfigTask(T configTask);

    void deleteLowerConfigTask(String id);

    List<T> getAllLowerConfigTask();

    /**
     * Unlike most lookups here, these two return LownerConfigInfo rather than T.
     */
    List<LownerConfigInfo> getLowerConfigTasksEmptyClassId();

    List<LownerConfigInfo> getLowerConfigTaskByClass(TaskGroup TaskGroup);

    List<T> getLowerConfigTaskByClassId(String classId);

    T getLowerConfigTaskByTableId(String TableId);

    List<T> getLowerConfigTaskByParentId(String parentId);

    T getLowerConfigTask(String id);
}
