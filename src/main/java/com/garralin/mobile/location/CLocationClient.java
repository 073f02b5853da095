package com.garralin.mobile.location;

/**
 * A source of positions (GPS, a Bluetooth receiver...).
 */
public interface CLocationClient {
  void requestLocationUpdates(CLocationOption option, CLocationListener locationListener);

  void requestSingleUpdate(CLocationOption option, CLocationListener locationListener);

  void removeUpdates();

  void shutdown();
}
