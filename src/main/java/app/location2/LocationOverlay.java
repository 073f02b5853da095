/*
 * Draws the device position on a map as a marker with a surrounding ring, keeps both in a shared
 * vector data source, and turns the marker to follow the heading. The constructor attaches inner
 * listeners to the sensor hub. Location callbacks pass through OverlayLocationListener into
 * handleLocation, which limits how often GPS fixes redraw the map. Sensor callbacks go to
 * handleSensorEvent, which rotates the marker. lastFixTime and fixCount are static, so every
 * overlay instance shares one redraw limit, and reset clears it.
 */
package app.location2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.util.Log;

import com.garralin.cloudquery_gansu.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.util.GeoPoint;

import java.text.SimpleDateFormat;

/**
 * 定位图层
 */
public class LocationOverlay {

	public interface OverlayCallback {

		void onLocationChanged(android.location.Location l);
	}

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Static, so shared by all instances; reset and onExternalLocation also write it.
	 */
	public static long lastFixTime = 0L;
	public static int fixCount = 0;
	public Context context;
	private Projection projection = null;
	
	private Marker locationMarker = null;
	private LocationSensorHub provider = null;
	private LocalVectorDataSource dataSource = null;
	private Polygon accuracyCircle; 
	private SurveyApp app;
	private OverlayLocationListener locationListener;
	private OverlaySensorListener sensorListener;
	private OverlayCallback callback;
	
	/**
	 * Despite its name, this holds the last accuracy value seen in handleLocation, so a change in
	 * accuracy alone still triggers a redraw.
	 */
	private float lastHeading = 0;
	/**
	 * Time of the last sensor event that was handled; setting it to 0 lets the next event through
	 * at once.
	 */
	private long lastSensorTime = 0;
	private Runnable pendingAction;
	private boolean followLocation = true;
	private GeoPoint lastPoint;
    /**
     * Rotation in degrees, set by handleSensorEvent and applied whenever the marker is rebuilt.
     */
    private float bearing;//方向角

	/**
	 * The projection is read once here. Both listeners are attached straight away, so callbacks
	 * can arrive before any other method is called.
	 */
	public LocationOverlay(Context context, MapView mapView, LocationSensorHub provider,
                           LocalVectorDataSource dataSource){
		this.context = context;
		this.app = (SurveyApp)context.getApplicationContext();
		this.projection = mapView.getOptions().getBaseProjection();
		this.provider = provider;
		this.dataSource = dataSource;
		
		this.locationListener = new OverlayLocationListener();
		this.provider.addLocationListener(locationListener);
		
		this.sensorListener = new OverlaySensorListener();
		this.provider.addSensorListener(sensorListener);
	}

	private void touchTimestamp() {
		long current = System.currentTimeMillis();
	}
	
	private void refreshLocation() {
		Log.i("MyLocationOverlay","onRefreshLocation: " + fixCount + ", " + lastFixTime);
		fixCount++;
	}

	/**
	 * Attaches the same listener objects again, for example after unregisterListeners has removed
	 * them.
	 */
	public void register() {
		if (locationListener != null) {
			provider.addLocationListener(locationListener);
		}
		if (sensorListener != null) {
			provider.addSensorListener(sensorListener);
		}
	}

	/**
	 * Stops orientation updates on the hub and clears the sensor limit.
	 */
	public void startTracking(){
		provider.stopOrientation();
		lastSensorTime = 0;
		touchTimestamp();
	}

	public void stopTracking(){
		provider.disableLocation();
	}

