/*
 * Checks how RTK receiver callbacks turn into errors on a device's listener, and how NMEA text and
 * device info pass through a ConnectedDevice. The first two tests wire a UbxDevice whose
 * errorListener is the shared listener. Every onError call then lands in errors as a
 * "code:message" string, and the assertions compare these strings in order. The last test feeds a
 * DeviceEventListener and checks the lines, protocol and NTRIP session it leaves behind.
 */
package app.rtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.woncan.device.bean.DeviceInfo;
import com.woncan.device.listener.LocationListener;
import com.woncan.device.bean.WLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RtkReceiverTest {

  private final List<String> errors = new ArrayList<>();
  private final LocationListener listener = new LocationListener() {
    @Override
    public void onLocationChanged(WLocation location) {
    }

    @Override
    public void onError(int code, String message) {
      errors.add(code + ":" + message);
    }
  };

  /**
   * Builds a fresh device on each call; every such device reports into the same errors list.
   */
  private BaseRtkDevice device() {
    BaseRtkDevice device = new UbxDevice(new DeviceInfo("BDP-1600"));
    device.errorListener = listener;
    return device;
  }

  @Test
  public void correctionStatusCodesBecomeListenerErrors() {
    RtcmErrorCallback callback = new RtcmErrorCallback(device());
    // Status 0 counts as no error even with a code, so nothing is recorded.
    callback.rtcmConsumer(new byte[]{1}, 0, 3002);
    assertTrue(errors.isEmpty());
    callback.rtcmConsumer(new byte[]{1}, 1, 3002);
    callback.rtcmConsumer(new byte[]{1}, 1, 3026);
    // With status 1, codes 3002 and 3026 become listener codes 1212 and 1227, while 2001 adds
    // nothing.
    callback.rtcmConsumer(new byte[]{1}, 1, 2001);
    assertEquals(List.of("1212:密码错误", "1227:账号过期"), errors);
  }

  @Test
  public void accountStatusReportsItsOwnCodeAndInitFailureFallsThrough() {
    ReceiverStatusListener status = new ReceiverStatusListener(device());
    status.onStatusCallback(4006);
    // Code 4006 yields one error; 2001 yields two, 1101 and then 1102, with the same message.
    status.onStatusCallback(2001);
    assertEquals(List.of("1126:账号出错", "1101:初始化失败", "1102:初始化失败"), errors);
  }

  @Test
  public void nmeaIsPassedOnLineByLineAndAnMxtReceiverTakesTheNtripSession() {
    ConnectedDevice connected = new ConnectedDevice(new UsbPortHolder());
    List<String> lines = new ArrayList<>();
    connected.setNMEAListener(lines::add);
    connected.setNtripAccount("127.0.0.1", 2101, "u", "p", "MOUNT");
    DeviceEventListener events = new DeviceEventListener(connected);

    // Two CRLF-terminated sentences in one string reach the listener as two lines, and each line
    // keeps its CRLF.
    events.onNMEAReceiver("$GNGGA,1\r\n$GNRMC,2\r\n");
    assertEquals(List.of("$GNGGA,1\r\n", "$GNRMC,2\r\n"), lines);

    // A device info with this model makes the connected device switch its protocol to an
    // MxtDevice. That device uses the NTRIP client set up earlier by setNtripAccount as its
    // session.
    events.onDeviceInfoReceiver(new DeviceInfo("BDP-2620"));
    assertTrue(connected.protocol instanceof MxtDevice);
    assertSame(connected.ntripClient, ((BaseRtkDevice) connected.protocol).session);
    assertEquals("dTpw", connected.ntripClient.authToken);
  }
}
