/*
 * Shows a stored address on a map and can add nearby addresses from the local database around it.
 * onCreate reads the address from the shared preferences. When coordinates are stored it places
 * the marker at once; otherwise a background thread asks the Google geocoding web service for them
 * and places the marker on the UI thread. The options menu starts RouteBerechnenActivity, or
 * redraws the place in red and marks in azure each adressen row inside a square of ±1, ±2.5 or ±5
 * degrees around the stored coordinates. map, ORT_stand and the lng_ fields are state shared
 * between onCreate, the menu handlers and the queries.
 */
package de.talvelio.map;

import android.app.Activity;
import android.content.Intent;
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdresseMapActivity extends Activity {
	/**
	 * Separates city and street in the first marker's snippet; the radius markers use a space
	 * instead.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Name of the shared preferences file that every map_ key below is read from, in onCreate and
	 * in each open handler.
	 */
	public static final String PREF = "Pref";

	/**
	 * Stored as text; parsed with Double.valueOf and passed as the first, latitude argument of
	 * LatLng.
	 */
	private static final String KEY_LAENGE = "map_laenge";

	/**
	 * Text passed as the second, longitude argument of LatLng; it must parse whenever KEY_LAENGE
	 * is non-empty, since only laenge is checked.
	 */
	private static final String KEY_BREITE = "map_breite";

	private static final String KEY_ORT = "map_ort";

	private static final String KEY_STRASSE = "map_strasse";

	private static final String KEY_FIRMA = "map_firma";
	
	/**
	 * Address text sent to the geocoding service when no coordinates are stored.
	 */
	private static final String KEY_MAP_SUCHE = "map_suche";

	/**
	 * Holds the geocoding response body in onCreate's thread and, in the radius queries, the
	 * firma1 column of the current row; both uses write this same field.
	 */
	private String result;
	/**
	 * result2 to result6 hold strasse, plz, ort, laenge and breite of the current query row.
	 */
	private String result2;
	private String result3;
	private String result4;
	private String result5;
	private String result6;
	private String statement;
	private StorageDBOpenHelper dbhelper;
	/**
	 * Set by the open handlers from the stored coordinates, and the ermittelUmkreis methods derive
	 * their bounds from them, so they must be set first; onCreate declares locals of the same
	 * names and leaves these fields unset.
	 */
	private Double lng_laenge;
	private Double lng_breite;
	/**
	 * Query bounds: a and b are the lowest and highest laenge, c and d the lowest and highest
	 * breite.
	 */
	private Double umfeld_a;
	private Double umfeld_b;
	private Double umfeld_c;
	private Double umfeld_d;
	/**
	 * Parsed coordinates of the current query row.
	 */
	private Double new_umkreis_a;
	private Double new_umkreis_b;
	/**
	 * The place marked by onCreate; the open handlers centre the camera on it.
	 */
	private LatLng ORT_stand;
	/**
	 * Position of the latest red marker or of the latest row marker.
	 */
	private LatLng ORT;
	/**
	 * Taken from the map fragment in onCreate or its UI-thread callback; the open handlers and
	 * queries draw on it.
	 */
	private GoogleMap map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adresse_map);

		dbhelper = new StorageDBOpenHelper(this);

		SharedPreferences shared = getSharedPreferences(PREF,
				Activity.MODE_PRIVATE);

		String firma = (shared.getString(KEY_FIRMA, ""));
		String strasse = (shared.getString(KEY_STRASSE, ""));
		String ort = (shared.getString(KEY_ORT, ""));
		String laenge = (shared.getString(KEY_LAENGE, ""));
		String breite = (shared.getString(KEY_BREITE, ""));
		String map_suche = (shared.getString(KEY_MAP_SUCHE, ""));
		
		//Leerzeichen killen
		map_suche = map_suche.replace(" ", "%20");

		// Only laenge is tested for emptiness; a stored laenge with an empty or non-numeric breite
		// makes Double.valueOf throw a NumberFormatException.
		if (!laenge.equals(""))
		{
			double lng_laenge = Double.valueOf(laenge);
			double lng_breite = Double.valueOf(breite);
			ORT_stand = new LatLng(lng_laenge, lng_breite);
			map = ((MapFragment) getFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			map.addMarker(new MarkerOptions().position(ORT_stand).title(firma)
					.snippet(ort + LINE_SEPARATOR + strasse));

			// The camera jumps to the place at zoom 10, then an animated zoom to the same level
			// runs over 2000 ms with no callback.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(ORT_stand, 10f));
			map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
		} else 
		{
			// map_suche is reassigned above, so this final copy is what the anonymous Runnable can
			// read.
			final String suche = map_suche;
			// The lookup runs off the UI thread, which may not use the network; the marker is set
			// on the UI thread once it has answered.
			new Thread(new Runnable() {
				public void run() {
					// die Webservice Abfrage
					try {
						HttpClient httpclient = new DefaultHttpClient();
						// Only spaces in the address are encoded, as %20; the request is sent as a
						// POST with no body.
						HttpPost httppost = new HttpPost(
								"http://maps.googleapis.com/maps/api/geocode/json?address="
										+ suche + "&sensor=true");
						HttpResponse response = httpclient.execute(httppost);
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();

						try {
							// The body is decoded as ISO-8859-1 through an 8-character buffer and
							// joined line by line with newlines.
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(is, "iso-8859-1"), 8);
							StringBuilder sb = new StringBuilder();
							String line = null;
							while ((line = reader.readLine()) != null) {
								sb.append(line + "\n");
							}
							is.close();
							result = sb.toString();
						} catch (Exception e) {
							Log.e("log_tag", "Error converting result " + e.toString());
						}
					} catch (Exception e) {
						Log.e("log_tag", "Error in http connection " + e.toString());
					}

					// Hole die LAT (LAENGE) und LNG (BREITE) raus
					String lat = "";
					String lng = "";
					// A failed request or read is only logged, so parsing sees whatever result
					// holds; any parse error, or a status other than OK, leaves lat and lng empty.
					try {
						JSONObject jsonObj = new JSONObject(result);
						String Status = jsonObj.getString("status");

						if (Status.equalsIgnoreCase("OK")) {
							JSONArray Results = jsonObj.getJSONArray("results");
							// Only the first match is used when the service returns several.
							JSONObject zero = Results.getJSONObject(0);
							JSONObject geometry_jsonObj = zero
									.getJSONObject("geometry");
							JSONObject location_jsonObj = geometry_jsonObj
									.getJSONObject("location");

							// Read as strings so that the empty string can mark a missing answer
							// below.
							lat = location_jsonObj.getString("lat");
							lng = location_jsonObj.getString("lng");
						}
					} catch (Exception e) {
						Log.e("log_tag", "Error parsing data " + e.toString());
					}

					// Aktueller ORT; without an answer there is no place to show.
					if (lat.equals("")) {
						return;
					}
					// As in the stored branch, lat becomes lng_laenge and lng becomes lng_breite;
					// both are final so the inner Runnable can read them.
					final double lng_laenge = Double.valueOf(lat);
					final double lng_breite = Double.valueOf(lng);
					runOnUiThread(new Runnable() {
						public void run() {
							// A screen closed meanwhile has no map left to show it on.
							if (isFinishing()) {
								return;
							}
							// Marker and camera steps repeat the stored-coordinates branch
							// exactly.
							ORT_stand = new LatLng(lng_laenge, lng_breite);
							map = ((MapFragment) getFragmentManager()
									.findFragmentById(R.id.map)).getMap();

							map.addMarker(new MarkerOptions().position(ORT_stand).title(firma)
									.snippet(ort + LINE_SEPARATOR + strasse));

							map.moveCamera(CameraUpdateFactory.newLatLngZoom(ORT_stand, 10f));
							map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
						}
					});
				}
			}).start();
		} // ende if und else
	}// Ende Oncreate

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, unknown ones included, is reported as handled by returning true.
		switch (item.getItemId()) {
		case R.id.action_route_planen:
			openRouteBerechnen();
			break;
		case R.id.action_umkreis_100:
			open100();
			break;
		case R.id.action_umkreis_250:
			open250();
			break;
		case R.id.action_umkreis_500:
			open500();
			break;
		}
		return true;
	}// ENDE onOptionsItemSelected

	private void openRouteBerechnen() {
		// Passes no extras to the started screen.
		Intent intent = new Intent(AdresseMapActivity.this, RouteBerechnenActivity.class);
		startActivity(intent);
	}

	/**
	 * Does nothing without stored coordinates; otherwise draws a red marker at them, zooms to 8
	 * around ORT_stand and adds the ±1 degree neighbours. It relies on map and ORT_stand, which
	 * onCreate sets when it finds stored coordinates.
	 */
	private void open100() {
		SharedPreferences shared = getSharedPreferences(PREF,
				Activity.MODE_PRIVATE);

		String firma = (shared.getString(KEY_FIRMA, ""));
		String strasse = (shared.getString(KEY_STRASSE, ""));
		String ort = (shared.getString(KEY_ORT, ""));
		String laenge = (shared.getString(KEY_LAENGE, ""));
		String breite = (shared.getString(KEY_BREITE, ""));

		// Like onCreate, only laenge is checked; writing the fields here is what ermittelUmkreis
		// reads next.
		if (!laenge.equals("")) {
			lng_laenge = Double.valueOf(laenge);
			lng_breite = Double.valueOf(breite);
			ORT = new LatLng(lng_laenge, lng_breite);
			BitmapDescriptor defaultMarker = BitmapDescriptorFactory
					.defaultMarker(BitmapDescriptorFactory.HUE_RED);
			map.addMarker(new MarkerOptions().position(ORT).title(firma)
					.snippet(ort + " " + strasse).icon(defaultMarker));
			// The camera centres on ORT_stand from onCreate, not on the freshly parsed ORT.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(ORT_stand, 8f));
			map.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, null);
			ermittelUmkreis();
		}
	}

	/**
	 * Same steps as open100, with zoom 7 and the ±2.5 degree query.
	 */
	private void open250() {
		SharedPreferences shared = getSharedPreferences(PREF,
				Activity.MODE_PRIVATE);

		String firma = (shared.getString(KEY_FIRMA, ""));
		String strasse = (shared.getString(KEY_STRASSE, ""));
		String ort = (shared.getString(KEY_ORT, ""));
		String laenge = (shared.getString(KEY_LAENGE, ""));
		String breite = (shared.getString(KEY_BREITE, ""));

		if (!laenge.equals("")) {
			lng_laenge = Double.valueOf(laenge);
			lng_breite = Double.valueOf(breite);
			ORT = new LatLng(lng_laenge, lng_breite);
			BitmapDescriptor defaultMarker = BitmapDescriptorFactory
					.defaultMarker(BitmapDescriptorFactory.HUE_RED);
			map.addMarker(new MarkerOptions().position(ORT).title(firma)
					.snippet(ort + " " + strasse).icon(defaultMarker));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(ORT_stand, 7f));
			map.animateCamera(CameraUpdateFactory.zoomTo(7), 2000, null);
			ermittelUmkreis250();
		}
	}

	/**
	 * Same as open250, zoom 7 included, but with the ±5 degree query.
	 */
	private void open500() {
		SharedPreferences shared = getSharedPreferences(PREF,
				Activity.MODE_PRIVATE);

		String firma = (shared.getString(KEY_FIRMA, ""));
		String strasse = (shared.getString(KEY_STRASSE, ""));
		String ort = (shared.getString(KEY_ORT, ""));
		String laenge = (shared.getString(KEY_LAENGE, ""));
		String breite = (shared.getString(KEY_BREITE, ""));

		if (!laenge.equals("")) {
			lng_laenge = Double.valueOf(laenge);
			lng_breite = Double.valueOf(breite);
			ORT = new LatLng(lng_laenge, lng_breite);
			BitmapDescriptor defaultMarker = BitmapDescriptorFactory
					.defaultMarker(BitmapDescriptorFactory.HUE_RED);
			map.addMarker(new MarkerOptions().position(ORT).title(firma)
					.snippet(ort + " " + strasse).icon(defaultMarker));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(ORT_stand, 7f));
			map.animateCamera(CameraUpdateFactory.zoomTo(7), 2000, null);
			ermittelUmkreis500();
		}
	}

	// fuer 100
	private void ermittelUmkreis() {
		// A ±1 degree square: laenge 48.1 and breite 11.5 give laenge 47.1 to 49.1 and breite 10.5
		// to 12.5.
		umfeld_a = lng_laenge - 1;
		umfeld_b = lng_laenge + 1;
		umfeld_c = lng_breite - 1;
		umfeld_d = lng_breite + 1;

		String umfeld_a_s = umfeld_a.toString();
		String umfeld_b_s = umfeld_b.toString();
		String umfeld_c_s = umfeld_c.toString();
		String umfeld_d_s = umfeld_d.toString();

		// The bounds go into the query as quoted text, and values from 0 to below 10 get a leading
		// zero. For example, 9.0 becomes "09.0", which sorts before "10.0" in text order.
		if (umfeld_a >= 0 && umfeld_a < 10) {
			// Negative bounds and those of 10 or more keep Double.toString's form, so -0.5 stays
			// "-0.5".
			umfeld_a_s = ("0" + umfeld_a.toString());
		}

		if (umfeld_b >= 0 && umfeld_b < 10) {
			umfeld_b_s = ("0" + umfeld_b.toString());
		}

		if (umfeld_c >= 0 && umfeld_c < 10) {
			umfeld_c_s = ("0" + umfeld_c.toString());
		}

		if (umfeld_d >= 0 && umfeld_d < 10) {
			umfeld_d_s = ("0" + umfeld_d.toString());
		}

		BitmapDescriptor defaultMarker = BitmapDescriptorFactory
				.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);

		// The bounds are concatenated into the SQL as quoted literals, so rawQuery gets an empty
		// argument array.
		statement = "select firma1, strasse, plz, ort, laenge, breite from adressen "
				+ "WHERE laenge >= '"
				+ umfeld_a_s
				+ "' AND laenge <= '"
				+ umfeld_b_s
				+ "' "
				+ "AND breite >= '"
				+ umfeld_c_s
				+ "' AND breite <= '" + umfeld_d_s + "'";
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] {});

			// Each row overwrites the result fields and ORT, so after the loop they hold the last
			// row.
			while (cursor.moveToNext()) {
				result = cursor.getString(0);
				result2 = cursor.getString(1);
				result3 = cursor.getString(2);
				result4 = cursor.getString(3);
				result5 = cursor.getString(4);
				result6 = cursor.getString(5);

				// Rows with an empty laenge are skipped; a null or unparsable laenge or breite
				// throws, which ends the loop and is only logged below.
				if (!result5.equals("")) {
					new_umkreis_a = Double.valueOf(result5);
					new_umkreis_b = Double.valueOf(result6);
					ORT = new LatLng(new_umkreis_a, new_umkreis_b);
					// Snippet reads plz, ort and strasse, separated by spaces.
					map.addMarker(new MarkerOptions().position(ORT)
							.title(result)
							.snippet(result3 + " " + result4 + " " + result2)
							.icon(defaultMarker));
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}
	}// Ende Funktion 100

	// fuer 250
	private void ermittelUmkreis250() {
		// Same query as ermittelUmkreis with a ±2.5 degree square; laenge 48.1 gives 45.6 to 50.6.
		umfeld_a = lng_laenge - 2.5;
		umfeld_b = lng_laenge + 2.5;
		umfeld_c = lng_breite - 2.5;
		umfeld_d = lng_breite + 2.5;

		String umfeld_a_s = umfeld_a.toString();
		String umfeld_b_s = umfeld_b.toString();
		String umfeld_c_s = umfeld_c.toString();
		String umfeld_d_s = umfeld_d.toString();

		if (umfeld_a >= 0 && umfeld_a < 10) {
			umfeld_a_s = ("0" + umfeld_a.toString());
		}

		if (umfeld_b >= 0 && umfeld_b < 10) {
			umfeld_b_s = ("0" + umfeld_b.toString());
		}

		if (umfeld_c >= 0 && umfeld_c < 10) {
			// With breite 11.5 the lower bound 9.0 is padded to "09.0".
			umfeld_c_s = ("0" + umfeld_c.toString());
		}

		if (umfeld_d >= 0 && umfeld_d < 10) {
			umfeld_d_s = ("0" + umfeld_d.toString());
		}

		BitmapDescriptor defaultMarker = BitmapDescriptorFactory
				.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);

		statement = "select firma1, strasse, plz, ort, laenge, breite from adressen "
				+ "WHERE laenge >= '"
				+ umfeld_a_s
				+ "' AND laenge <= '"
				+ umfeld_b_s
				+ "' "
				+ "AND breite >= '"
				+ umfeld_c_s
				+ "' AND breite <= '" + umfeld_d_s + "'";
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] {});

			while (cursor.moveToNext()) {
				result = cursor.getString(0);
				result2 = cursor.getString(1);
				result3 = cursor.getString(2);
				result4 = cursor.getString(3);
				result5 = cursor.getString(4);
				result6 = cursor.getString(5);

				if (!result5.equals("")) {
					new_umkreis_a = Double.valueOf(result5);
					new_umkreis_b = Double.valueOf(result6);
					ORT = new LatLng(new_umkreis_a, new_umkreis_b);
					map.addMarker(new MarkerOptions().position(ORT)
							.title(result)
							.snippet(result3 + " " + result4 + " " + result2)
							.icon(defaultMarker));
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}
	}// Ende Funktion 250

	// fuer 500
	private void ermittelUmkreis500() {
		// Same query again with ±5 degrees; breite 11.5 gives 6.5 to 16.5, the lower bound padded
		// to "06.5".
		umfeld_a = lng_laenge - 5;
		umfeld_b = lng_laenge + 5;
		umfeld_c = lng_breite - 5;
		umfeld_d = lng_breite + 5;

		String umfeld_a_s = umfeld_a.toString();
		String umfeld_b_s = umfeld_b.toString();
		String umfeld_c_s = umfeld_c.toString();
		String umfeld_d_s = umfeld_d.toString();

		if (umfeld_a >= 0 && umfeld_a < 10) {
			umfeld_a_s = ("0" + umfeld_a.toString());
		}

		if (umfeld_b >= 0 && umfeld_b < 10) {
			umfeld_b_s = ("0" + umfeld_b.toString());
		}

		if (umfeld_c >= 0 && umfeld_c < 10) {
			umfeld_c_s = ("0" + umfeld_c.toString());
		}

		if (umfeld_d >= 0 && umfeld_d < 10) {
			umfeld_d_s = ("0" + umfeld_d.toString());
		}

		BitmapDescriptor defaultMarker = BitmapDescriptorFactory
				.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);

		// Only the bounds differ from the statements of the other two radius methods.
		statement = "select firma1, strasse, plz, ort, laenge, breite from adressen "
				+ "WHERE laenge >= '"
				+ umfeld_a_s
				+ "' AND laenge <= '"
				+ umfeld_b_s
				+ "' "
				+ "AND breite >= '"
				+ umfeld_c_s
				+ "' AND breite <= '" + umfeld_d_s + "'";
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] {});

			while (cursor.moveToNext()) {
				result = cursor.getString(0);
				result2 = cursor.getString(1);
				result3 = cursor.getString(2);
				result4 = cursor.getString(3);
				result5 = cursor.getString(4);
				result6 = cursor.getString(5);

				if (!result5.equals("")) {
					new_umkreis_a = Double.valueOf(result5);
					new_umkreis_b = Double.valueOf(result6);
					ORT = new LatLng(new_umkreis_a, new_umkreis_b);
					map.addMarker(new MarkerOptions().position(ORT)
							.title(result)
							.snippet(result3 + " " + result4 + " " + result2)
							.icon(defaultMarker));
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}
	}// Ende Funktion 500

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.adresse_map, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}
}
