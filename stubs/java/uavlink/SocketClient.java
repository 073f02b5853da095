package uavlink;

import app.uav.UavTaskManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in link to the UAV app (a program that commands the drones; it cannot be had): reads the
 * UAV app's task states from its local socket, one JSON text a line, into the MessageQueue until
 * closed.
 */
public class SocketClient implements Runnable {
    private final Socket socket;
    private volatile boolean closed;

    public SocketClient(Socket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            while (!closed) {
                try {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    MessageQueue.getInstance().offer(UavTaskManager.getInstance().parseStatus(line));
                } catch (SocketTimeoutException e) {
                    // no state yet: read again
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
