package app.rtk;

/**
 * The controller of an identified receiver model: its output rate and its correction session.
 */
public interface DeviceController {
    /**
     * periodMillis is the update period: 1000 gives 1 Hz, 200 gives 5 Hz.
     */
    void setRate(int periodMillis);

    void setSession(NtripClient session);
}
