package protocol;

import com.mitavan.zxjg.common.business.data.FiveParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state report of the video link (sent once a second over the signalling channel): the user and
 * the region code, with the device's last position when one is known. "" when it cannot be built.
 */
public class MessageBuilder2 {

    public static String buildMessage(byte type, String userId, String xzqdm) {
        try {
            return base(type, userId, xzqdm).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** frontCamera: whether the front camera is the one sending video. */
    public static String buildLocationMessage(byte type, String userId, String xzqdm, FiveParams location, boolean frontCamera) {
        try {
            JSONObject json = base(type, userId, xzqdm);
            json.put("frontCamera", frontCamera);
            if (location != null) {
                json.put("lon", location.getLon());
                json.put("lat", location.getLat());
                json.put("height", location.getHeight());
                json.put("angle", location.getAzimuth());
                json.put("pitch", location.getPitch());
                json.put("roll", location.getRoll());
                json.put("datetime", location.getDatetime());
            }
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private static JSONObject base(byte type, String userId, String xzqdm) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("userId", userId);
        json.put("xzqdm", xzqdm);
        return json;
    }
}
