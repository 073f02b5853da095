package com.garralin.cloudquery_leader.configtask.camera;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Bundle;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.SimpleCameraActivity;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The camera of a configured task's parcel (tuban): SimpleCameraActivity shooting into
 * gallery_dir/media/gallery_id. On leaving, every photo or video of that folder that the task's
 * database does not hold yet is stored as a media of the parcel, with the typetype the form asked
 * for (f_type_type) and the position its photo records (else the fix the camera shot at); "isAdd"
 * tells the caller whether anything was added.
 */
public class ConfigTaskSelfCameraActivity extends SimpleCameraActivity {
    private String galleryId;
    private String mediaDir;
    private ConfigTaskInfo taskInfo;
    private int typeType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        galleryId = intent.getStringExtra("gallery_id");
        mediaDir = intent.getStringExtra("gallery_dir") + File.separator + "media" + File.separator + galleryId;
        taskInfo = (ConfigTaskInfo) intent.getSerializableExtra("taskinfo");
        typeType = intent.getIntExtra("f_type_type", 0);
        new File(mediaDir).mkdirs();
        intent.putExtra("media_dir", mediaDir);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("isAdd", addNewMedias() > 0);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /** Adds the folder's photos (.jpg) and videos (.mp4) that the parcel lacks; returns how many. */
    private int addNewMedias() {
        File[] files = new File(mediaDir).listFiles();
        if (files == null || galleryId == null || taskInfo == null) {
            return 0;
        }
        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
        ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(this, dbPath, taskInfo.f_tablename);
        StringBuffer error = new StringBuffer();
        List<String> known = new ArrayList<>();
        List<Media> existing = dataManager.selectMediasByGalleryId(galleryId, error);
        for (Media media : existing != null ? existing : new ArrayList<Media>()) {
            known.add(media.getLocalPath());
        }
        String userId = ((SurveyApp) getApplication()).getUserID();
        // the camera shoots only at a fix: the last one is where a photo that records no position was taken
        Location fix = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        int added = 0;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            boolean photo = name.endsWith(".jpg");
            if ((!photo && !name.endsWith(".mp4")) || known.contains(file.getAbsolutePath())) {
                continue;
            }
            Media media = new Media();
            media.setId(UUID.randomUUID().toString());
            media.setGalleryOrDailyTaskId(galleryId);
            media.setType(photo ? Media.TYPE_PHOTO : Media.TYPE_VIDEO);
            media.setTypeType(typeType);
            media.setTime(String.valueOf(file.lastModified()));
            media.setLocalPath(file.getAbsolutePath());
            media.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s", userId, galleryId,
                    media.getTime(), media.getType(), media.getId(), photo ? "jpg" : "mp4"));
            if (fix != null) {
                media.setLat(fix.getLatitude());
                media.setLon(fix.getLongitude());
            }
            if (photo) {
                try {
                    float[] latLong = new float[2];
                    if (new ExifInterface(file.getAbsolutePath()).getLatLong(latLong)) {
                        media.setLat(latLong[0]);
                        media.setLon(latLong[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (dataManager.insertMedia(media, error)) {
                added++;
            }
        }
        return added;
    }
}
