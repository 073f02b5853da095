package com.garralin.cloudquery_leader.camera;

import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The photo screen of a mission's media cell (type, sub type and index): SimpleCameraActivity
 * shooting into "savedir". On leaving, the last photo taken here is handed back as the cell's
 * picture: media_type, pic_type (the sub type), pic_index, pic_path, pic_time and the position
 * its photo records (pic_lon / pic_lat, -1 when it has none; pic_azimuth -1).
 */
public class TakePicActivity extends SimpleCameraActivity {
    private String saveDir;
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        saveDir = intent.getStringExtra("savedir");
        intent.putExtra("media_dir", saveDir);
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        File photo = lastPhoto(saveDir, startTime);
        if (photo != null) {
            Intent in = getIntent();
            Intent data = new Intent();
            data.putExtra("media_type", in.getIntExtra("picType", -1));
            data.putExtra("pic_type", in.getIntExtra("subType", -1));
            data.putExtra("pic_index", in.getIntExtra("index", -1));
            data.putExtra("pic_path", photo.getAbsolutePath());
            data.putExtra("pic_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(new Date(photo.lastModified())));
            double lon = -1, lat = -1;
            try {
                float[] latLong = new float[2];
                if (new ExifInterface(photo.getAbsolutePath()).getLatLong(latLong)) {
                    lat = latLong[0];
                    lon = latLong[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            data.putExtra("pic_lon", lon);
            data.putExtra("pic_lat", lat);
            data.putExtra("pic_azimuth", -1.0);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    /** The newest .jpg in dir written since 'since'; null when there is none. */
    static File lastPhoto(String dir, long since) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        File last = null;
        if (files != null) {
            for (File f : files) {
                if (f.getName().toLowerCase().endsWith(".jpg") && f.lastModified() >= since - 1000
                        && (last == null || f.lastModified() > last.lastModified())) {
                    last = f;
                }
            }
        }
        return last;
    }
}
