/*
 * Abstract supplier of the PreviewView that camera frames render into.
 */
package app.camera;

import androidx.camera.view.PreviewView;

/**
 * 预览的数据源
 */
public abstract class PreviewSource {

    public abstract PreviewView getPreviewView();
}
