/*
 * Data-access contract for records of type T and for Media rows: insert, update, delete, count and
 * query. Most mutating and query methods take a StringBuffer trace and return a boolean or a list,
 * and some overloads also take a SQLiteDatabase argument.
 */
package com.garralin.cloudquery_leader.configtask.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.util.List;

public interface ConfigTaskDataDao<T>{
    boolean insertData(T t, StringBuffer trace);

    /**
     * Overloads differ only in their extras: a plain where string, a where string with a String
     * array, or both plus a trace buffer and a boolean result.
     */
    void deleteData(String where);

    void deleteData(String where,String [] flag);

    void deleteAllDatas();

    boolean deleteData(String where, String[] flag, StringBuffer trace);

    boolean checkIsMyCreate(String id);

    boolean vacuum(StringBuffer trace);

    /**
     * The two cascade-flag variants differ in that this one reports a boolean while the next
     * returns nothing.
     */
    boolean deleteDataCaseById(String id, boolean cascade);

    void deleteDataCascadeById(String id, boolean cascade);

    void execSQL(String sql);

    boolean updateMediaStatus(boolean isLocal, String where, String[] select);

    void deleteMedia(String where, String[] select);

    /**
     * These counts return plain ints; which rows each one counts is left to the implementation.
     */
    int selectDatasSize();

    int selectNotStartDatasSize();

    int selectUpdatedDatasSize();

    int selectXfDatasSize();

    int selectMyDatasSize();

    int selectDatasSize(String select, String[] selectArgs);

    boolean insertDatas(List<T> t, StringBuffer trace);

    /**
     * Takes the same list as insertDatas plus an int updated value supplied by the caller.
     */
    boolean insertWithUpadateDatas(List<T> t, int updated, StringBuffer trace);

    /**
     * Unlike the other bulk methods, this one takes ConfigTaskTuban items instead of T, along with
     * two status ints and a cascade flag.
     */
    boolean updateDatas(List<ConfigTaskTuban> list, int upadteStatus, int currStatus, boolean cascae, StringBuffer trace);

    boolean updateData(T t, String where, String[] select);

    /**
     * Same as the overload above but with the database handle given by the caller.
     */
    boolean updateData(SQLiteDatabase db, T t, String where, String[] select);

    boolean insertMedia(Media media, StringBuffer trace);

    boolean updateMedia(Media media, String where, String[] select);

    boolean updateIsmy(SQLiteDatabase db,int ismy,String where, String[] select);

    List<T> selectDatas(String sql, StringBuffer trace);

    List<T> selectDatas(SQLiteDatabase db,String sql, StringBuffer trace);

    /**
     * Query overloads differ in how the query is described: a raw SQL string, a flag array with
     * selection args, having and order, a table with a TaskField list, or a table with columns,
     * selection and sort order.
     */
    List<T> selectDatas(String[] flag, String sql, String[] selectArgs, String having, String order, StringBuffer trace);

    List<T> selectDatas(String table,List<TaskField> fds, String sql, String[] selectArgs, String having, String order, StringBuffer trace);

    List<T> selectDatas(String table, List<TaskField> fds, StringBuffer trace);

    List<T> selectDatas(String table, String[] columns, String selection, String sortOrder, StringBuffer trace);

    List<Media> selectMedias(String sql, StringBuffer trace);

    List<Media> selectMedias(String table, String[] columns, String selection, String sortOrder, StringBuffer trace);

    List<Media> selectMedias(String[] flag, String sql, String[] selectArgs, String having, String order, StringBuffer trace);

    int selectMediaSize();

    List<Media> selectMediasByGalleryId(String gallid, StringBuffer trace);
}
