/*
 * Shows the device position saved in shared preferences on a map and, when a menu item is picked,
 * adds a marker for each stored address whose coordinates fall inside a square around that
 * position. onCreate parses the two saved coordinate strings into gps_laenge and gps_breite and
 * places the "Ich" marker. Each of the three menu handlers redraws that marker and then calls a
 * search with a half-width of 1, 2.5 or 5 degrees. Each search builds a text query over the
 * adressen table, walks the rows and places an azure marker for each hit. The map and both
 * coordinates are shared fields, so a search depends on onCreate having parsed them first.
 */
package de.talvelio.map;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.talvelio.afsadressapp.R;
import de.talvelio.sql.StorageDBOpenHelper;

public class PersonMapActivity extends Activity {

	//Shared
	public static final String PREF = "Pref";
	private static final String KEY_GPS_LAENGE = "gps_laenge";
	private static final String KEY_GPS_BREITE = "gps_breite";
	/**
	 * Set by onCreate and again by each open method. It stays null when onCreate fails before the
	 * fragment lookup, for example on an unparsable coordinate.
	 */
	private GoogleMap map;
	private LatLng ORT;
	private LatLng ORT_stand;
	private Double umfeld_a;
	private Double umfeld_b;
	private Double umfeld_c;
	private Double umfeld_d;
	/**
	 * Parsed once in onCreate. Null when the stored preference was missing or not a number; every
	 * later search then fails inside its try blocks and only logs.
	 */
	private Double gps_laenge;
	private Double gps_breite;
	private String statement;
	private StorageDBOpenHelper dbhelper;
	private Double new_umkreis_a;
	private Double new_umkreis_b;
	
