/*
 * Turns Android location updates into a filtered stream for one LocationEnableListener. enable
 * starts GPS and network updates, and disable or release stops them. Each fix, whether from the
 * platform, from satellite-status polling or from outside callers, passes through
 * dispatchLocation, which decides whether to record it as lastLocation and forward it. When
 * Common.IS_LOCATE_BY_WONCAN is set, the application's stored woncan location takes precedence
 * over the fix that arrived, and GPS fixes are thinned so near-identical consecutive points are
 * not reported.
 */
package app.location2;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;

public class GpsLocationManager implements LocationListener, GpsStatus.Listener {
	/**
	 * 定位改变的监听器
	 */
	public interface LocationEnableListener extends LocationListener
	{
		/**
		 * Called after enable turns updates on and after every disable, even when updates were
		 * already off.
		 */
		void onLocationEnableChange();
	}
	
	private Context context=null;
	private LocationEnableListener enableListener = null;
	private LocationManager locationManager = null;
	private boolean enabled = false; //是否开启定位
	/**
	 * Last fix handed on from any path; getLastLocation returns it.
	 */
	private Location lastLocation = null;
	/**
	 * Reference point for the GPS distance filter; only accepted GPS fixes replace it.
	 */
	private Location lastGpsLocation = null;// 记录最后一次gps定位
	/**
	 * Counts every GPS fix seen, rejected ones included; only whether it exceeds one matters.
	 */
	private int gpsEventCount = 0; // gps定位的次数计数
	
	public GpsLocationManager(Context con, LocationEnableListener l)
	{
		// The LocationManager comes from the application context, while context itself is kept for
		// the SurveyApp cast in dispatchLocation.
		locationManager = (LocationManager) con.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		enableListener = l;
		context = con;
	}
	
	private void startUpdates()
	{
		// This check and the one for the network provider only log; the requests are made either
		// way.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {  
			Log.i("gps", "enableMyLocation requestLocationUpdates GPS_PROVIDER");
		}
		
		Location location = null;
		// Each provider has its own try block, so a failed GPS registration still lets the network
		// request and its fallback fix go ahead. Both request updates at most every 1000 ms and
		// every 2 m of movement.
		try {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 2, this);
			if (isGpsEnabled())
			{
				locationManager.addGpsStatusListener(this);
			}
			
			location = locationManager.
				getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {  
			Log.i("gps", "enableMyLocation requestLocationUpdates NETWORK_PROVIDER");
		}
		try {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 2, this);
			
			// A cached GPS fix is preferred; the network one is read only when GPS gave none.
			if (location == null)
			{
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if (location != null) {
			dispatchLocation(location);
		}
	}
	
	private void stopUpdates()
	{
		if(locationManager!=null)
		{
			locationManager.removeUpdates(this);
			// Like addGpsStatusListener in startUpdates, this throws on systems that block the
			// GpsStatus APIs (target SDK above 30).
			try {
				locationManager.removeGpsStatusListener(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		// Dispatching null reports nothing unless the woncan location is in use, in which case
		// that stored location is still delivered.
		dispatchLocation(null);
	}

	public void disable()
	{
		Log.i("gps", "disableMyLocation");
		enabled = false;
		
		stopUpdates();

		if(enableListener!=null)
			enableListener.onLocationEnableChange();
	}
	
	public boolean enable()
	{
		// A second enable returns at once, without restarting updates or notifying; the method
		// returns true in every case.
		if(enabled)
			return true;
		Log.i("gps", "enableMyLocation");

		enabled = true;
		
		startUpdates();

		if(enableListener != null)
			enableListener.onLocationEnableChange();
		
		return true;
	}
	
	public Location getLastLocation()
	{
		return lastLocation;
	}
	
	public boolean isGpsEnabled()
	{
		boolean isSystemGpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Log.i("gps", "isSystemGpsOpen = "+isSystemGpsOpen);
		return isSystemGpsOpen;
	}
	
	public void release()
	{
		enabled = false;
		
		stopUpdates();
		
		// The listener is dropped only after stopUpdates, so a final woncan location can still
		// reach it; unlike disable, no enable-change notice is sent.
		enableListener = null;
	}

	public void dispatchLocation(Location location){
		// A woncan location whose longitude and latitude both lie outside the near-zero band
		// replaces the incoming fix. With no listener, it is recorded and the incoming location is
		// then processed as well.
		if (Common.IS_LOCATE_BY_WONCAN) {
			SurveyApp application=(SurveyApp)context.getApplicationContext();

			Location woncanlocation=application.getWoncanlocation();
			if (woncanlocation!=null && !LocationStateUpdater.isNearZero(woncanlocation.getLongitude())&&
					!LocationStateUpdater.isNearZero(woncanlocation.getLatitude())){
				lastLocation = woncanlocation;
				if (enableListener!=null){
					enableListener.onLocationChanged(woncanlocation);
					return;
				}
			}
		}


		if (location == null){
			return;
		}
		// Only providers named GPS or GARRALIN, case-insensitive, are accepted. Fixes from any other
		// provider, network included, are ignored here.
		if (location.getProvider().toUpperCase().equals("GPS")){ //gps定位优化(过滤漂移点不响应)
			// Example: the first GPS fix is always accepted. A next fix 0.06 m away by toMeters is
			// dropped and lastGpsLocation stays put, so a third fix 0.06 m further along the same
			// line measures 0.12 m from the reference and is accepted.
			gpsEventCount++;
			if (gpsEventCount>1){
				double distance = Spatialcalculate.toMeters(lastGpsLocation, location);//相邻点计算距离(米)
				if (distance>=0.1){
					lastLocation = location;
					lastGpsLocation = location;
					if (enableListener!=null){
						enableListener.onLocationChanged(location);
					}
				}
			}else{
				lastLocation = location;
				lastGpsLocation = location;
				if (enableListener!=null){
					enableListener.onLocationChanged(location);
				}
			}
		}else if (location.getProvider().toUpperCase().equals("GARRALIN")){
			lastLocation = location;
			if (enableListener!=null){
				enableListener.onLocationChanged(location);
			}
		}


	}
	
	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Log.i("gps", "onGpsStatusChanged GPS_EVENT_FIRST_FIX");
				break;

			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Log.i("gps", "onGpsStatusChanged GPS_EVENT_SATELLITE_STATUS");
				// On each satellite report this polls the cached GPS fix, falling back to the
				// network one, so the position can refresh between regular updates.
				Location location = null;
				if (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					location = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					Log.i("gps", "onGpsStatusChanged GPS_PROVIDER");
				}

				if (location == null) {
					if (locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						Log.i("gps", "onGpsStatusChanged NETWORK_PROVIDER");
					}
				}
				
				if (location != null) {
					dispatchLocation(location);
				}
				
				break;

		default:
			break;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.i("gps", "onLocationChanged location = " + location);

		if (location == null)
			return;

		dispatchLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.i("gps", "onProviderDisabled = "+provider);
		if(enableListener!=null)
			enableListener.onProviderDisabled(provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.i("gps", "onProviderEnabled = "+provider);
		// Either provider coming back while enabled re-runs startUpdates, which requests both
		// providers again and dispatches a cached fix; the event is forwarded in all cases.
		if (enabled && provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
			startUpdates();
		} else if (enabled
				&& provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
			startUpdates();
		}
		
		if(enableListener!=null)
			enableListener.onProviderEnabled(provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("gps", "onStatusChanged provider = "+provider+", status ="+status);
		if(enableListener!=null)
			enableListener.onStatusChanged(provider, status, extras);
	}

}
