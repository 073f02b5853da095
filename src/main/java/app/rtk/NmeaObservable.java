/*
 * On subscription, stores the emitter on the device so DeviceEventListener can push GGA sentences
 * into the observable; nothing is emitted here.
 */
package app.rtk;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public class NmeaObservable implements ObservableOnSubscribe<String> {

    public final BaseRtkDevice device;

    public NmeaObservable(BaseRtkDevice device) {
        this.device = device;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) {
        device.emitter = emitter;
    }
}
