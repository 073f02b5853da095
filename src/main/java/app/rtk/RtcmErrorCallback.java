/*
 * Receives RTCM callbacks: each non-empty payload is forwarded to the receiver through
 * BDPJni.sendDataToDevice, and the status code is then mapped to an error code and message on the
 * device's errorListener. Each listed status maps to its own error code in the range 1201 to 1231,
 * and unlisted codes produce no error.
 */
package app.rtk;

import com.cmcc.sy.hap.sdk.ICallback;
import com.woncan.device.bdp.BDPJni;
import com.woncan.device.listener.OnErrorListener;
import com.woncan.device.util.LogUtil;

public class RtcmErrorCallback implements ICallback  {

    /**
     * errorListener is read on each callback, so changes after construction take effect.
     */
    public final BaseRtkDevice device;

    public RtcmErrorCallback(BaseRtkDevice device) {
        this.device = device;
    }

    @Override
    public void rtcmConsumer(byte[] bytes, Integer dataLength, Integer code) {

        LogUtil.i("CMCC_dataLength=" + dataLength + "   code" + code);
        // A zero-length callback returns here, so its code is neither forwarded nor reported.
        if (dataLength == 0)
            return;
        // Data is sent before the listener check, so it reaches the receiver even with no error
        // listener set.
        BDPJni.sendDataToDevice(bytes);
        String errorMessage;

        OnErrorListener listener = device.errorListener;
        if (listener == null) return;
        // Example: code 3002 reports 1212 with the password-error text; 3003 and 3026 carry the
        // same account-expired text but report 1213 and 1227.
        switch (code) {
            // 1001 reports 1201; the codes from 3001 through 3041 map in order to 1211 through
            // 1230, and 5001 maps to 1231.
            case 1001:
                errorMessage = "差分服务无响应";
                listener.onError(1201, errorMessage);
                break;
            case 3001:
                errorMessage = "网络错误";
                listener.onError(1211, errorMessage);
                break;
            case 3002:
                errorMessage = "密码错误";
                listener.onError(1212, errorMessage);
                break;
            case 3003:
                errorMessage = "账号过期";
                listener.onError(1213, errorMessage);
                break;
            case 3005:
                errorMessage = "账号待激活";
                listener.onError(1214, errorMessage);
                break;
            case 3008:
                errorMessage = "账号无效";
                listener.onError(1215, errorMessage);
                break;
            case 3009:
                errorMessage = "服务端认证失败";
                listener.onError(1216, errorMessage);
                break;
            case 3010:
                errorMessage = "ID错误";
                listener.onError(1217, errorMessage);
                break;
            case 3011:
                errorMessage = "账号已登录";
                listener.onError(1218, errorMessage);
                break;
            case 3012:
                errorMessage = "账号被禁用";
                listener.onError(1219, errorMessage);
                break;
            case 3016:
                errorMessage = "挂载点无效";
                listener.onError(1220, errorMessage);
                break;
            case 3017:
                errorMessage = "失败次数超限";
                listener.onError(1221, errorMessage);
                break;
            case 3019:
                errorMessage = "服务覆盖，但无差分";
                listener.onError(1222, errorMessage);
                break;
            case 3020:
                errorMessage = "DNS解析异常";
                listener.onError(1223, errorMessage);
                break;
            case 3021:
                errorMessage = "账号池鉴权入参为空";
                listener.onError(1224, errorMessage);
                break;
            case 3022:
                errorMessage = "频繁登录";
                listener.onError(1225, errorMessage);
                break;
            case 3025:
                errorMessage = "登录类型错误";
                listener.onError(1226, errorMessage);
                break;
            case 3026:
                errorMessage = "账号过期";
                listener.onError(1227, errorMessage);
                break;
            case 3030:
                errorMessage = "Cors鉴权失败";
                listener.onError(1228, errorMessage);
                break;
            case 3031:
                errorMessage = "设备ID无效";
                listener.onError(1229, errorMessage);
                break;
            case 3041:
                errorMessage = "账号类型错误";
                listener.onError(1230, errorMessage);
                break;
            case 5001:
                errorMessage = "SDK启动失败";
                listener.onError(1231, errorMessage);
                break;
        }

    }

}
