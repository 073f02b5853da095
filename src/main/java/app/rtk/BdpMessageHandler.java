/*
 * Forwards each message delivered on this handler's Looper thread to BDPJni.handleMessage, passing
 * only its what code, and ignores a null message.
 */
package app.rtk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.woncan.device.bdp.BDPJni;

public class BdpMessageHandler extends Handler {
    public BdpMessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg != null) {
            BDPJni.handleMessage(msg.what);
        }
    }

}
