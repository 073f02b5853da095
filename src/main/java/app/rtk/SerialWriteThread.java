/*
 * Drains ConnectedDevice.writeQueue onto the serial port: it sets running to true, then takes each
 * chunk, writes it asynchronously if the port chain is present, and pauses 50 ms.
 */
package app.rtk;

import android.util.Log;

import com.hoho.android.usbserial.util.SerialInputOutputManager;

public class SerialWriteThread extends Thread {

    public final ConnectedDevice device;

    public SerialWriteThread(ConnectedDevice device) {
        this.device = device;
    }

    @Override
    public void run() {
        super.run();
        ConnectedDevice.setRunning(device, true);
        while (device.running) {
            try {
                // take blocks until a chunk arrives, so a cleared running flag is seen only after
                // the next chunk.
                byte[] data = device.writeQueue.take();
                if (data == null) {
                    continue;
                }
                // Checked again because disconnect may have run while take was waiting.
                if (device.running) {
                    if (device.usbHolder != null) {
                        UsbSerialConnection connection = device.usbHolder.serialConnection;
                        if (connection != null && connection.port != null) {
                            SerialInputOutputManager ioManager = connection.ioManager;
                            if (ioManager != null) {
                                ioManager.writeAsync(data);
                            }
                        }
                    }
                }
                Log.i("TAG", "update_Write: " + device.writeQueue.size());
                // This caps output at about 20 chunks per second.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
