/*
 * Contract for a store holding rows of type T and Media photo records side by side. Writes return
 * a boolean for success and take a caller-supplied StringBuffer for error text, reads return
 * lists, and the count methods return ints. Overloads that take an SQLiteDatabase let the caller
 * pass in a database it already holds.
 */
package com.garralin.cloudquery_gansu.configtask.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_gansu.gallery.bean.Media;

import java.util.List;

public interface ConfigTaskDataDao<T> {
    public boolean insertData(T info, StringBuffer errorInfo);
    public boolean insertDatas(List<T> infos, StringBuffer errorInfo);
    public boolean insertWithUpadateDatas(List<T> infos, StringBuffer errorInfo);
    /**
     * 更新对应的数据
     * @return 是否更新成功
     */

    public boolean updateData(T info, String whereClause, String[] whereArgs);
    public boolean updateData(SQLiteDatabase db,T info,String whereClause, String[] whereArgs);
    public void deleteAllDatas();
    public int selectDatasSize();
    /**
     * 选择未开始提交的部分
     */
    public int selectNotStartDatasSize();
    public int selectInvestigateDatasSize();

    /*获取已提交的数量*/
    public int selectUpdatedDatasSize();
    /**
     * Parameters are named like those of SQLiteDatabase.query; each selectDatas variant returns T
     * rows, with error text written to errorInfo.
     */
    public List<T> selectDatas(String[] columns, String selection, String[] selectionArgs,
                               String groupBy, String orderBy,
                               StringBuffer errorInfo);
    public List<T> selectDatas(String sql, StringBuffer errorInfo);
    public List<T> selectDatas(SQLiteDatabase db,String sql, StringBuffer errorInfo);
   public List<T> selectDatas(String selection, String[] selectionArgs,
                               String groupBy, String orderBy,
                               StringBuffer errorInfo);



    /**
     * Deletion returns nothing, so callers cannot tell whether any row matched.
     */
    public void deleteData(String whereClause, String[] whereArgs);
    public void deleteData(String whereClause);
    //照片操作
    public boolean insertMedia(Media media, StringBuffer errorInfo);
    public boolean updateMedia(Media media, String whereClause, String[] whereArgs);
    /**
     * Takes a single boolean instead of a whole Media and applies it to the rows chosen by
     * whereClause and whereArgs.
     */
    public boolean updateMediaStatus(boolean status, String whereClause, String[] whereArgs);


    public void deleteMedia(String whereClause, String[] whereArgs);
    /**
     * Media lookups by gallery id, by raw SQL, or by the same query parts as selectDatas.
     */
    public List<Media> selectMediasByGalleryId(String galleryId, StringBuffer errorInfo);
    public List<Media> selectMedias(String[] columns, String selection,
                                    String[] selectionArgs, String groupBy,
                                    String orderBy, StringBuffer errorInfo);
    public List<Media> selectMedias(String sql, StringBuffer errorInfo);
    public List<Media> selectMedias(String selection,
                                    String[] selectionArgs, String groupBy,
                                    String orderBy, StringBuffer errorInfo);
}
