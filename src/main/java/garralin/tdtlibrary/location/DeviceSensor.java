/*
 * Wraps one Android sensor type, registering itself with SensorManager on enable and unregistering
 * on disable. For each event of that type the display rotation times 90 is added to values[0] and
 * taken modulo 360; the result is stored only when its whole-degree part differs from the stored
 * value, and the event is forwarded only then and only while enabled. mContext must be an
 * Activity, because each event reads the window's display rotation.
 */
package garralin.tdtlibrary.location;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class DeviceSensor implements SensorEventListener {

	private SensorEventListener mListener;
	private Context mContext;
	private int mSensorType;
	
	private Sensor mSensor = null;
	/**
	 * mEnable gates forwarding; a non-null mSensor means this object is registered with
	 * SensorManager.
	 */
	private boolean mEnable = false;
	/**
	 * Last accepted reading in degrees, rotation applied; starts at 0.
	 */
	private float mValue = 0;
	
	public DeviceSensor(Context context, int sensorType, SensorEventListener listener) {
		mContext = context;
		mSensorType = sensorType;
		mListener = listener;
	}
	
    /**
     * The sensor is unregistered here. Events stop arriving and mValue keeps its last value until
     * the sensor is enabled again.
     */
    public void disableSensor() {
    	if(mSensor != null) {
    		SensorManager sensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
    		sensorManager.unregisterListener(this);
    		mSensor = null;
    	}
    	mEnable = false;
    }
    
    public boolean enableSensor() {
    	// Registers unless already registered; otherwise only sets the flag again.
    	if(mSensor == null) {
    		SensorManager sensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
    		mSensor = sensorManager.getDefaultSensor(mSensorType);
    		if(mSensor != null) {
    			sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    		}
    		else {
    			return false;
    		}
    	}

    	mEnable = true;
    	return true;
    }
    
    public float getValue() {
    	return mValue;
    }
    
    public boolean isEnabled() {
    	return mEnable && mSensor != null;
    }
    
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if(mEnable && mListener != null) {
			mListener.onAccuracyChanged(sensor, accuracy);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() != mSensorType) {
			return;
		}
		
		// 获取屏幕旋转方向(0-3)，乘以90得到角度
		int screenRotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getOrientation();
		
		// The result is wrapped. For example, 350.4 with rotation 1 gives 80.4.
		float sensor_values = (event.values[0] + screenRotation * 90) % 360f;
		int iCurValue = (int)sensor_values;
		// Compares truncated degrees, so 80.4 arriving after 80.9 gives 80 both times and is
		// dropped, leaving mValue at 80.9.
		int iPreValue = (int)mValue;
    	if(iCurValue != iPreValue) {
    		mValue = sensor_values;
    		if(mEnable && mListener != null) {
    			// The raw event is forwarded, so listeners see the unadjusted values[0]; the
    			// rotated value is only available through getValue.
    			mListener.onSensorChanged(event);
    		}
    	}
	}
}
