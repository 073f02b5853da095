/*
 * Fans out location and sensor callbacks to any number of registered listeners. The hub creates a
 * GpsLocationManager with itself as that manager's only listener, so each accepted fix and each
 * enable or provider change reaches the hub first and is then relayed down locationListeners.
 * Sensor events it receives are relayed the same way to sensorListeners. Location control and
 * reads are delegated to the manager, and orientation control to a SensorOrientationListener
 * supplied through setSensor.
 */
package app.location2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;

import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;

import app.location2.GpsLocationManager.LocationEnableListener;

public class LocationSensorHub implements LocationEnableListener, SensorEventListener {
	private GpsLocationManager gpsManager = null;
	private SensorOrientationListener orientationListener = null;
	private boolean started = false; //信息中心是否开启
	
	/**
	 * contains, which uses equals, keeps duplicates out. Listeners added later are called first,
	 * because every relay loop runs from the end of its list.
	 */
	private ArrayList<LocationEnableListener> locationListeners = new ArrayList<GpsLocationManager.LocationEnableListener>();
	private ArrayList<SensorEventListener> sensorListeners = new ArrayList<SensorEventListener>();
	
	
	public LocationSensorHub(Context con)
	{
		gpsManager = new GpsLocationManager(con, this);
	}
    

	public void addLocationListener(LocationEnableListener l)
	{
		if(!locationListeners.contains(l))
			locationListeners.add(l);
	}

	public void addSensorListener(SensorEventListener l)
	{
		if(!sensorListeners.contains(l))
			sensorListeners.add(l);
	}
	
	public void disableLocation()
	{
		gpsManager.disable();
	}
	
	public void stopOrientation()
	{
		// Does nothing until setSensor has supplied a listener.
		if(orientationListener==null)
			return;
		orientationListener.stop();
	}
	
	public boolean enableLocation()
	{
		// Always true, since GpsLocationManager.enable returns true in every case.
		return gpsManager.enable();
	}
	
	
	/**
	 * Returns false until setSensor has supplied a listener.
	 */
	public boolean startOrientation()
	{
		if(orientationListener==null)
			return false;
		return orientationListener.start();
	}
	
	public float getAccuracy()
	{
		Location loc = gpsManager.getLastLocation();
		// Returns 0 both when there is no fix and when the fix carries no accuracy, so a zero
		// cannot be told apart from those cases.
		if(loc==null ||!loc.hasAccuracy())
			return 0.0f;
		
		return loc.getAccuracy();
	}
	
	public boolean isStarted()
	{
		return started;
	}

	public Location getLocation()
	{
		return gpsManager.getLastLocation();
	}
	
	public GeoPoint getGeoPoint()
	{
		Location loc = gpsManager.getLastLocation();
		if(loc == null)
			return null;
		// Longitude is passed first, then latitude.
		return GeoPointEx.Double2GeoPoint(loc.getLongitude(),loc.getLatitude());
	}
	
	public void removeLocationListener(LocationEnableListener l)
	{
		if(locationListeners.contains(l))
			locationListeners.remove(l);
	}
	
	public void removeSensorListener(SensorEventListener l)
	{
		if(sensorListeners.contains(l))
			sensorListeners.remove(l);
	}
	
	public void setSensor(SensorOrientationListener l)
	{
		orientationListener =l;
	}
	
	public void updateLocation(Location l)
	{
		// An external fix goes through the same filter as platform fixes, so it is dropped unless
		// its provider is GPS or GARRALIN or the woncan location overrides it.
		gpsManager.dispatchLocation(l);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Walking backwards lets a listener remove itself during its callback without skipping the
		// others still due; the same holds for every relay loop here, and null entries are passed
		// over.
		for (int i=sensorListeners.size()-1; i>=0; --i) {
			SensorEventListener listener = sensorListeners.get(i);
			if(listener!=null)
				listener.onAccuracyChanged(sensor, accuracy);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		for (int i=locationListeners.size()-1; i>=0; --i) {
			LocationEnableListener listener = locationListeners.get(i);
			if(listener!=null)
				listener.onLocationChanged(location);
		}
	}

	@Override
	public void onLocationEnableChange() {
		for (int i=locationListeners.size()-1; i>=0; --i) {
			LocationEnableListener listener = locationListeners.get(i);
			if(listener!=null)
				listener.onLocationEnableChange();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		for (int i=locationListeners.size()-1; i>=0; --i) {
			LocationEnableListener listener = locationListeners.get(i);
			if(listener!=null)
				listener.onProviderDisabled(provider);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		for (int i=locationListeners.size()-1; i>=0; --i) {
			LocationEnableListener listener = locationListeners.get(i);
			if(listener!=null)
				listener.onProviderEnabled(provider);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		for (int i=sensorListeners.size()-1; i>=0; --i) {
			SensorEventListener listener = sensorListeners.get(i);
			if(listener!=null)
				listener.onSensorChanged(event);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		for (int i=locationListeners.size()-1; i>=0; --i) {
			LocationEnableListener listener = locationListeners.get(i);
			if(listener!=null)
				listener.onStatusChanged(provider, status, extras);
		}
	}
}
