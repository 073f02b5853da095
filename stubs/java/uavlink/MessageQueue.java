package uavlink;

import app.uav.TaskResponse;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in link to the UAV app (a program that commands the drones; it cannot be had): the task
 * states the UAV app reports, in arrival order. SocketClient fills it; the video screen polls it.
 */
public class MessageQueue {
    private static final MessageQueue INSTANCE = new MessageQueue();
    private final LinkedBlockingQueue<TaskResponse> queue = new LinkedBlockingQueue<>();

    public static MessageQueue getInstance() {
        return INSTANCE;
    }

    public void offer(TaskResponse response) {
        queue.offer(response);
    }

    /** The next state, waiting up to a second for one; null when none came. */
    public TaskResponse poll() {
        try {
            return queue.poll(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
