/*
 * Combines a GpsLocation and an orientation DeviceSensor behind one object and fans their events
 * out to any number of registered listeners. It is the single listener of both sources, so every
 * location, provider, enable-change and sensor callback is relayed to each listener in the
 * matching list, last added first. Enable, disable and query methods delegate to the two sources,
 * which stay disabled until enableMyLocation or enableOrientationSensor is called. It also keeps a
 * follow flag and converts the current location to a GeoPoint.
 */
package garralin.tdtlibrary.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import garralin.tdtlibrary.location.GpsLocation.OnGpsLocationListener;
import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;

public class LocationService implements OnGpsLocationListener, SensorEventListener{

	private GpsLocation mGpsLocation;
	private DeviceSensor mDeviceSensor;

	/**
	 * Adding checks contains first, so a listener is held once; removing an unknown listener does
	 * nothing.
	 */
	private ArrayList<OnGpsLocationListener> mGpsListeners = new ArrayList<OnGpsLocationListener>();
	private ArrayList<SensorEventListener> mOrientationListeners = new ArrayList<SensorEventListener>();

	/**
	 * Only stored and returned here; nothing in this class acts on it.
	 */
	private boolean mFollowFlag = false;

	public LocationService(Context context) {
		mGpsLocation = new GpsLocation(context, this);
		// TYPE_ORIENTATION events get the display rotation added by DeviceSensor, which needs the
		// context to be an Activity.
		mDeviceSensor = new DeviceSensor(context, Sensor.TYPE_ORIENTATION, this);
	}

	public void addGpsLocationListener(OnGpsLocationListener listener) {
		if(mGpsListeners.contains(listener) == false) {
			mGpsListeners.add(listener);
		}
	}

	public void removeGpsLocationListener(OnGpsLocationListener listener) {
		if(mGpsListeners.contains(listener)) {
			mGpsListeners.remove(listener);
		}
	}

	public void addOrientationLocationListener(SensorEventListener listener) {
		if(mOrientationListeners.contains(listener) == false) {
			mOrientationListeners.add(listener);
		}
	}

	public void removeOrientationLocationListener(SensorEventListener listener) {
		if(mOrientationListeners.contains(listener)) {
			mOrientationListeners.remove(listener);
		}
	}

	// GpsLocation
	public void disableMyLocation() {
		mGpsLocation.disableMyLocation();
	}
	public boolean enableMyLocation() {
		return mGpsLocation.enableMyLocation();
	}
	public Location getLocation(){
		return mGpsLocation.getLocation();
	}
	public boolean isMyLocationEnable() {
		return mGpsLocation.isMyLocationEnable();
	}
	public void setLocationChange(Location location) {
		mGpsLocation.setLocationChange(location);
	}
	/**
	 * Returns 0 both with no location and with no accuracy, so use hasAccuracy to tell these apart
	 * from a real 0.
	 */
	public float getAccuracy() {
		Location location = getLocation();
		if(location != null && location.hasAccuracy())
		{
			return location.getAccuracy();
		}

		return 0;
	}
	public boolean hasAccuracy() {
		Location location = getLocation();
		if(location != null)
		{
			return location.hasAccuracy();
		}
		return false;
	}
	// DeviceSensor
	public boolean enableOrientationSensor() {
		return mDeviceSensor.enableSensor();
	}
	public void disableOrientationSensor() {
		mDeviceSensor.disableSensor();
	}
	public boolean isOrientationEnabled() {
		return mDeviceSensor.isEnabled();
	}
	public float getOrientation() {
		return mDeviceSensor.getValue();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Walking from the end lets a listener remove itself during its callback without another
		// being skipped; a listener added during a callback is appended past the current index and
		// misses this event.
		for(int ii=mOrientationListeners.size()-1; ii>=0; --ii)
		{
			SensorEventListener listener = mOrientationListeners.get(ii);
			if(listener != null) {
				listener.onAccuracyChanged(sensor, accuracy);
			}
		}
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		for(int ii=mOrientationListeners.size()-1; ii>=0; --ii)
		{
			SensorEventListener listener = mOrientationListeners.get(ii);
			if(listener != null) {
				listener.onSensorChanged(event);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// location can be null here, since GpsLocation publishes null when tracking is disabled.
		for(int ii=mGpsListeners.size()-1; ii>=0; --ii)
		{
			OnGpsLocationListener listener = mGpsListeners.get(ii);
			if(listener != null) {
				listener.onLocationChanged(location);
			}
		}
	}
	@Override
	public void onLocationEnableChange() {
		for(int ii=mGpsListeners.size()-1; ii>=0; --ii)
		{
			OnGpsLocationListener listener = mGpsListeners.get(ii);
			if(listener != null) {
				listener.onLocationEnableChange();
			}
		}
	}
	@Override
	public void onProviderDisabled(String provider) {
		for(int ii=mGpsListeners.size()-1; ii>=0; --ii)
		{
			LocationListener listener = mGpsListeners.get(ii);
			if(listener != null) {
				listener.onProviderDisabled(provider);
			}
		}
	}
	@Override
	public void onProviderEnabled(String provider) {
		for(int ii=mGpsListeners.size()-1; ii>=0; --ii)
		{
			LocationListener listener = mGpsListeners.get(ii);
			if(listener != null) {
				listener.onProviderEnabled(provider);
			}
		}
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		for(int ii=mGpsListeners.size()-1; ii>=0; --ii)
		{
			LocationListener listener = mGpsListeners.get(ii);
			if(listener != null) {
				listener.onStatusChanged(provider, status, extras);
			}
		}
	}
	public boolean getFollowFlag(){
		return mFollowFlag;
	}
	public void setFollowFlag(boolean flag){
		 mFollowFlag = flag;
	}
	/**
	 * Returns null with no cached fix; otherwise longitude goes first, then latitude, to
	 * GeoPointEx.Double2GeoPoint.
	 */
	public GeoPoint getLocationPoint() {
		Location location = getLocation();
		if(location == null)
		{
			return null;
		}
		return GeoPointEx.Double2GeoPoint(location.getLongitude(), location.getLatitude());
	}
}
