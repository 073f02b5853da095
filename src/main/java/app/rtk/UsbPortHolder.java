/*
 * Shared holder of the current serial connection, nulled on disconnect.
 */
package app.rtk;

public class UsbPortHolder {
    public UsbSerialConnection serialConnection;

    // 构造函数
    public UsbPortHolder() {
    }
}
