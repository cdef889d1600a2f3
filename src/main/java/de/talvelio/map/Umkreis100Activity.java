/*
 * Centres a map on one stored address and marks each address in adressen whose laenge and breite
 * lie within 1 degree of it. onCreate reads the name, street, city and coordinates from shared
 * preferences and places a red marker. It then calls ermittelUmkreis, which queries the table and
 * adds azure markers to the same map field.
 */
package de.talvelio.map;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.talvelio.afsadressapp.R;
import de.talvelio.sql.StorageDBOpenHelper;

public class Umkreis100Activity extends Activity { 
	
	//Shared
	public static final String PREF = "Pref";
	private static final String KEY_FIRMA = "map_firma";
	private static final String KEY_STRASSE = "map_strasse";
	private static final String KEY_ORT = "map_ort";
	private static final String KEY_LAENGE = "map_laenge";
	private static final String KEY_BREITE = "map_breite";
	private GoogleMap map;
	private LatLng ORT;
	private Double umfeld_a;
	private Double umfeld_b;
	private Double umfeld_c;
	private Double umfeld_d;
	private Double lng_laenge;
	private Double lng_breite;
	private String statement;
	private StorageDBOpenHelper dbhelper;
	private Double new_umkreis_a;
	private Double new_umkreis_b;
	
	private String result; 
	private String result2; 
	private String result3;
	private String result4; 
	private String result5; 
	private String result6; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_umkreis100);
		
		dbhelper = new StorageDBOpenHelper(this);
		
		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		String name = (shared.getString(KEY_FIRMA, ""));
		String strasse = (shared.getString(KEY_STRASSE, ""));
		String city = (shared.getString(KEY_ORT, ""));
		String laenge = (shared.getString(KEY_LAENGE, ""));
		String breite = (shared.getString(KEY_BREITE, ""));
		
		// There is no try here, so an empty or non-numeric stored value makes Double.valueOf throw
		// out of onCreate before the map is set up.
		lng_laenge = Double.valueOf(laenge);
		lng_breite = Double.valueOf(breite);
		
		ORT = new LatLng(lng_laenge, lng_breite);	
		BitmapDescriptor Ziel = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED); //Marker

	
	    // The map starts at zoom 15 and then animates out to zoom 10 over 2000 ms, with no
	    // completion callback.
	    map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapUmkreis)).getMap();
		// The snippet is the city, then the street, separated by a space.
		map.addMarker(new MarkerOptions().position(ORT).title(name).snippet(city + " " + strasse).icon(Ziel));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(ORT, 15));
		map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
		ermittelUmkreis();
	}
	
	/**
	 * Uses lng_laenge, lng_breite and map as set in onCreate, so it must run after them. Example:
	 * 51.5 and 7.5 give laenge between '50.5' and '52.5' and breite between '6.5' and '8.5'. The
	 * bounds are Double.toString output with no added leading zero.
	 */
	private void ermittelUmkreis() {
		
		umfeld_a = lng_laenge - 1;
		umfeld_b = lng_laenge + 1;
		umfeld_c = lng_breite - 1;
		umfeld_d = lng_breite + 1;
		
		
		BitmapDescriptor Ziel = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE); //Marker
		// BETWEEN includes both ends. The bounds are built into the string as quoted text, so the
		// argument array below is empty.
		statement="select firma1, strasse, plz, ort, laenge, breite from adressen WHERE laenge between '" + umfeld_a.toString() + "' AND '" + umfeld_b.toString() + "' AND breite between '" + umfeld_c.toString() + "' AND '" + umfeld_d.toString() + "'";
	
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[0]);
			
			while(cursor.moveToNext()){
				
				result = cursor.getString(0); 
				result2 = cursor.getString(1); 
				result3 = cursor.getString(2);
				result4 = cursor.getString(3); 
				result5 = cursor.getString(4); 
				result6 = cursor.getString(5); 
				
				// A null or non-numeric coordinate throws; the catch logs it, and markers already
				// added stay on the map.
				new_umkreis_a = Double.valueOf(result5);
				new_umkreis_b = Double.valueOf(result6);
		
				ORT = new LatLng(new_umkreis_a, new_umkreis_b);
				
				// The title is firma1; the snippet joins plz, ort and strasse with spaces.
				map.addMarker(new MarkerOptions().position(ORT).title(result).snippet(result3 + " " + result4 + " " + result2).icon(Ziel));
				
				
			}
			cursor.close();
			} catch(Exception e) {
				Log.e("Error by Database", e.toString());
			}	
		 }  
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.umkreis100, menu);
	   // Returning true lets the inflated menu be shown.
	   return true;
	  }

	}