	/**
	 * Redraws the accuracy circle and the location marker.
	 */
	public void updateMyLocation(android.location.Location location) {
		{
			// Uses the hub's point when no location is passed in, which is what recenter relies on
			// when the hub has no Location.
			GeoPoint pt = provider.getGeoPoint();
			if(location != null){
				pt = GeoPointEx.Double2GeoPoint(location.getLongitude(), location.getLatitude());
			}
			if (pt != null) {
				float acc = provider.getAccuracy();
				MapPosVector v = new MapPosVector();
				MapPos mapPos = null;
				// When is_gcj02 is set, the WGS84 point is shifted to GCJ-02 before it is
				// projected.
				if(app.is_gcj02) {
					mapPos = PubDef.getPosOnMapFrom84(projection, GCJ02Util.gps84ToGcj02(pt));
				}else{
					mapPos = PubDef.getPosOnMapFromGeoPoint(projection, pt);
				}
                // The ring radius comes from the stored user setting, not from acc, and is added
                // directly to map coordinates. With the default "0.0" every vertex falls on the
                // centre, and text that is not a number makes parseDouble throw.
                double radius=Double.parseDouble((String)SharedPrefrencesUtil.getData(context,"user","location_range_radius","0.0"))*1;
				System.out.println("--myLoc-x->"+projection.fromWgs84(mapPos).getX()+"--myLoc-y->"+projection.fromWgs84(mapPos).getY()+"--->"+acc);
				System.out.println("--myLoc-x->"+mapPos.getX()+"--myLoc-y->"+mapPos.getY()+"--->"+acc);
				// Places vertices every π/60 (3°) around the centre. With radius 10 and val = π/2,
				// the vertex is (x, y+10).
				for (double val=Math.PI/60; val<=Math.PI*2.0; val+=Math.PI/60) {
					v.add(new MapPos(mapPos.getX()+radius*Math.cos(val), mapPos.getY()+radius*Math.sin(val)));
				}
				//动态设置的定位点精度圈
				PolygonStyleBuilder psb = new PolygonStyleBuilder();
				LineStyleBuilder lsb = new LineStyleBuilder();
				lsb.setWidth(0.5f);
				lsb.setColor(new Color(-10703634));
				psb.setLineStyle(lsb.buildStyle());
				psb.setColor(new Color(2002562286));
				// Removes the old ring before adding the new one, so the data source holds a
				// single ring.
				if (accuracyCircle == null) {
					accuracyCircle = new Polygon(v, psb.buildStyle());
				} else {
					dataSource.remove(accuracyCircle);
					accuracyCircle = new Polygon(v, psb.buildStyle());
				}
				
				dataSource.add(accuracyCircle);
				
				// Same rule for the marker: it is removed before being rebuilt, so only one marker
				// is shown.
				if (locationMarker != null) {
					dataSource.remove(locationMarker);
					locationMarker = null;
				}
                MarkerStyleBuilder msb = new MarkerStyleBuilder();
                msb.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.locate_onmap));
                msb.setAnchorPointY(-0.5f);
				msb.setSize(16);
                // Without a location, the marker sits at the ring centre; otherwise its position
                // is worked out again from the location's own coordinates.
                if(location == null) {
                    locationMarker = new Marker(mapPos, msb.buildStyle());
                }else if(app.is_gcj02) {
                    locationMarker = new Marker(PubDef.getPosOnMapFrom84(projection, GCJ02Util.gps84ToGcj02(location.getLatitude(), location.getLongitude())), msb.buildStyle());
                }else{
                    locationMarker = new Marker(PubDef.getPosOnMapFrom84(projection, new MapPos(location.getLongitude(),location.getLatitude())), msb.buildStyle());

                }
				//系统方向更新
				locationMarker.setRotation(bearing);
				dataSource.add(locationMarker);
			}
		}
	}


	/**
	 * Returns true only if the hub starts orientation, and then clears the sensor limit so the
	 * next sensor event is handled at once.
	 */
	public boolean requestRefresh() {
		if(provider.startOrientation()){
			lastSensorTime = 0;
			touchTimestamp();
			return true;
		}
		return false;
	}

	/**
	 * Returns whatever the hub's enableLocation call reports.
	 */
	public boolean isReady(){
		return provider.enableLocation();
	}

	public android.location.Location getLastLocation(){
		return provider.getLocation();
	}

	public long getLastFixTime() {
		return lastFixTime;
	}

	public GeoPoint getCurrentPoint(){
		if (provider != null) {
			return provider.getGeoPoint();
		}

		return null;
	}

	public void onSensorAccuracyChanged(Sensor sensor, int accuracy) {
		touchTimestamp();
	}

	/**
	 * Decides whether a fix should redraw the map. Non-GPS fixes redraw each time. GPS fixes
	 * redraw only when something changed, and then only on the first counted fix, or from the
	 * third fix on when more than 1000 ms have passed since lastFixTime.
	 */
	public void handleLocation(android.location.Location location){
		// When called outside a listener dispatch, the location is only passed to the hub and
		// nothing is drawn.
		if(!locationListener.dispatching) {
			provider.updateLocation(location);
			return ;
		}
		// The provider name is compared without regard to case.
		if (location.getProvider().toUpperCase().equals("GPS")) {
			GeoPoint pt = provider.getGeoPoint();
			float acc = provider.getAccuracy();
			boolean changed = false;

			if (acc != lastHeading) {
				lastHeading = acc;
				changed = true;
			}
			
			// GPS location changed
			if(lastPoint == null){
				lastPoint = pt;
			}
			
			double dif = 0;
			if(pt != null && lastPoint != null){
				dif = Spatialcalculate.toMeters(pt, lastPoint);
			}
			
			// The point must differ and the toMeters distance must be more than 0.2; smaller
			// jitter leaves lastPoint unchanged.
			if (pt != null && !pt.equals(lastPoint) && dif > 0.2) {
				lastPoint = pt;
				changed = true;
			}
					
			boolean magnet = provider.isStarted();
			
			// Unchanged GPS fixes return here, before pendingAction runs.
			if(!changed){
				return ;
			}
			
			refreshLocation();
			long currentTime = System.currentTimeMillis();
			boolean needAction = false;
			
			// Example: fixCount 2 gives no redraw. Fix 3 arriving 1500 ms after lastFixTime
			// redraws and sets lastFixTime; fix 4 arriving 400 ms later does not redraw.
			if(fixCount >= 3){
				long dt = currentTime - lastFixTime;
				if(dt > 1000){
					lastFixTime = currentTime;
					needAction = true;
				}
			}

			if ((fixCount == 1) || needAction) {
				Log.i("MyLocationOverlay","onLocationChanged: " + fixCount + ", " + needAction);
				if(followLocation){
					updateMyLocation(location);
				}
			}
		} else {
			if (followLocation) {
				updateMyLocation(location);
			}
		}
		
		if(pendingAction != null){
			pendingAction.run();
			pendingAction = null;
		}
	}

	public void handleProviderDisabled(String provider){
		lastSensorTime = 0;
	}

	public void handleProviderEnabled(String provider){
		lastSensorTime = 0;
	}

	/**
	 * Handles at most one event every 100 ms, and only after a marker exists.
	 */
	public void handleSensorEvent(SensorEvent event){
		touchTimestamp();
		long current = System.currentTimeMillis();
		if( (current - lastSensorTime) > 100){
			lastSensorTime = current;
			if(locationMarker != null){
				if(event != null) {
					android.location.Location location = getLastLocation();
                    if(location != null){
					    Log.i("MyLocationOverlay", "speed: " + location.getSpeed() + ", bearing: " + location.getBearing() + ", value: " + bearing + ", lon: " + location.getLongitude() + ", lat: " + location.getLatitude());
                        float fw = location.getBearing();
                        // Above a speed of 4 (Location speed is in m/s), the GPS course replaces
                        // the compass reading, and the return stops the sensor from overriding it.
                        if (location.getSpeed() > 4) {
                            if (bearing != 360 - fw) {
                                bearing = 360 - fw;
                                locationMarker.setRotation(bearing);
                            }
                            return;
                        }
                    }

                    float fw = event.values[0];//方向
                    //纠正方向角
                    if (fw < 180 && fw>0) {
                        fw = 360 - fw;
                    } else if (fw < 360 && fw>180) {
                        fw = fw-(fw-180)*2;
                    }
                    System.out.println("当前的GPS角度---->"+fw);
                    if (bearing != fw) {
                        bearing = fw;
                        locationMarker.setRotation(fw);
                    }
				}
			}
		}
	}

	public void handleStatusChanged(String provider, int status, Bundle extras){
	}

	/**
	 * Detaches both listeners, so no further callbacks reach the overlay through them.
	 */
	public void unregisterListeners() {
		if (locationListener != null) {
			provider.removeLocationListener(locationListener);
		}
		if (sensorListener != null) {
			provider.removeSensorListener(sensorListener);
		}
	}

	private class OverlaySensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			onSensorAccuracyChanged(sensor, accuracy);
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			handleSensorEvent(event);
		}
	}
	
	private class OverlayLocationListener implements GpsLocationManager.LocationEnableListener {

		/**
		 * True only while a location or provider callback is running, so handleLocation can tell
		 * hub callbacks apart from direct calls.
		 */
		boolean dispatching = false;

		@Override
		public void onLocationEnableChange() {
		}

		@Override
		public void onLocationChanged(android.location.Location location) {
			dispatching = true;

			handleLocation(location);

			if (callback != null) {
				callback.onLocationChanged(location);
			}

			dispatching = false;
		}

		@Override
		public void onProviderDisabled(String provider) {
			dispatching = true;

			handleProviderDisabled(provider);

			dispatching = false;
		}

		@Override
		public void onProviderEnabled(String provider) {
			dispatching = true;

			handleProviderEnabled(provider);

			dispatching = false;
		}

		/**
		 * Does not set dispatching, and handleStatusChanged does nothing.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			handleStatusChanged(provider, status, extras);
		}
	}

	public void setFollowLocation(boolean follow) {
		followLocation = follow;
	}

	/**
	 * Redraws only when the hub has a point and following is on.
	 */
	public void recenter() {

		GeoPoint pt = getCurrentPoint();
		if(pt != null){
			if (followLocation) {
				android.location.Location location = provider.getLocation();
				updateMyLocation(location);
			}
		}

	}

	/**
	 * Ignored when there is no provider. Only the exact provider name "garralin" also resets the
	 * shared fix time, which delays the next throttled GPS redraw.
	 */
	public void onExternalLocation(android.location.Location location){
		if(provider != null){
			provider.updateLocation(location);
			
			if(location.getProvider().equals("garralin")){
				lastFixTime = System.currentTimeMillis();
			}
		}
	}

	public void setCallback(OverlayCallback callback) {
		this.callback = callback;
	}

	/**
	 * Clears the shared counters, so the next changed GPS fix counts as fix 1 and redraws at once.
	 */
	public void reset() {
		lastFixTime = 0;
		fixCount = 0;
	}
}
