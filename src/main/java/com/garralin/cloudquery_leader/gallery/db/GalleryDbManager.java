package com.garralin.cloudquery_leader.gallery.db;

import android.content.Context;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;

import java.util.ArrayList;
import java.util.List;

import app.db2.TaskDao;

/**
 * Imports the task files that task messages bring into the gallery store (TaskDao). A file of the
 * farmland-transfer business (origin type "-7") goes through importLzgdData, any other through the
 * supervision-task import (importDczfTask), as the data-load screens do.
 */
public class GalleryDbManager {
    private static GalleryDbManager instance;
    private final Context context;

    private GalleryDbManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GalleryDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new GalleryDbManager(context);
        }
        return instance;
    }

    /**
     * @param filePath       the downloaded task database
     * @param taskOrigType   the business the message came from; returned in sourceList when tasks are added
     * @param taskOrigId     the origin id of the message's tasks
     * @param revokeTaskList ids the server has revoked: they are not imported
     * @param idList         [out] ids of the imported projects
     * @param typeList       [out] ids of the imported parcels
     * @param sourceList     [out] the business of the imported tasks
     * @param skipIds        ids already imported, not imported again
     */
    public boolean importTaskFiles(String filePath, String taskOrigType, String taskOrigId, List revokeTaskList,
                                   List<String> idList, List<String> typeList, List<String> sourceList,
                                   List<String> skipIds, StringBuffer err) {
        List<String> skip = new ArrayList<>(skipIds);
        for (Object id : revokeTaskList) {
            skip.add(String.valueOf(id));
        }
        List<Gallery> galleries = new ArrayList<>();
        TaskDao taskDao = TaskDao.getInstance(context);
        boolean ok = "-7".equals(taskOrigType)
                ? taskDao.importLzgdData(filePath, skip, idList, typeList, galleries, err)
                : taskDao.importDczfTask(filePath, skip, idList, typeList, galleries, err);
        if (ok && (!idList.isEmpty() || !typeList.isEmpty())) {
            sourceList.add(taskOrigType);
        }
        return ok;
    }
}
