/*
 * Lists JPEG and PNG images from the device's shared media store whose folder path contains DCIM,
 * newest first, and shows them as a three-column grid of thumbnails. onCreate fills imagePaths
 * synchronously through loadImagePaths before it builds the adapter, so the adapter starts with
 * the full list and nothing later changes it. ImageAdapter inflates one cell per path and hands
 * that path to Glide for decoding.
 */
package com.garralin.cloudquery_leader;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_gansu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TestActivity extends AppCompatActivity {

    /**
     * Filled once by loadImagePaths; the adapter is given this same list object, not a copy.
     */
    private List<String> imagePaths = new ArrayList<String>();
    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;

    private void loadImagePaths() {
        Uri externalImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Asks only for the three listed MIME types, bound in order to the three placeholders, and
        // sorts by modification time descending so the newest image comes first.
        Cursor cursor = getContentResolver().query(externalImageUri, null, MediaStore.Images.Media.MIME_TYPE + " in(?, ?,?)", new String[] {"image/jpeg", "image/png", "image/jpg"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        int columnIndexOrThrow = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (cursor.moveToFirst()) {
            do {
                String path = cursor.getString(columnIndexOrThrow);
                File parentFile = new File(path).getParentFile();
                if (parentFile != null) {
                    // The folder path is upper-cased before the test, so a folder such as
                    // /storage/emulated/0/dcim/Camera matches as well as one under DCIM; files
                    // with no parent folder are skipped.
                    if (parentFile.getAbsolutePath().toUpperCase(Locale.getDefault()).contains("DCIM")) {
                        // 所在目录路径包含DCIM时加入列表
                        this.imagePaths.add(path);
                    }
                }
            } while (cursor.moveToNext());
        }

        // 释放资源
        cursor.close();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        recyclerView = findViewById(R.id.test_recyclerview);
        loadImagePaths();
        imageAdapter = new ImageAdapter(imagePaths);
        recyclerView.setAdapter(imageAdapter);
        // Three spans in a vertical grid: positions 0 to 2 form the first row, 3 to 5 the second,
        // and so on.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        private List<String> paths = new ArrayList<String>();

        public ImageAdapter(List<String> paths) {
            this.paths = paths;
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attach_media, parent, false);
            return new ImageViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            String path = paths.get(position);
            // Glide loads the file path as a bitmap; into() on a reused ImageView replaces any
            // earlier request for it, so a recycled cell does not show the previous image.
            Glide.with(holder.itemView).asBitmap().load(path).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, giving zero cells.
            return paths == null?0:paths.size();
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.grid_item_iv_add);
            }
        }
    }
}
