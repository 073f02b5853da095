/*
 * Opens a TCP connection to the NTRIP caster, sends an HTTP/1.0 mount-point request with Basic
 * authorization, then loops while the client's connected flag is true. Each pass writes queued GGA
 * sentences and waits for readable bytes. The first chunk is checked as the caster's reply for 401
 * or 200, and other chunks go to the client's data listener. An I/O error ends the thread with
 * only a log entry.
 */
package app.rtk;

import android.text.TextUtils;
import android.util.Log;

import com.woncan.device.listener.OnErrorListener;
import com.woncan.device.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class NtripConnectThread extends Thread {

    public final NtripClient ntripClient;

    public NtripConnectThread(NtripClient ntripClient) {
        this.ntripClient = ntripClient;
    }

    @Override
    public void run() {
        super.run();
        // 已建立连接，无需重连
        if (ntripClient.socket != null && ntripClient.socket.isConnected())
            return;
        try {
            ntripClient.socket = new Socket(ntripClient.host, ntripClient.port);
            // Blocking reads fail after 10 s with an exception that ends the thread;
            // is.available() below does not block.
            ntripClient.socket.setSoTimeout(10000);
            if (ntripClient.socket.isConnected()) {
                OutputStream os = ntripClient.socket.getOutputStream();
                InputStream is = ntripClient.socket.getInputStream();
                if (os != null && is != null) {

                    // With an empty token no request is sent, but the read loop still starts.
                    if (!TextUtils.isEmpty(ntripClient.authToken)) {
                        String send = "GET /" + ntripClient.mountPoint + " HTTP/1.0\r\n"
                                + "User-Agent: NTRIP GNSSInternetRadio/1.4.10\r\n"
                                + "Accept: */*\r\n"
                                + "Connection: close\r\n"
                                + "Authorization: Basic " + ntripClient.authToken + "\r\n" + "\r\n";
                        // The header block already ends with a blank line; this adds one more
                        // CRLF.
                        send += "\r\n";
                        os.write(send.getBytes(StandardCharsets.UTF_8));
                        os.flush();
                    }

                    NtripClient.setConnected(ntripClient, true);
                    // Sentences queued before the connection existed are dropped.
                    ntripClient.ggaQueue.clear();
                    boolean replyHandled = false;
                    while (ntripClient.connected) {
                        int availableData;
                        // Each pass sends at most one queued sentence, then checks available; the
                        // inner loop exits only once bytes are readable, so a cleared connected
                        // flag is seen only after data arrives.
                        do {
                            if (ntripClient.ggaQueue.size() > 0) {
                                String gga = ntripClient.ggaQueue.remove(0);
                                os.write((gga + "\r\n").getBytes(StandardCharsets.UTF_8));
                                os.flush();
                                Log.i("Ntrip_Socket", "Write_GGA: " + gga);
                            }
                            // 接收数据
                            availableData = is.available();
                        } while (availableData == 0);

                        // The buffer is sized to the reported available count.
                        byte[] buffer = new byte[availableData];
                        int size = is.read(buffer, 0, availableData);
                        if (size != -1) {
                            String hend = new String(buffer);
                            // replyHandled flips on the first chunk read, so only that chunk is
                            // tested as the caster's reply.
                            boolean isReply = !replyHandled;
                            replyHandled = true;
                            // A first chunk whose text contains "401" clears the connected flag,
                            // which ends the loop after this pass.
                            if (isReply && hend.contains("401")) {
                                NtripClient.setConnected(ntripClient, false);
                                OnErrorListener listener = ntripClient.errorListener;
                                if (listener != null) {
                                    listener.onError(3101, "差分账号或者密码错误");
                                }
                            } else if (isReply && hend.contains("200")) {
                                LogUtil.i("差分账号登录成功");
                            } else {
                                // Chunks after the first, and a first chunk that is neither a 401
                                // nor a 200 reply, are treated as correction data.
                                if (ntripClient.dataListener != null) {
                                    ntripClient.dataListener.onDataReceive(buffer);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.i(e.getMessage());
            e.printStackTrace();
        }
    }
}
