/*
 * Starts route guidance from the device position to one stored address. onCreate reads the
 * selected address id from shared preferences. A button click asks GPSTracker for a location, then
 * the id is looked up in adressen. The coordinates of both points go into a maps URL that is
 * opened with ACTION_VIEW.
 */
package de.talvelio.map;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.talvelio.afsadressapp.R;
import de.talvelio.gps.GPSTracker;
import de.talvelio.sql.StorageDBOpenHelper;

public class RouteBerechnenActivity extends Activity implements View.OnClickListener {

	public static final String PREF = "Pref";
	GPSTracker gps;
	private Button buttonGpsLaunch;	
	private Double lng_laenge;
	private Double lng_breite;
	private static final String KEY_ADRESSE_ID = "id";
	private String id;
	private StorageDBOpenHelper dbhelper;
	private Double gps_laenge;
	private Double gps_breite;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_route_berechnen);
		
		dbhelper = new StorageDBOpenHelper(this);
		
		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
			// Read once here, so clicks use the id as it was when the screen opened.
			id = (shared.getString(KEY_ADRESSE_ID, ""));
		
		buttonGpsLaunch = (Button)findViewById(R.id.buttonGpsLaunch);
		buttonGpsLaunch.setOnClickListener(this);	
	}
	

	
	private void startGBS() {
		// Example: own position 51.5, 7.5 and target 50.25, 6.75 give
		// saddr=51.5,7.5&daddr=50.25,6.75. A null field would print as null.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("http://maps.google.com/maps?saddr="+ gps_laenge +","+ gps_breite +"&daddr="+ lng_laenge +","+ lng_breite +""));
        finish();
        startActivity(intent);
	}

	private void startGPSPermission() {
		
		
	String result = "";
	String result3 = "";
	String result5 = "";
	String result6 = "";
	
	String statement="select firma1, strasse, plz, ort, laenge, breite from adressen  where _ID=? limit 1";
	
	
	try {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// The id is bound as a parameter, and limit 1 makes the loop run at most once.
		Cursor cursor = db.rawQuery(statement, new String[] { id });
		while(cursor.moveToNext()){
			result3 = cursor.getString(2);
			result = result3 + " " + cursor.getString(3); 
			result5 = cursor.getString(4); 
			result6 = cursor.getString(5); 
		}
		cursor.close();
	} catch (Exception e) {
				Log.e("Error by Database", e.toString());
	}

	// If no row was found or the read failed, result5 is still "" and there is no destination.
	if (result5.equals("")) {
		Toast.makeText(getApplicationContext(), "Keine Koordinaten hinterlegt", Toast.LENGTH_LONG).show();
		return;
	}
	// laenge and breite of the row become the latitude and longitude of the destination.
	lng_laenge = Double.valueOf(result5);
	lng_breite = Double.valueOf(result6);
	
	startGBS();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		//GPS Permission
		case R.id.buttonGpsLaunch:
			gps = new GPSTracker(RouteBerechnenActivity.this);

			if(gps.canGetLocation()){
				 // gps_laenge takes the latitude and gps_breite the longitude, the order startGBS
				 // writes into saddr.
				 gps_laenge = gps.getLatitude();
				 gps_breite = gps.getLongitude();
				 startGPSPermission(); //Start function Run Navigation
				}else{
					// Without a location, no lookup or navigation happens; showSettingsAlert is
					// called instead.
					gps.showSettingsAlert();
				}
		break;
		}
	}

}
