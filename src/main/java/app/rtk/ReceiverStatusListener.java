/*
 * Receives correction-service callbacks: status codes become error codes on the device's
 * errorListener, NMEA output is only logged, and data the module asks to send is forwarded to the
 * receiver through BDPJni.sendDataToDevice.
 */
package app.rtk;

import com.woncan.device.bdp.BDPJni;
import com.woncan.device.listener.QXReceiverListener;
import com.woncan.device.util.LogUtil;

public class ReceiverStatusListener implements QXReceiverListener {

    /**
     * errorListener is read on each callback, so a listener set after construction still receives
     * errors.
     */
    public final BaseRtkDevice device;

    public ReceiverStatusListener(BaseRtkDevice device) {
        this.device = device;
    }
    /**
     * 差分服务状态回调，账号及初始化错误转为错误回调
     */
    @Override
    public void onStatusCallback(int i) {
        // Codes not listed, such as 2002, are only logged.
        LogUtil.i("onStatusCallback  " + i);
        // 账号状态码各自只触发对应的错误码，2001 向下贯穿至 2003
        switch (i) {
            // Each account status reports one error. For example, 4001 reports 1121 and 4006
            // reports 1126. Only 2001 falls through, so it reports 1101 and 1102.
            case 4001:
                // Each case checks errorListener itself; with none set, the status is only logged.
                if(device.errorListener!=null)
                device.errorListener.onError(1121, "账号出错");
                break;
            case 4002:
                if(device.errorListener!=null)
                device.errorListener.onError(1122, "账号出错");
                break;
            case 4003:
                if(device.errorListener!=null)
                device.errorListener.onError(1123, "账号出错");
                break;
            case 4004:
                if(device.errorListener!=null)
                device.errorListener.onError(1124, "账号出错");
                break;
            case 4006:
                if(device.errorListener!=null)
                device.errorListener.onError(1126, "账号出错");
                break;
            case 4012:
                if(device.errorListener!=null)
                device.errorListener.onError(1127, "账号出错");
                break;
            case 2001:
                if(device.errorListener!=null)
                device.errorListener.onError(1101, "初始化失败");
            case 2003:
                if(device.errorListener!=null)
                device.errorListener.onError(1102, "初始化失败");
                break;

        }
    }

    @Override
    public void onNMEAReceive(long l, String s) {
        LogUtil.i("WZWZ  " + s);
    }

    @Override
    public void ModuleSendCallback(byte[] srcData) {
        // srcData must be non-null, because its length is logged before it is forwarded.
        LogUtil.i("ModuleSendCallback  " + srcData.length);
        BDPJni.sendDataToDevice(srcData);
    }

}
