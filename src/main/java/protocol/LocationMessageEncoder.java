package protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The position report the H5 page's location reporting sends by UDP, as one JSON text: where the
 * user is, which way the phone points, and the fix quality, with the user and the reporting batch.
 */
public class LocationMessageEncoder {

    public static String encode(float lon, float lat, short angle, short inclineAngle, short speed,
                                byte accuracy, byte starCount, byte satelliteCount, byte type,
                                String userId, String recordId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("userId", userId);
        json.put("recordId", recordId);
        json.put("lon", lon);
        json.put("lat", lat);
        json.put("angle", angle);
        json.put("pitch", inclineAngle);
        json.put("speed", speed);
        json.put("accuracy", accuracy);
        json.put("starCount", starCount);
        json.put("satelliteCount", satelliteCount);
        json.put("time", System.currentTimeMillis());
        return json.toString();
    }
}
