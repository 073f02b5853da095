package com.mitavan.zxjg.h5task;

import com.garralin.cloudquery_gansu.R;

/**
 * View ids of the H5 page (activity_h5) and of its video link screen (activity_webrtc_video).
 */
public final class ViewIds {
    public static final int h5RootViewId = R.id.h5_root_view;
    public static final int hawkeyeView = R.id.hawkeye_view;
    public static final int hangUpButton = R.id.hang_up_button;
    public static final int uavSwitchButton = R.id.uav_switch_button;
    public static final int cameraSwitchButton = R.id.camera_switch_button;
    public static final int statusText = R.id.status_text;
    public static final int remoteRenderer = R.id.remote_renderer;
}
