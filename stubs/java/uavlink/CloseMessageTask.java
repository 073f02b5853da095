package uavlink;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in link to the UAV app (a program that commands the drones; it cannot be had): connects to
 * the UAV app's local port, over which the video screen's end state is sent when it closes. Without
 * the UAV app nothing is connected and a message is dropped.
 */
public class CloseMessageTask implements Runnable {
    static final int PORT = 8099;
    private volatile Socket socket;

    @Override
    public void run() {
        try {
            socket = new Socket(InetAddress.getLocalHost(), PORT);
        } catch (IOException e) {
            socket = null;
        }
    }

    public void send(String message) throws IOException {
        Socket current = socket;
        if (current != null) {
            OutputStream out = current.getOutputStream();
            out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    public void close() throws IOException {
        Socket current = socket;
        socket = null;
        if (current != null) {
            current.close();
        }
    }
}
