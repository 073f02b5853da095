package com.garralin.mobile.location;

/**
 * Receives the results of a location client.
 */
public interface CLocationListener {
  void onLocateSuccess(CLocationClient client, CLocation location);

  void onLocateFail(CLocationClient client, CLocationException exception);
}
