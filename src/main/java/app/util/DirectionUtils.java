/*
 * Maps wind-force numbers and compass angles to localized labels from WindDirectionRes. It also
 * flips or wraps angles so that getDirectionText can bucket them into its 0–359 bands.
 */
package app.util;

import android.content.Context;

import app.res.WindDirectionRes;

public class DirectionUtils {
    public static String getWindLevelText(Context context, int windForce) {
        int windLevelText;
        // Below 10 is low, 10 through 30 inclusive is medium and above 30 is high; negative values
        // fall in low.
        if (windForce < 10) {
            windLevelText = WindDirectionRes.windLevelLow;
        } else if (windForce >= 10 && windForce <= 30) {
            windLevelText = WindDirectionRes.windLevelMedium;
        } else {
            windLevelText = WindDirectionRes.windLevelHigh;
        }

        return context.getResources().getString(windLevelText);
    }

    public static float adjustAngle(float angle, boolean isInPhoneDirection) {
        if (isInPhoneDirection) {
            return angle;
        } else {
            // Turns the angle round by 180°: 90 becomes -90, -90 becomes 90 and 0 becomes 180, so
            // inputs in (-180, 180] stay within [-180, 180].
            if (angle > 0) {
                return angle - 180;
            } else {
                return angle + 180;
            }
        }
    }

    public static int normalizeAngle(float angle) {
        // Wraps and truncates toward zero: -90 gives 270, 370 gives 10 and -0.5 gives 359; inputs
        // below -360 stay negative because % keeps the dividend's sign.
        return (int) ((360 + angle) % 360);
    }

    public static String getDirectionText(Context context, int angle) {
        int directionText;
        // Seven 45° bands cover (15, 330]; everything else is north, including 0–15, 331–359,
        // negatives and values over 360. For example, 100 gives east and 15 gives north.
        if (angle <= 330 && angle > 15) {
            if (angle > 15 && angle <= 60) {
                directionText = WindDirectionRes.northEast;
            } else if (angle > 60&& angle <= 105) {
                directionText = WindDirectionRes.east;
            } else if (angle > 105 && angle <= 150) {
                directionText = WindDirectionRes.southEast;
            } else if (angle > 150 && angle <= 195) {
                directionText = WindDirectionRes.south;
            } else if (angle > 195 && angle <= 240) {
                directionText = WindDirectionRes.southWest;
            } else if (angle > 240 && angle <= 285) {
                directionText = WindDirectionRes.west;
            } else if (angle > 285 && angle <= 330) {
                directionText = WindDirectionRes.northWest;
            } else {
                return "";
            }
        } else {
            directionText = WindDirectionRes.north;
        }

        return context.getString(directionText);
    }
}
