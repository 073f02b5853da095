package com.garroto.vmssdk.util;

public class ThreadSync {
    /**
     * notify wakes at most one waiter. A signal sent while nobody waits is lost.
     */
    public void signal() {
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Returns 0 when woken before the timeout elapsed, 1 when the timeout elapsed.
     */
    public int waitFor(int millis) {
        int ret;
        synchronized (this) {
            try {
                long start = System.currentTimeMillis();
                // wait(0) blocks until signalled and then returns 1. A negative value throws and
                // returns 0.
                wait(millis);
                long lapse = System.currentTimeMillis() - start;
                if (lapse < millis)
                    ret = 0;
                else
                    ret = 1;
            } catch (InterruptedException ex) {
                // An interruption keeps the interrupt flag set and is reported as 1, not as a signal.
                Thread.currentThread().interrupt();
                ret = 1;
            } catch (Exception ex) {
                ret = 0;
            }
        }
        return ret;
    }
}
