/*
 * Lists the device's pictures newest first in a grid, lets the user choose them, and returns their
 * paths. loadPhotos fills photos once in onCreate before the adapter is made. Both the adapter and
 * the click listener shift grid positions by one when the camera tile takes position 0. choose
 * keeps the ordered selected list, which the adapter reads for the number marks and updateDone
 * reads for the button. A camera shot or a single-mode pick replaces the selection and returns at
 * once through returnSelected.
 */
package com.garralin.cloudquery_leader.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's picture chooser. Extras: "is_show_camera" puts a camera tile first, "select_mode"
 * 0 picks one picture and returns at once, 1 picks up to "max_num" (9 when not given) and returns
 * on the done button, "str_title" is the title. The result carries the starting extras back
 * with the chosen paths under "picker_result".
 */
public class PhotoPickerActivity extends Activity {
    public static final String EXTRA_RESULT = "picker_result";
    private static final int MODE_SINGLE = 0;
    private static final int REQUEST_CAMERA = 1;

    /**
     * Paths in grid order, without the camera tile; filled once and not changed afterwards.
     */
    private final List<String> photos = new ArrayList<>();
    /**
     * Chosen paths in the order chosen; this order gives the numbers on the marks and the order of
     * the result.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private boolean showCamera;
    private int selectMode;
    private int maxNum;
    /**
     * File the camera is asked to write; set just before the camera starts and checked when its
     * result comes back.
     */
    private File cameraFile;
    private TextView doneText;
    private PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        showCamera = getIntent().getBooleanExtra("is_show_camera", false);
        selectMode = getIntent().getIntExtra("select_mode", MODE_SINGLE);
        maxNum = getIntent().getIntExtra("max_num", 9);
        String title = getIntent().getStringExtra("str_title");
        ((TextView) findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(title) ? "选择图片" : title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneText = findViewById(R.id.tv_done);
        // Only multiple mode has a done button; single mode returns straight from choose.
        doneText.setVisibility(selectMode == MODE_SINGLE ? View.GONE : View.VISIBLE);
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelected();
            }
        });
        // Loaded before the adapter is made, so the first count the grid asks for already holds
        // every picture.
        loadPhotos();
        GridView grid = findViewById(R.id.grid_photos);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    // The camera tile shifts pictures by one: with the camera on, position 3 is
                    // photos.get(2).
                    choose(photos.get(showCamera ? position - 1 : position));
                }
            }
        });
        // Shows "完成(0/max)" and disables the button before anything is chosen.
        updateDone();
    }

    private void loadPhotos() {
        String[] columns = {MediaStore.Images.Media.DATA};
        // Only the file path column is read, newest first by date added.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file is gone, are skipped, so each listed path
                // existed at load time.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    photos.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void choose(String path) {
        // Single mode drops any earlier pick and returns at once.
        if (selectMode == MODE_SINGLE) {
            selected.clear();
            selected.add(path);
            returnSelected();
            return;
        }
        // Tapping a chosen picture unchooses it; the later marks then count down by one.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxNum) {
            Toast.makeText(this, "最多选择" + maxNum + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        doneText.setText("完成(" + selected.size() + "/" + maxNum + ")");
        // Done stays disabled until at least one picture is chosen.
        doneText.setEnabled(!selected.isEmpty());
    }

    private void openCamera() {
        // The app's own external pictures folder; the millisecond time in the name keeps shots
        // apart.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera app gets a content URI from the FileProvider whose authority is the package
        // name plus ".fileprovider", with write access granted by the flag below.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // When no app can take the picture, shows a message instead of starting.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when a successful shot left its file behind; a cancelled shot leaves the
        // selection as it was.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            // A shot replaces any selection and returns, even in multiple mode.
            selected.clear();
            selected.add(cameraFile.getAbsolutePath());
            returnSelected();
        }
    }

    private void returnSelected() {
        // Copies the starting intent so every extra the caller sent goes back with the result;
        // clearing the component leaves it as plain data.
        Intent data = new Intent(getIntent());
        data.setComponent(null);
        data.putStringArrayListExtra(EXTRA_RESULT, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell for the camera tile.
            return photos.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cell is a quarter of the grid's width tall, or 240 px while the grid has no width
            // yet.
            int side = parent.getWidth() / 4;
            // Each cell is built afresh, so its mark matches the selection at the moment of each
            // notifyDataSetChanged.
            FrameLayout cell = new FrameLayout(PhotoPickerActivity.this);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side > 0 ? side : 240));
            if (showCamera && position == 0) {
                TextView camera = new TextView(PhotoPickerActivity.this);
                camera.setText("拍照");
                camera.setGravity(Gravity.CENTER);
                camera.setTextColor(Color.WHITE);
                camera.setBackgroundColor(0xFF546E7A);
                cell.addView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return cell;
            }
            String path = photos.get(showCamera ? position - 1 : position);
            ImageView image = new ImageView(PhotoPickerActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xFFCFD8DC);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(PhotoPickerActivity.this).load(new File(path)).into(image);
            if (selected.contains(path)) {
                TextView mark = new TextView(PhotoPickerActivity.this);
                // The mark shows the 1-based place in the selection: with selected [a, b], b shows
                // 2.
                mark.setText(String.valueOf(selected.indexOf(path) + 1));
                mark.setTextColor(Color.WHITE);
                mark.setGravity(Gravity.CENTER);
                mark.setBackgroundColor(0xFF1E88E5);
                cell.addView(mark, new FrameLayout.LayoutParams(48, 48, Gravity.TOP | Gravity.END));
            }
            return cell;
        }
    }
}
