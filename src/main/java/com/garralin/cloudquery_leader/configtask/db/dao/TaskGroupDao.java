/*
 * Generic contract to add, update, delete by id, clear and list task groups of type T.
 */
package com.garralin.cloudquery_leader.configtask.db.dao;

import java.util.List;

public interface TaskGroupDao<T> {
    void addTaskGroup(T taskGroup);
    void updateTaskGroup(T taskGroup);
    void deleteTaskGroup(String id);
    void clearTaskGroup();
    List<T> getAllTaskGroup();
}
