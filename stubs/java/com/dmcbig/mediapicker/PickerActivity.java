// Stand-in for the MediaPicker library (com.dmcbig.mediapicker, not served by any registry): the
// picker screen. It lists the device's images (and videos in PICKER_IMAGE_VIDEO mode) from
// MediaStore, newest first, in a grid drawn by the app's own MediaAdapter, with a folder choice
// drawn by its FolderAdapter; "done" hands the chosen media back with RESULT_CODE.
package com.dmcbig.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dmcbig.mediapicker.entity.Folder;
import com.dmcbig.mediapicker.entity.Media;

import java.io.File;
import java.util.ArrayList;

import app.mediapicker.ui.FolderAdapter;
import app.mediapicker.ui.GridSpacingDecoration;
import app.mediapicker.ui.MediaAdapter;

public class PickerActivity extends Activity {
    private MediaAdapter mediaAdapter;
    private FolderAdapter folderAdapter;
    private Button folderButton;
    private Button doneButton;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int mode = intent.getIntExtra(PickerConfig.SELECT_MODE, PickerConfig.PICKER_IMAGE);
        long maxSize = intent.getLongExtra(PickerConfig.MAX_SELECT_SIZE, Long.MAX_VALUE);
        maxCount = intent.getIntExtra(PickerConfig.MAX_SELECT_COUNT, 40);
        ArrayList<Media> selected = intent.getParcelableArrayListExtra(PickerConfig.DEFAULT_SELECTED_LIST);

        ArrayList<Folder> folders = loadFolders(mode == PickerConfig.PICKER_IMAGE_VIDEO);
        mediaAdapter = new MediaAdapter(folders.get(0).getMedias(), this, selected, maxCount, maxSize);
        mediaAdapter.setListener(new MediaAdapter.OnMediaSelectListener() {
            @Override
            public void onItemSelected(View v, Media media, ArrayList<Media> selectedMedia) {
                updateDone(selectedMedia.size());
            }
        });
        folderAdapter = new FolderAdapter(folders, this);

        LinearLayout bar = new LinearLayout(this);
        folderButton = new Button(this);
        folderButton.setText(folders.get(0).name);
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolders();
            }
        });
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        bar.addView(folderButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(doneButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        updateDone(mediaAdapter.getSelectedMedia().size());

        RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, PickerConfig.GridSpanCount));
        grid.addItemDecoration(new GridSpacingDecoration(PickerConfig.GridSpanCount, PickerConfig.GridSpace));
        grid.setAdapter(mediaAdapter);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void updateDone(int count) {
        doneButton.setText("完成(" + count + "/" + maxCount + ")");
    }

    private void showFolders() {
        final ListPopupWindow popup = new ListPopupWindow(this);
        popup.setAnchorView(folderButton);
        popup.setAdapter(folderAdapter);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderAdapter.setSelectedIndex(position);
                folderButton.setText(folderAdapter.getItem(position).name);
                mediaAdapter.setMedias(folderAdapter.getSelectedFolderMedia());
                popup.dismiss();
            }
        });
        popup.show();
    }

    private void done() {
        Intent result = new Intent();
        result.putParcelableArrayListExtra(PickerConfig.EXTRA_RESULT, mediaAdapter.getSelectedMedia());
        setResult(PickerConfig.RESULT_CODE, result);
        finish();
    }

    /** Folder 0 holds every medium; the others one directory each, in the order first met. */
    private ArrayList<Folder> loadFolders(boolean withVideos) {
        ArrayList<Folder> folders = new ArrayList<>();
        folders.add(new Folder(withVideos ? "图片和视频" : "全部图片"));
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + (withVideos ? " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : "");
        String[] columns = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns._ID};
        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = getContentResolver().query(uri, columns, selection, null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return folders;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                String parent = new File(path).getParentFile() == null ? "" : new File(path).getParentFile().getName();
                Media media = new Media(path, cursor.getString(1), cursor.getLong(2), cursor.getInt(3),
                        cursor.getLong(4), cursor.getInt(5), parent);
                folders.get(0).addMedias(media);
                Folder folder = null;
                for (int i = 1; i < folders.size(); i++) {
                    if (folders.get(i).name.equals(parent)) {
                        folder = folders.get(i);
                    }
                }
                if (folder == null) {
                    folder = new Folder(parent);
                    folders.add(folder);
                }
                folder.addMedias(media);
            }
        } finally {
            cursor.close();
        }
        return folders;
    }
}
