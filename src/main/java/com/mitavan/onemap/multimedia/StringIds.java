/*
 * Gives each message of the multimedia screens a short constant bound to an R.string id of the
 * app; the wording lives in the string resources, so texts change there while these names stay.
 */
package com.mitavan.onemap.multimedia;

import com.garralin.cloudquery_gansu.R;

/**
 * String ids of the capture screen's tips and messages. The accuracy warnings are the wind level
 * texts that DirectionUtils shows for the phone's tilt.
 */
public final class StringIds {
    public static final int videoLimitReached = R.string.multimedia_video_limit_reached;
    public static final int satelliteEnoughText = R.string.multimedia_satellite_enough;
    public static final int satelliteLackText = R.string.multimedia_satellite_lack;
    /**
     * These two reuse the wind level strings rather than multimedia_ ones, so editing the wind
     * level texts also changes the accuracy warnings shown on the capture screen.
     */
    public static final int accuracyWarnText = R.string.wind_level_medium;
    public static final int accuracySevereText = R.string.wind_level_high;
    public static final int accuracyCheckValue = R.string.multimedia_accuracy_check_value;
    public static final int accuracyCheckTip = R.string.multimedia_accuracy_check_tip;
    public static final int cannotTakePictureTip = R.string.multimedia_cannot_take_picture_tip;
    public static final int cannotTakePictureReason = R.string.multimedia_cannot_take_picture_reason;
    public static final int distanceTooFarTip = R.string.multimedia_distance_too_far_tip;
    public static final int tipSuffix = R.string.multimedia_tip_suffix;
    public static final int permissionDenied = R.string.multimedia_permission_denied;
    public static final int recordBlocked = R.string.multimedia_record_blocked;
    public static final int restricted = R.string.multimedia_restricted;
    public static final int waitingMessage = R.string.multimedia_waiting_message;
    public static final int mapNotReady = R.string.multimedia_map_not_ready;
}
