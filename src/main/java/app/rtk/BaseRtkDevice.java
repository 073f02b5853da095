package app.rtk;

import com.woncan.device.bdp.BDPJni;
import com.woncan.device.bean.DeviceInfo;
import com.woncan.device.listener.OnErrorListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The controller shared by the receiver models. mode is the correction source: 0 the NTRIP
 * caster of the session, 1 the QX service, 2 to 4 the other services. startStreaming opens the
 * GGA stream (DeviceEventListener pushes the receiver's GGA into emitter) and, with a session,
 * the caster connection whose corrections go to the receiver.
 */
public abstract class BaseRtkDevice implements DeviceController {

    public final DeviceInfo deviceInfo;
    public OnErrorListener errorListener;
    public int mode;
    public ObservableEmitter<String> emitter;
    public Disposable dataDisposable;
    public NtripClient session;

    protected BaseRtkDevice(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void setSession(NtripClient session) {
        this.session = session;
    }

    /**
     * Sends the UBX CFG-RATE message (class 0x06, id 0x08): measurement period, one navigation
     * solution per measurement, GPS time; with its Fletcher checksum.
     */
    @Override
    public void setRate(int periodMillis) {
        ByteBuffer payload = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);
        payload.putShort((short) periodMillis).putShort((short) 1).putShort((short) 1);
        BDPJni.sendDataToDevice(ubx(0x06, 0x08, payload.array()));
    }

    static byte[] ubx(int cls, int id, byte[] payload) {
        byte[] msg = new byte[payload.length + 8];
        msg[0] = (byte) 0xB5;
        msg[1] = 0x62;
        msg[2] = (byte) cls;
        msg[3] = (byte) id;
        msg[4] = (byte) (payload.length & 0xFF);
        msg[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, msg, 6, payload.length);
        int a = 0, b = 0;
        for (int i = 2; i < msg.length - 2; i++) {
            a = (a + (msg[i] & 0xFF)) & 0xFF;
            b = (b + a) & 0xFF;
        }
        msg[msg.length - 2] = (byte) a;
        msg[msg.length - 1] = (byte) b;
        return msg;
    }

    public void startStreaming() {
        stop2();
        dataDisposable = Observable.create(new NmeaObservable(this)).subscribe(new NmeaConsumer(this));
        if (mode == 0 && session != null) {
            session.errorListener = errorListener;
            session.dataListener = BDPJni::sendDataToDevice;
            new NtripConnectThread(session).start();
        }
    }

    public void stop2() {
        if (dataDisposable != null) {
            dataDisposable.dispose();
            dataDisposable = null;
        }
        emitter = null;
        if (session != null) {
            session.disconnect();
        }
    }
}
