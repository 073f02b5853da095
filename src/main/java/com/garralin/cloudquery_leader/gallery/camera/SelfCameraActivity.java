package com.garralin.cloudquery_leader.gallery.camera;

import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;

import com.garralin.cloudquery_leader.camera.SimpleCameraActivity;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.db2.TaskDao;

/**
 * The camera of a gallery (snap or task parcel): SimpleCameraActivity shooting into the gallery's
 * media folder (gallery_dir/media/gallery_id). On leaving, every photo or video in that folder
 * that the gallery does not list yet is added to it as a media, with the position its photo
 * records; the caller is told through "isAdd" whether anything was added.
 */
public class SelfCameraActivity extends SimpleCameraActivity {
    private String galleryId;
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
        data.putExtra("isAdd", addNewMedias(this, galleryId, mediaDir) > 0);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /** Adds the folder's photos (.jpg) and videos (.mp4) that the gallery lacks; returns how many. */
    static int addNewMedias(android.content.Context context, String galleryId, String mediaDir) {
        File[] files = new File(mediaDir).listFiles();
        if (files == null || galleryId == null) {
            return 0;
        }
        StringBuffer error = new StringBuffer();
        TaskDao taskDao = TaskDao.getInstance(context);
        List<Media> existing = new ArrayList<>();
        taskDao.loadMediaByGalleryId(galleryId, existing, error);
        List<String> known = new ArrayList<>();
        for (Media media : existing) {
            known.add(media.getLocalPath());
        }
        Gallery gallery = new Gallery();
        gallery.setId(galleryId);
        taskDao.getGalleryByIdFromDb(gallery, error);
        int added = 0;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            boolean photo = name.endsWith(".jpg");
            if ((!photo && !name.endsWith(".mp4")) || known.contains(file.getAbsolutePath())) {
                continue;
            }
            Media media = new Media();
            media.setId(UUID.randomUUID().toString());
            media.setGalleryOrDailyTaskId(galleryId);
            media.setType(photo ? Media.TYPE_PHOTO : Media.TYPE_VIDEO);
            media.setTime(String.valueOf(file.lastModified()));
            media.setLocalPath(file.getAbsolutePath());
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
            if (taskDao.saveMediaToDb(media, gallery, true, error)) {
                added++;
            }
        }
        return added;
    }
}
