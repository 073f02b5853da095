/*
 * Camera for a configured task's parcel. The task info comes from the "taskinfo" intent extra,
 * loadMedias opens the task's own database and reads the parcel's medias by galleryId, and
 * saveMedia inserts each new media into that same database. saveMedia uses the data manager that
 * loadMedias opens, so it needs loadMedias to have run first.
 */
package com.garralin.cloudquery_leader.configtask.camera;

import android.os.Bundle;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera of a configured task's parcel (tuban): the gallery camera, whose new photos and
 * videos are stored as medias of the parcel in the task's database.
 */
public class ConfigTaskSelfCameraActivity extends SelfCameraActivity {
    private ConfigTaskInfo taskInfo;
    private ConfigTaskDataManager dataManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The task info is read before super.onCreate, so it is already set when the base class's
        // creation work runs.
        taskInfo = (ConfigTaskInfo) getIntent().getSerializableExtra("taskinfo");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Media> loadMedias(StringBuffer error) {
        // Without task info, loadMedias returns null and leaves the error buffer empty.
        if (taskInfo == null) {
            return null;
        }
        // A table name of "t1" gives CONFIG_TASK_PATH/t1.db.
        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(this, dbPath, taskInfo.f_tablename);
        List<Media> existing = dataManager.selectMediasByGalleryId(galleryId, error);
        // When the select returns null, an empty list is returned, so the camera still opens.
        return existing != null ? existing : new ArrayList<Media>();
    }

    @Override
    protected boolean saveMedia(Media media, StringBuffer error) {
        return dataManager.insertMedia(media, error);
    }
}
