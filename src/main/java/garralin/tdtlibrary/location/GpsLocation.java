/*
 * Tracks the device position by subscribing this object to both the GPS and network providers of
 * LocationManager, caching the newest Location and passing it and provider events to a single
 * OnGpsLocationListener. enableMyLocation subscribes once and reports the switch;
 * disableMyLocation removes every subscription, sets the cached location to null (which is also
 * sent to the listener) and reports the switch. When GPS or network is enabled again while
 * tracking is on, the subscriptions are requested anew. Satellite status events pull the last
 * known fix, preferring GPS over network.
 */
package garralin.tdtlibrary.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class GpsLocation implements LocationListener, GpsStatus.Listener {
	public interface OnGpsLocationListener extends LocationListener {
		/**
		 * 是否使用定位发生变化
		 */
	    void onLocationEnableChange();
	}
	
	private OnGpsLocationListener mListener = null;
	private LocationManager mManager = null;
	private boolean mEnable = false;
	private Location mLocation;
	
	public GpsLocation(Context context, OnGpsLocationListener listener) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mListener = listener;
	}

	// 注册监听
	private void addGpsListener()
	{		
		// The GPS last-known fix is preferred; the network one fills in only when GPS gave none.
		Location location = null;

		// Only logs; the requests below run whether or not the provider is enabled, and the
		// separate try blocks keep a failure in one provider from stopping the other.
		if (mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.i("gps", "enableMyLocation requestLocationUpdates GPS_PROVIDER");
		}

		try {
			mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, //定位方式 
					1000, //多长时间更新一次位置 
					2, //多大距离更新一次位置 
					this);
			
			// Satellite status events are subscribed only if GPS is on at this moment.
			if(isSystemGpsOpen()) {
				mManager.addGpsStatusListener(this);
			}

			location = mManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Log.i("gps", "enableMyLocation requestLocationUpdates NETWORK_PROVIDER");
		}

		try {
			mManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, //定位方式
					1000, //多长时间更新一次位置 
					2, //多大距离更新一次位置 
					this);

			if (null == location) {
				location = mManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Publishing the cached fix at once gives the listener a position without waiting for a
		// fresh update.
		if(location != null)  {
			setLocationChange(location);
		}
	}

	// 移除所有监听
	private void removeGpsListener()
	{
		if(mManager != null) {
			mManager.removeUpdates(this);
			mManager.removeGpsStatusListener(this);
		}
		// Null goes through setLocationChange, so the listener receives onLocationChanged(null)
		// after disabling.
		setLocationChange(null);
	}

	public void disableMyLocation() 
	{	
		Log.i("gps", "disableMyLocation");
		mEnable = false;
		removeGpsListener();
		if (mListener != null) {
			mListener.onLocationEnableChange();
		}
	}

	public boolean enableMyLocation() 
	{
		// Repeated enables return early without subscribing again or notifying; both paths return
		// true.
		if(mEnable) {
			return true;
		}
		
		Log.i("gps", "enableMyLocation");
		mEnable = true;
		addGpsListener();
		if (mListener != null) {
			mListener.onLocationEnableChange();
		}

		return true;
	}

	public Location getLocation(){
		return mLocation;
	}

	public boolean isMyLocationEnable() 
	{
		return mEnable;
	}

	public boolean isSystemGpsOpen() 
	{	
		boolean enable=mManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Log.i("gps", "isSystemGpsOpen = " + enable);
		return enable;
	}

	@Override
	public void onGpsStatusChanged(int event) 
	{
		switch (event) 
		{
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			Log.i("gps", "onGpsStatusChanged GPS_EVENT_SATELLITE_STATUS");
			//获取定位信息 
			Location location = null;
			if (mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				location = mManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				Log.i("gps", "onGpsStatusChanged GPS_PROVIDER");
			}

			if (null == location 
					&& mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				location = mManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				Log.i("gps", "onGpsStatusChanged NETWORK_PROVIDER");
			}

			if(location != null)  {
				setLocationChange(location);
			}
			break;

		case GpsStatus.GPS_EVENT_FIRST_FIX:
			Log.i("gps", "onGpsStatusChanged GPS_EVENT_FIRST_FIX");
			break;
		}
	}
	
	@Override
	public void onLocationChanged(Location location) 
	{
		Log.i("gps", "onLocationChanged location = " + location);
		// Null updates are ignored, so the cache becomes null only through a direct
		// setLocationChange call such as the one in removeGpsListener.
		if(location == null) {
			return;
		}
		
		setLocationChange(location);
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		Log.i("gps", "onProviderDisabled = " + provider);

		if (mListener != null) {
			mListener.onProviderDisabled(provider);
		}
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		Log.i("gps", "onProviderEnabled = " + provider);

		// Re-subscribes only while tracking is on and only for GPS or network; the listener is
		// told about every provider either way.
		if (mEnable && provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)
		    || mEnable && provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
		{
			addGpsListener();
		}

		if (mListener != null) {
			mListener.onProviderEnabled(provider);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("gps", "onStatusChanged provider = " + provider + ", status =" + status);

		if (mListener != null) {
			mListener.onStatusChanged(provider, status, extras);
		}
	}
	
	/**
	 * Public so callers can inject a location; it is cached and sent to the listener whether or
	 * not tracking is enabled.
	 */
	public void setLocationChange(Location location) {
		mLocation = location;
		if (mListener != null) {
			mListener.onLocationChanged(location);
		}
	}
}
