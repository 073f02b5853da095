/*
 * Forwards map taps to one listener only while clicks are enabled, which they are not by default;
 * the single-tap flag is only stored, returned and logged.
 */
package map.tools;

import android.util.Log;

import com.garralin.mobile.core.MapPos;

/**
 * 单击事件识别器
 */
public class TapDetector 
{
	public TapDetector() {}
	
	public boolean getSingleTap()
	{
		return singleTap;
	}
		
	public boolean onTap(MapPos clickPos) {
	    
	    Log.i("layerTest", "onTap: isClick: " + clickEnabled + ", isSingle: " + singleTap);
		// When disabled, returns false without notifying the listener; otherwise returns true even
		// if no listener is set.
		if(!clickEnabled) {
			return false;
		}
		
		if(listener != null) {
			listener.onTap(clickPos);
		}
		
		return true;
	}
	
	public void setClickEnabled(boolean enable) {
		clickEnabled = enable;
	}
	
	public void setListener(TapListener listener) 
	{
		this.listener = listener;
	}
	
	/**
	 * @param isSignleTap 是否单击
	 */
	public void setSingleTap(boolean isSignleTap)
	{
		singleTap = isSignleTap;
	}
	
	public interface TapListener {
		void onTap(MapPos pos);
	}
	
	private boolean clickEnabled = false;
	private boolean singleTap = false;//是否单点
	private TapListener listener;
}
