/*
 * Builds and reads verification codes for a captured image. The two builders take location fields
 * from a JSONObject plus the image hash and identity strings. Each value is RSA-encrypted on its
 * own through RsaEncryptor, Base64-encoded, and joined with CRLF into result. decryptCode works
 * the other way: it decrypts a Base64 certificate with RsaUtil and extracts its "code" field. All
 * three clear the caller's buffers first, report through them, and return true only when every
 * step succeeded.
 */
package app.base64;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.util.Md5Util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SignatureUtil {
    public static boolean buildVerifyCode(String userCode, String imageFileName, JSONObject info, StringBuffer result, StringBuffer error) {
        error.setLength(0);
        result.setLength(0);
        RsaEncryptor rsaEncrytor = new RsaEncryptor();

        // The hash here is read from the file path, outside the try. The other builder hashes
        // bytes it is given.
        String fileMD5 = Md5Util.getFileMD5(imageFileName);

        try {
            String strLongitude = String.format("", info.getDouble("longitude"));
            String strLatitude = String.format("", info.getDouble("latitude"));
            // Azimuth is cast to int before formatting, which truncates toward zero, so 359.9
            // becomes 359.
            String strAzimuth = String.format("", (int) info.getDouble("azimuth"));
            final String strDateTime = info.getString("datetime");
            String strVideoRecord = "";
            // videorecord is optional and defaults to an empty value. The other four keys are
            // required, and a missing one throws JSONException, which is caught below.
            if (info.has("videorecord")) {
                strVideoRecord = info.getString("videorecord");
            }

            //USER
            byte[] aes = rsaEncrytor.encryptRsa(userCode.getBytes(), "");
            String USER = rsaEncrytor.decodeToString(aes);
            //INFO00004
            aes = rsaEncrytor.encryptRsa(fileMD5.getBytes(), "");
            String INFO00004 = rsaEncrytor.decodeToString(aes);

            byte[] aes1 = rsaEncrytor.encryptRsa(strLongitude.getBytes(), "");
            String INFO00001 = rsaEncrytor.decodeToString(aes1);
            byte[] aes2 = rsaEncrytor.encryptRsa(strLatitude.getBytes(), "");
            String INFO00002 = rsaEncrytor.decodeToString(aes2);
            byte[] aes3 = rsaEncrytor.encryptRsa(strAzimuth.getBytes(), "");
            String INFO00003 = rsaEncrytor.decodeToString(aes3);
            byte[] aes5 = rsaEncrytor.encryptRsa(strDateTime.getBytes(), "");
            String INFO00005 = rsaEncrytor.decodeToString(aes5);
            byte[] aes6 = rsaEncrytor.encryptRsa(strVideoRecord.getBytes(), "");
            String INFO00006 = rsaEncrytor.decodeToString(aes6);

            // Nothing is appended until every field has been encrypted, so on failure result stays
            // empty. The order is user, file hash, longitude, latitude, azimuth, date-time, video
            // record. A reader that splits on CRLF depends on this order, and no separator follows
            // the last piece.
            result.append(USER);
            result.append("\r\n");
            result.append(INFO00004);
            result.append("\r\n");
            result.append(INFO00001);
            result.append("\r\n");
            result.append(INFO00002);
            result.append("\r\n");
            result.append(INFO00003);
            result.append("\r\n");
            result.append(INFO00005);
            result.append("\r\n");
            result.append(INFO00006);
            return true;
        } catch (Exception e) {
            error.append("生成校验码失败--" + e.getMessage());
            return false;
        }
    }


    public static boolean buildVerifyCodeWithUser(String userCode, String imageFileName, byte[] fileBytes, JSONObject info, StringBuffer result, StringBuffer error) {
        error.setLength(0);
        result.setLength(0);
        RsaEncryptor rsaEncrytor = new RsaEncryptor();

        // Hashes the given bytes with toHexDigest. If that fails, the hash falls back to an empty
        // string and is still encrypted.
        String fileMD5 = toHexDigest(fileBytes);
        try {
            String strLongitude = String.format("", info.getDouble("longitude"));
            String strLatitude = String.format("", info.getDouble("latitude"));
            String strAzimuth = String.format("", (int) info.getDouble("azimuth"));
            // username is required here, along with the four location keys.
            String strUserName = info.getString("username");
            final String strDateTime = info.getString("datetime");

            // The date-time must match this pattern. It is read in the device's default time zone
            // and turned into epoch milliseconds, so the same text gives different timestamps in
            // different zones. A mismatch throws ParseException, which is caught below.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = dateFormat.parse(strDateTime);
            String strTimeStamp = String.format("", date.getTime());

            //证件号
            byte[] aes = rsaEncrytor.encryptRsa(userCode.getBytes(), "");
            // new String copies the Base64 text; its content equals what decodeToString returns.
            String INFO000001 = new String(rsaEncrytor.decodeToString(aes));
            //MD5
            aes = rsaEncrytor.encryptRsa(fileMD5.getBytes(), "");
            String INFO000002 = new String(rsaEncrytor.decodeToString(aes));
            byte[] aes1 = rsaEncrytor.encryptRsa(strLongitude.getBytes(), "");
            String INFO000003 = new String(rsaEncrytor.decodeToString(aes1));
            byte[] aes2 = rsaEncrytor.encryptRsa(strLatitude.getBytes(), "");
            String INFO000004 = new String(rsaEncrytor.decodeToString(aes2));
            byte[] aes3 = rsaEncrytor.encryptRsa(strAzimuth.getBytes(), "");
            String INFO000005 = new String(rsaEncrytor.decodeToString(aes3));
            byte[] aes7 = rsaEncrytor.encryptRsa(strTimeStamp.getBytes(), "");
            String INFO000006 = new String(rsaEncrytor.decodeToString(aes7));
            //真实姓名
            byte[] aes6 = rsaEncrytor.encryptRsa(strUserName.getBytes(), "");
            String INFO000007 = new String(rsaEncrytor.decodeToString(aes6));
            byte[] aes8 = rsaEncrytor.encryptRsa(imageFileName.getBytes(), "");
            String INFO000008 = new String(rsaEncrytor.decodeToString(aes8));

            // Eight CRLF-separated lines in a fixed order: id code, file hash, longitude,
            // latitude, azimuth, timestamp, user name, file name.
            result.append(INFO000001);
            result.append("\r\n");
            result.append(INFO000002);
            result.append("\r\n");
            result.append(INFO000003);
            result.append("\r\n");
            result.append(INFO000004);
            result.append("\r\n");
            result.append(INFO000005);
            result.append("\r\n");
            result.append(INFO000006);
            result.append("\r\n");
            result.append(INFO000007);
            result.append("\r\n");
            result.append(INFO000008);
            return true;
        } catch (Exception e) {
            error.append("生成校验码失败--" + e.getMessage());
            return false;
        }
    }

    public static boolean decryptCode(String cert, StringBuffer result, StringBuffer error) {
        error.setLength(0);
        result.setLength(0);
        try {
            if (!TextUtils.isEmpty(cert)) {
                // Uses the modulus form of buildPublicKey. If buildPublicKey or rsaDecrypt returns
                // null, new String(null) throws NullPointerException, and the catch turns that
                // into false.
                final PublicKey pbk = RsaUtil.buildPublicKey("", true);
                byte[] certencrypt = Base64Codec.decode(cert);
                byte[] jsonData = RsaUtil.rsaDecrypt(certencrypt, pbk);
                String resultJson = new String(jsonData);
                // The decrypted bytes must be JSON with a string field named code. Only that field
                // is put in result.
                final JSONObject json = new JSONObject(resultJson);
                result.append(json.getString("code"));
                return true;
            } else {
                error.append("cert cannot be null");
                return false;
            }
        } catch (Exception e) {
            error.append(e.toString());
            return false;
        }
    }

    public static String toHexDigest(byte[] data) {
        try {
            MessageDigest alg = MessageDigest.getInstance("");
            alg.update(data);
            byte[] digest = alg.digest();
            // The digest is read as an unsigned number and zero-padded to two hex digits per byte,
            // so leading zero bytes survive. A 16-byte digest uses %032x.
            return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
        } catch (Exception e1) {
            return "";
        }
    }
}
