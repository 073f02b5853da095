/*
 * Holds the NTRIP caster settings, the Basic auth token, the socket and the GGA queue shared with
 * NtripConnectThread, which connects and reads while connected is true. disconnect closes the
 * socket and clears that flag to end the loop.
 */
package app.rtk;

import android.util.Base64;

import com.woncan.device.listener.NtripDataListener;
import com.woncan.device.listener.OnErrorListener;

import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

public class NtripClient {

    public final String authToken;
    public final String host;
    public final int port;
    public final String mountPoint;
    public Socket socket;
    /**
     * Sentences appended here are written to the caster, oldest first, by the connection thread.
     */
    public final List<String> ggaQueue = new LinkedList<>();
    public boolean connected;
    public OnErrorListener errorListener;
    public NtripDataListener dataListener;

    public NtripClient(String host, int port, String user, String password, String mountPoint) {
        String source = user + ":" + password;
        byte[] data = source.getBytes();
        // NO_WRAP keeps the token on one line so it fits in a single Authorization header.
        authToken = Base64.encodeToString(data, Base64.NO_WRAP);
        this.host = host;
        this.port = port;
        this.mountPoint = mountPoint;
    }

    public static boolean setConnected(NtripClient ntripClient, boolean connected) {
        ntripClient.connected = connected;
        return connected;
    }

    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        connected = false;
        this.socket = null;
    }
}
