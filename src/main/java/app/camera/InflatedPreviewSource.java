/*
 * Inflates the dialog layout into the given parent and keeps its PreviewView, which the camera
 * controller uses as the preview surface.
 */
package app.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.view.PreviewView;

import com.mitavan.onemap.multimedia.LayoutIds;
import com.mitavan.onemap.multimedia.MultiMediaIds;

/**
 * 预览布局的数据源。
 */
public class InflatedPreviewSource extends PreviewSource {

    final PreviewView previewView;

    public InflatedPreviewSource(Context context, ViewGroup parent) {
        // With a non-null parent, View.inflate attaches the layout and returns the parent, so the
        // lookup searches the parent's whole hierarchy.
        View root = View.inflate(context, LayoutIds.layoutDialog, parent);
        previewView = root.findViewById(MultiMediaIds.previewView);
    }

    @Override
    public PreviewView getPreviewView() {
        return previewView;
    }
}
