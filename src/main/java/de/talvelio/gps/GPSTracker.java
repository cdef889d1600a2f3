/*
 * The constructor registers this listener for each enabled provider in turn, GPS first and then
 * network. It also takes the first non-null last known fix as the starting value.
 * onLocationChanged then overwrites that value with every report from either provider. Callers
 * check canGetLocation, read the coordinates, and call stopUsingGPS to unregister.
 */
package de.talvelio.gps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device's position from Android's LocationManager: the last known fix of an enabled
 * provider, then its updates until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Passed to requestLocationUpdates as the minimum interval in milliseconds (one minute) and
	 * the minimum distance in metres (10).
	 */
	private static final long MIN_TIME_BW_UPDATES = 60000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private final Context mContext;
	private LocationManager locationManager;
	private Location location;
	/**
	 * Set when any provider was enabled at construction and never reset afterwards, even if that
	 * provider is later switched off.
	 */
	private boolean canGetLocation = false;

	public GPSTracker(Context context) {
		mContext = context;
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (locationManager.isProviderEnabled(provider)) {
				canGetLocation = true;
				locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				// Only the first provider that has a stored fix sets the start value, so GPS wins
				// when it has one, and the network fix is used otherwise.
				if (location == null) {
					location = locationManager.getLastKnownLocation(provider);
				}
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		// Returns 0 when there is neither a stored fix nor an update, and this value alone can't
		// tell that case from a real coordinate of 0.
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/**
	 * Asks the user to switch a location provider on and offers its settings screen.
	 */
	public void showSettingsAlert() {
		// mContext must be able to show a dialog; the negative button only closes it.
		new AlertDialog.Builder(mContext)
		.setTitle("GPS Einstellungen")
		.setMessage("Die Standortbestimmung ist ausgeschaltet. Möchten Sie sie in den Einstellungen einschalten?")
		.setPositiveButton("Einstellungen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		})
		.setNegativeButton("Abbrechen", null)
		.show();
	}

	public void stopUsingGPS() {
		// One call removes both registrations because the same listener was passed for each; the
		// last location stays readable afterwards.
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Every registered provider writes here, so the most recent report wins whatever its
		// source.
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
}
