/*
 * Lets one thread block in waitFor until another calls setFinish, directly or through onStart, by
 * polling the object's monitor every 100 ms. With no wait time set it waits with no limit.
 * Otherwise it gives up after about the set time.
 */
package com.garroto.vmssdk.player.util;

public class SyncOperation implements OnStart {

	private volatile boolean	bFinish;

	private int				mWaitTime		= -1;
	private int				mResult			= -1;
	private boolean			mCanInterrupt	= false;

	public int getResult() {
		return mResult;
	}

	public boolean isCanInterrupt() {
		return mCanInterrupt;
	}

	@Override
	public void onStart(Object param) {
		setFinish();
	}

	public void setCanInterrupt(boolean canInterrupt) {
		mCanInterrupt = canInterrupt;
	}

	public void setFinish() {
		bFinish = true;
		synchronized (this) {
			notify();
		}
	}

	public void setResult(int result) {
		this.mResult = result;
	}

	public void setWaitTime(int timeout) {
		// Floors the timeout at 100 ms, so 50 becomes 100 and the loop gets at least one tick.
		mWaitTime = Math.max(timeout, 100);
	}
	
	public boolean waitFor(){
		
		synchronized (this) {
			if(mWaitTime == -1){
				while(!bFinish){
					try {
						wait(100);
					} catch (InterruptedException e) {
						if(mCanInterrupt)
							break;
						e.printStackTrace();
					}
				}
			}
			else{
				int i=0;
				// Counts whole 100 ms ticks, so a wait time of 350 allows 3 ticks. An interrupt
				// that is not allowed to break skips the increment, so it does not use up a tick.
				while(!bFinish && i < mWaitTime/100){
					try {
						wait(100);
						i++;
					} catch (InterruptedException e) {
						if(mCanInterrupt)
							break;
						e.printStackTrace();
					}
				}
			}
		}
		return bFinish;
	}
}
