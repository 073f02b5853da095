/*
 * Accepts NMEA strings and ignores them; the constructor argument is not kept.
 */
package app.rtk;

import io.reactivex.rxjava3.functions.Consumer;

public class NmeaConsumer implements Consumer<String> {

    public NmeaConsumer(BaseRtkDevice baseRtkDevice) {
    }

    @Override
    public void accept(String str) {
    }
}
