/*
 * Contract for records of type T keyed by a lowerId string: add, update, fetch one, delete, and
 * list.
 */
package com.garralin.cloudquery_gansu.configtask.db.dao;

import java.util.List;

public interface AllConfigInfoDao<T> {
    public void addLowerConfigTask(T info);
    public void updateLowerConfigTask(T info);
    public void deleteLowerConfigTask(String lowerId);
    public T getLowerConfigTask(String lowerId);
    public List<T> getAllLowerConfigTask();
}
