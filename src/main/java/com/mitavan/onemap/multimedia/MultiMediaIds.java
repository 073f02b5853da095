/*
 * Each constant holds one id from the app's generated R class under the short name the multimedia
 * code uses, so that code reaches the app's views through these names.
 */
package com.mitavan.onemap.multimedia;

import com.garralin.cloudquery_gansu.R;

/**
 * View ids of the capture screen (activity_multi_media), its camera overlay and the preview layout.
 * The HD check box is one view, looked up as cbHd by the screen and as checkBox by the photo presenter.
 */
public final class MultiMediaIds {
    /**
     * The values are plain resource ints, so two constants with the same value stand for the same
     * view; every id here is distinct except the HD check box pair below.
     */
    public static final int surfaceContainer = R.id.multimedia_surface_container;
    public static final int focusHint = R.id.multimedia_focus_hint;
    public static final int hawkeyeView = R.id.multimedia_hawkeye_view;
    public static final int backTx = R.id.multimedia_back;
    public static final int btnBtn = R.id.multimedia_mode_switch;
    public static final int bottomPhotoLayout = R.id.multimedia_bottom_photo;
    public static final int photoPreview = R.id.multimedia_photo_preview;
    public static final int videoIcon = R.id.multimedia_video_icon;
    public static final int tvSetting = R.id.multimedia_setting;
    /**
     * cbHd and checkBox must stay on the same id: pointing one of them elsewhere would make the
     * screen and the photo presenter read different check boxes.
     */
    public static final int cbHd = R.id.multimedia_hd;
    public static final int checkBox = R.id.multimedia_hd;
    public static final int shutter = R.id.multimedia_shutter;
    public static final int secondaryButton = R.id.multimedia_secondary_button;
    public static final int recordStartView = R.id.multimedia_record_start;
    public static final int extraControls = R.id.multimedia_extra_controls;
    public static final int directionText = R.id.multimedia_direction;
    public static final int accuracyText = R.id.multimedia_accuracy;
    public static final int satelliteText = R.id.multimedia_satellite;
    public static final int signalIcon = R.id.multimedia_signal_icon;
    public static final int distanceLabel = R.id.multimedia_distance_label;
    public static final int distanceText = R.id.multimedia_distance;
    public static final int cameraView = R.id.multimedia_camera_view;
    public static final int focusView = R.id.multimedia_focus_view;
    public static final int zoomIn = R.id.multimedia_zoom_in;
    public static final int zoomOut = R.id.multimedia_zoom_out;
    public static final int switchCamera = R.id.multimedia_switch_camera;
    public static final int previewView = R.id.multimedia_preview_view;
}
