/*
 * Thread whose default run sleeps in 10 ms steps until stopThread clears mRunning; startThread
 * sets the flag before starting.
 */
package garralin.tdtlibrary.util;

public class BaseThread extends Thread {

	protected boolean mRunning = false;

	@Override
	public void run() {
		while (mRunning) {
			try {
				sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void startThread() {

		mRunning = true;
		start();
	}

	public void stopThread() {
		mRunning = false;
	}

}