	/**
	 * Hold the six columns of the row last read by a search; each row overwrites them before its
	 * marker is built.
	 */
	private String result; 
	private String result2; 
	private String result3;
	private String result4; 
	private String result5; 
	private String result6; 
	
	
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_person_map);
		dbhelper = new StorageDBOpenHelper(this);
		
		try {
			
		// Both keys default to "", which Double.valueOf rejects with a NumberFormatException. The
		// catch below then logs it, and the map gets no marker.
		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		String laenge = (shared.getString(KEY_GPS_LAENGE, ""));
		String breite = (shared.getString(KEY_GPS_BREITE, ""));
		
		gps_laenge = Double.valueOf(laenge);
		gps_breite = Double.valueOf(breite);
		
		ORT_stand = new LatLng(gps_laenge, gps_breite);	
	    map = ((MapFragment) getFragmentManager().findFragmentById(R.id.PersonMap)).getMap();
		map.addMarker(new MarkerOptions().position(ORT_stand).title("Ich"));
		// The camera jumps straight to zoom 10 at the position, then a 2000 ms animation to the
		// same zoom runs with no completion callback.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(ORT_stand, 10));
		map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
		}
		catch (Exception e) {
			Log.e("log_tag", "Error: "+e.toString());
		}
		
		}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.person_map, menu);
	   return true;
	  }

	/**
	 * Each radius item returns true after its search has run. Unknown items also return true, so
	 * the superclass handler is never asked.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.action_umkreis_100:
	            open100();
	            return true;
	        case R.id.action_umkreis_250:
	            open250();
	            return true;
	        case R.id.action_umkreis_500:
	           open500();
	            return true;
	        default:
	            return true;
	    }
	}
	/**
	 * Redraws the own-position marker and camera, then searches with a half-width of 5 degrees.
	 * The search call sits outside the try, so it runs even when the redraw failed.
	 */
	private void open500() {
		try {
			
			ORT_stand = new LatLng(gps_laenge, gps_breite);	
		    map = ((MapFragment) getFragmentManager().findFragmentById(R.id.PersonMap)).getMap();
			map.addMarker(new MarkerOptions().position(ORT_stand).title("Ich"));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(ORT_stand, 10));
			map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
			}
			catch (Exception e) {
				Log.e("log_tag", "Error: "+e.toString());
			}
		ermittelUmkreis500();
	}
	
	/**
	 * Same as open500, with a half-width of 2.5 degrees.
	 */
	private void open250() {
		try {
			
			ORT_stand = new LatLng(gps_laenge, gps_breite);	
		    map = ((MapFragment) getFragmentManager().findFragmentById(R.id.PersonMap)).getMap();
			map.addMarker(new MarkerOptions().position(ORT_stand).title("Ich"));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(ORT_stand, 10));
			map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
			}
			catch (Exception e) {
				Log.e("log_tag", "Error: "+e.toString());
			}
		ermittelUmkreis250();
	}

	/**
	 * Same as open500, with a half-width of 1 degree.
	 */
	private void open100() {
		try {
			
			ORT_stand = new LatLng(gps_laenge, gps_breite);	
		    map = ((MapFragment) getFragmentManager().findFragmentById(R.id.PersonMap)).getMap();
			map.addMarker(new MarkerOptions().position(ORT_stand).title("Ich"));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(ORT_stand, 10));
			map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
			}
			catch (Exception e) {
				Log.e("log_tag", "Error: "+e.toString());
			}
		ermittelUmkreis();
	}
	
	/**
	 * Searches a square reaching 1 degree to each side of the saved position. Example: gps_laenge
	 * 51.5 and gps_breite 7.5 give laenge bounds 50.5 to 52.5 and breite bounds 6.5 to 8.5,
	 * written as "50.5", "52.5", "06.5" and "08.5".
	 */
	private void ermittelUmkreis() {
		
		try {  
		
		// Unboxing a null gps_laenge throws a NullPointerException; the outer catch logs it and no
		// query runs.
		umfeld_a = gps_laenge - 1;
		umfeld_b = gps_laenge + 1;
		umfeld_c = gps_breite - 1;
		umfeld_d = gps_breite + 1;
		
		
		String new_umfeld_a = umfeld_a.toString();
		String new_umfeld_b = umfeld_b.toString();
		String new_umfeld_c = umfeld_c.toString();
		String new_umfeld_d = umfeld_d.toString();
		
		// The bounds enter the query as quoted text. Any bound from 0 to below 10 gets a leading
		// "0", so 7.0 becomes "07.0" and has two digits before the point, like 51.0. Negative
		// bounds keep their sign, so -1.5 stays "-1.5".
		if (umfeld_a >= 0 && umfeld_a < 10) {
			new_umfeld_a = "0" + umfeld_a.toString();
			}
		if (umfeld_b >= 0 && umfeld_b < 10) {
			new_umfeld_b = "0" + umfeld_b.toString();
			}
		if (umfeld_c >= 0 && umfeld_c < 10) {
			new_umfeld_c = "0" + umfeld_c.toString();
			}
		if (umfeld_d >= 0 && umfeld_d < 10) {
			new_umfeld_d = "0" + umfeld_d.toString();
			}
	
		// One azure descriptor is shared by all result markers of this search.
		BitmapDescriptor Ziel = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE); //Marker
		// The columns come back as firma1, strasse, plz, ort, laenge, breite, and the index reads
		// below depend on that order.
		statement="select firma1, strasse, plz, ort, laenge, breite from adressen WHERE laenge >= '" + new_umfeld_a + "' AND laenge <= '" + new_umfeld_b + "' AND breite >= '" + new_umfeld_c + "' AND breite <= '" + new_umfeld_d + "'";
	
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			// The argument array is empty because every value is already inside the statement.
			Cursor cursor = db.rawQuery(statement, new String[0]);
			
			while(cursor.moveToNext()){
				
				result = cursor.getString(0); 
				result2 = cursor.getString(1); 
				result3 = cursor.getString(2);
				result4 = cursor.getString(3); 
				result5 = cursor.getString(4); 
				result6 = cursor.getString(5); 
				
				// laenge and breite are read as text and parsed here. A null or non-numeric value
				// throws, the inner catch logs it, and the loop stops, so later rows get no
				// marker.
				new_umkreis_a = Double.valueOf(result5);
				new_umkreis_b = Double.valueOf(result6);
		
				// laenge is passed as the latitude and breite as the longitude, the same order
				// onCreate uses for the own position.
				ORT = new LatLng(new_umkreis_a, new_umkreis_b);
				
				// The title is firma1; the snippet joins plz, ort and strasse with single spaces.
				map.addMarker(new MarkerOptions().position(ORT).title(result).snippet(result3 + " " + result4 + " " + result2).icon(Ziel));
				
				
			}
			cursor.close();
			} catch(Exception e) {
				Log.e("Error by Database", e.toString());
			}	
		 }  catch (Exception e) {
				Log.e("log_tag", "Error: "+e.toString());
		} }
	
	/**
	 * Same steps as ermittelUmkreis with a half-width of 2.5. Example: gps_breite 7.5 gives breite
	 * bounds 5.0 and 10.0, written "05.0" and "10.0", because 10.0 fails the below-10 test.
	 */
	private void ermittelUmkreis250() {
		
		try {  
		
		umfeld_a = gps_laenge - 2.5;
		umfeld_b = gps_laenge + 2.5;
		umfeld_c = gps_breite - 2.5;
		umfeld_d = gps_breite + 2.5;
		
		
		String new_umfeld_a = umfeld_a.toString();
		String new_umfeld_b = umfeld_b.toString();
		String new_umfeld_c = umfeld_c.toString();
		String new_umfeld_d = umfeld_d.toString();
		
		if (umfeld_a >= 0 && umfeld_a < 10) {
			new_umfeld_a = "0" + umfeld_a.toString();
			}
		if (umfeld_b >= 0 && umfeld_b < 10) {
			new_umfeld_b = "0" + umfeld_b.toString();
			}
		if (umfeld_c >= 0 && umfeld_c < 10) {
			new_umfeld_c = "0" + umfeld_c.toString();
			}
		if (umfeld_d >= 0 && umfeld_d < 10) {
			new_umfeld_d = "0" + umfeld_d.toString();
			}
	
		BitmapDescriptor Ziel = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE); //Marker
		statement="select firma1, strasse, plz, ort, laenge, breite from adressen WHERE laenge >= '" + new_umfeld_a + "' AND laenge <= '" + new_umfeld_b + "' AND breite >= '" + new_umfeld_c + "' AND breite <= '" + new_umfeld_d + "'";
	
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
				
				new_umkreis_a = Double.valueOf(result5);
				new_umkreis_b = Double.valueOf(result6);
		
				ORT = new LatLng(new_umkreis_a, new_umkreis_b);
				
				map.addMarker(new MarkerOptions().position(ORT).title(result).snippet(result3 + " " + result4 + " " + result2).icon(Ziel));
				
				
			}
			cursor.close();
			} catch(Exception e) {
				Log.e("Error by Database", e.toString());
			}	
		 }  catch (Exception e) {
				Log.e("log_tag", "Error: "+e.toString());
		} 
	}
	
	/**
	 * Same steps with a half-width of 5. Example: gps_laenge 51.5 and gps_breite 7.5 give "46.5",
	 * "56.5", "02.5" and "12.5".
	 */
	private void ermittelUmkreis500() {
	
		try {  
	
		umfeld_a = gps_laenge - 5;
		umfeld_b = gps_laenge + 5;
		umfeld_c = gps_breite - 5;
		umfeld_d = gps_breite + 5;
	
	
		String new_umfeld_a = umfeld_a.toString();
		String new_umfeld_b = umfeld_b.toString();
		String new_umfeld_c = umfeld_c.toString();
		String new_umfeld_d = umfeld_d.toString();
	
		if (umfeld_a >= 0 && umfeld_a < 10) {
			new_umfeld_a = "0" + umfeld_a.toString();
		}
		if (umfeld_b >= 0 && umfeld_b < 10) {
			new_umfeld_b = "0" + umfeld_b.toString();
		}
		if (umfeld_c >= 0 && umfeld_c < 10) {
			new_umfeld_c = "0" + umfeld_c.toString();
		}
		if (umfeld_d >= 0 && umfeld_d < 10) {
			new_umfeld_d = "0" + umfeld_d.toString();
		}
	
		BitmapDescriptor Ziel = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE); //Marker
		statement="select firma1, strasse, plz, ort, laenge, breite from adressen WHERE laenge >= '" + new_umfeld_a + "' AND laenge <= '" + new_umfeld_b + "' AND breite >= '" + new_umfeld_c + "' AND breite <= '" + new_umfeld_d + "'";
			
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
			
			new_umkreis_a = Double.valueOf(result5);
			new_umkreis_b = Double.valueOf(result6);
		
			ORT = new LatLng(new_umkreis_a, new_umkreis_b);
			
			map.addMarker(new MarkerOptions().position(ORT).title(result).snippet(result3 + " " + result4 + " " + result2).icon(Ziel));
			
			
			}
			cursor.close();
			} catch(Exception e) {
				Log.e("Error by Database", e.toString());
			}	
		 }  catch (Exception e) {
				Log.e("log_tag", "Error: "+e.toString());
		} 
	}

	}
