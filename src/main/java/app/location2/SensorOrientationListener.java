/*
 * Registers for one sensor type and passes its events to a single listener, but only while started
 * and only when the integer part of the rotation-corrected angle changes. start looks up and
 * registers the default sensor on first use; stop unregisters but keeps the sensor, so a later
 * start registers it again.
 */
package app.location2;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorOrientationListener implements SensorEventListener {
	
	private Context context=null;
	private int sensorType=0;
	private SensorEventListener listener = null;
	private Sensor sensor = null;
	private boolean listening = false;
	private float lastValue = 0;
	
	public SensorOrientationListener(Context con, int s, SensorEventListener l)
	{
		context = con;
		sensorType = s;
		listener = l;
	}
	
	public void stop()
	{
		listening = false;
		if(sensor!=null)
		{
			SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			manager.unregisterListener(this, sensor);
		}
	}
	
   public boolean start()
	{
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if(sensor == null)
		{
			sensor = manager.getDefaultSensor(sensorType);
			if(sensor!= null){
				manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
				listening = true;
				return true;
			}
			else
			{
				// sensor stays null, so each later start retries the lookup.
				return false;
			}
		}
		else
		{
			if(!listening)
				manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			listening = true;
		}
		
		return true;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if(listening && listener!=null)
			listener.onAccuracyChanged(sensor, accuracy);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType()!=sensorType)
			return;
		
		float n  = 0;
		// The context must be an Activity, or this cast fails.
		Activity activity = (Activity)context;
		// Example: values[0] of 45.7 with display rotation 1 gives 135.7; a next reading of 45.2
		// gives 135.2, which has the same integer part, 135, and is dropped.
		n = event.values[0] + activity.getWindowManager().getDefaultDisplay().getOrientation()*90;
		if((int)n == (int)lastValue)  //角度没有变化，不再发送消息
			return;
		
		// Updated even when not listening or when there is no listener.
		lastValue = n;
		if(listening && listener!=null)
			listener.onSensorChanged(event);
	}

}
