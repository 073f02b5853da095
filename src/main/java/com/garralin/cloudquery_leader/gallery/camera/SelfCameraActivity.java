package com.garralin.cloudquery_leader.gallery.camera;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Bundle;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.SimpleCameraActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.db2.TaskDao;

/**
 * The camera of a gallery (snap or task parcel): SimpleCameraActivity shooting into the gallery's
 * media folder (gallery_dir/media/gallery_id). On leaving, every photo or video in that folder
 * that the gallery does not list yet is added to it as a media, with the typetype the page asked
 * for (f_type_type), its own server path (media/user/gallery/time/type/id.ext) and the position
 * its photo records (else the fix the camera shot at); the caller is told through "isAdd" whether
 * anything was added. A configured task's camera keeps its media elsewhere through loadMedias and
 * saveMedia.
 */
public class SelfCameraActivity extends SimpleCameraActivity {
    protected String galleryId;
    private String mediaDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        galleryId = intent.getStringExtra("gallery_id");
        mediaDir = intent.getStringExtra("gallery_dir") + File.separator + "media" + File.separator + galleryId;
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

    /** The medias the gallery holds already; null when there is nowhere to add new ones. */
    protected List<Media> loadMedias(StringBuffer error) {
        List<Media> existing = new ArrayList<>();
        TaskDao.getInstance(this).loadMediaByGalleryId(galleryId, existing, error);
        return existing;
    }

    /** Stores a new media of the gallery. */
    protected boolean saveMedia(Media media, StringBuffer error) {
        TaskDao taskDao = TaskDao.getInstance(this);
        Gallery gallery = new Gallery();
        gallery.setId(galleryId);
        taskDao.getGalleryByIdFromDb(gallery, error);
        return taskDao.saveMediaToDb(media, gallery, true, error);
    }

    /** Adds the folder's photos (.jpg) and videos (.mp4) that the gallery lacks; returns how many. */
    private int addNewMedias() {
        File[] files = new File(mediaDir).listFiles();
        StringBuffer error = new StringBuffer();
        List<Media> existing = files == null || galleryId == null ? null : loadMedias(error);
        if (existing == null) {
            return 0;
        }
        List<String> known = new ArrayList<>();
        for (Media media : existing) {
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
            media.setTypeType(getIntent().getIntExtra("f_type_type", 0));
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
            if (saveMedia(media, error)) {
                added++;
            }
        }
        return added;
    }
}
