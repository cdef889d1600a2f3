/*
 * Main address list. On creation it shows up to 50 rows of table adressen, and each resume reloads
 * the list from the search box with a LIKE filter on firma1. Tapping a row writes its displayed
 * name to the shared preference file "Pref"; searchFile turns that name back into the row's _ID
 * under key "id", and then the details screen opens. The options menu opens settings, the
 * new-customer form, or a map fed with the current GPS position. The back key asks for
 * confirmation before leaving to the home screen.
 */
package de.talvelio.afsadressapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.talvelio.aenderungen.NewCustomerActivity;
import de.talvelio.custom.MyCustomBaseAdapterListe;
import de.talvelio.custom.searchresults;
import de.talvelio.gps.GPSTracker;
import de.talvelio.map.PersonMapActivity;
import de.talvelio.settings.SettingsActivity;
import de.talvelio.sql.StorageDBOpenHelper;
import de.talvelio.tab.TabDetailsActivity;

import java.util.ArrayList;

public class AdressenListeActivity extends Activity implements View.OnTouchListener, View.OnClickListener  {

	private EditText editTextSuche;

	private ImageButton imageButtonSuche;

	/**
	 * Scratch fields overwritten by the query methods; they hold only the values of the last row
	 * or statement processed.
	 */
	private String result, result2, result3, result4, statement, suchbegriff, firma;

	private Double gps_laenge, gps_breite;

	private StorageDBOpenHelper dbhelper;

	GPSTracker gps;


	public static final String PREF = "Pref";

	private static final String KEY_ADRESSE_FIRMA = "adresse_firma";
	private static final String KEY_ADRESSE_ID = "id";

	private static final String KEY_GPS_LAENGE = "gps_laenge";
	private static final String KEY_GPS_BREITE = "gps_breite";

	static final String KEY_ID = "id";
	static final String KEY_ARTIST = "artist";
	static final String KEY_SONG = "song";
	static final String KEY_TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adressen_liste);
		dbhelper = new StorageDBOpenHelper(this);


		imageButtonSuche = (ImageButton) findViewById(R.id.imageButtonSuche);
		editTextSuche = (EditText) findViewById(R.id.editTextSuche);

		editTextSuche.setOnTouchListener(this);

		imageButtonSuche.setOnClickListener(this);

		// The list filled here is replaced at once, because onResume runs after onCreate and loads
		// the search result. The item click listener set here stays on the ListView through those
		// adapter changes.
		fillAdressenListe();
		setSucheListener();

		// Keeps the soft keyboard closed when the screen opens, even though the search box is
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.adressen_liste, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

		final ListView lv = (ListView) findViewById(R.id.listViewAdressen);
		switch (v.getId()) {
			case R.id.editTextSuche :
				ArrayList<searchresults> searchResults2 = executeSearch();
				lv.setAdapter(new MyCustomBaseAdapterListe(this, searchResults2));
				break;
			case R.id.imageButtonSuche :
				ArrayList<searchresults> searchResults = executeSearch();
				lv.setAdapter(new MyCustomBaseAdapterListe(this, searchResults));
				break;
		}
	}



	//Listener um die Suchtaste zu booten
	private void setSucheListener() {
		editTextSuche.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action runs a search; returning false for any other
				// action leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					handled = true;
				}
				return handled;
			}
		});
	}

	// Listener Main Liste
	private void fillAdressenListe() {
		ArrayList<searchresults> searchResults = executeStatement();

		final ListView lv = (ListView) findViewById(R.id.listViewAdressen);
		lv.setAdapter(new MyCustomBaseAdapterListe(this, searchResults));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)  {
				try {
					Object o = lv.getItemAtPosition(position);
					searchresults fullObject = (searchresults)o;
					SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					editor.putString(KEY_ADRESSE_FIRMA, fullObject.getName());
					editor.commit();

					// Order matters: searchFile reads the name committed just above, and
					// openDetails relies on the id it stores. If anything throws before this
					// point, the error is logged and the details screen does not open.
					searchFile();
					openDetails();
				} catch (Exception e){
					Log.e("Fehler bei onClick: ", e.toString());
				}
			}
		});

	}
	// Hier wird die Suche durchgeführt, die Liste wird mit Results gefüllt
	public void performSearch() {
		ListView lv = (ListView) findViewById(R.id.listViewAdressen);

		ArrayList<searchresults> searchResults = executeSearch();
		lv.setAdapter(new MyCustomBaseAdapterListe(this, searchResults));

	}

	/**
	 * Loads the first 50 addresses unfiltered. Each row shows firma1 as the name and "plz ort,
	 * strasse" as the second line: plz 12345, ort Musterstadt and strasse Hauptstr. 1 give "12345
	 * Musterstadt, Hauptstr. 1". A null or empty street gives "12345 Musterstadt " with a trailing
	 * space. A failing query is logged and returns an empty list.
	 */
	private ArrayList<searchresults> executeStatement() {
		ArrayList<searchresults> results = new ArrayList<searchresults>();
		statement = "select firma1, strasse, plz, ort, art from adressen limit 50";
		try {

			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] {});

			while (cursor.moveToNext()) {
				try {
					result = cursor.getString(0);
					result2 = cursor.isNull(1) ? "" : cursor.getString(1);
					result3 = cursor.getString(2);
					result4 = cursor.getString(3);
					String result5 = cursor.getString(4);

					searchresults sr = new searchresults();
					sr.setName(result);
					if (!result2.equals("")) {
						sr.setCityState(result3 + " " + result4 + ", " + result2);

					} else {
						sr.setCityState(result3 + " " + result4 + " " + result2);
					}
					sr.setImage(result5);

					results.add(sr);

				} catch (Exception e) {
					// A row that throws is logged and skipped, and the remaining rows still load.
					Log.e("Error in While: ", e.toString());
				}


			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}

		return results;
	}
	private ArrayList<searchresults> executeSearch() {

		ArrayList<searchresults> results = new ArrayList<searchresults>();
		suchbegriff = editTextSuche.getText().toString();
		suchbegriff = suchbegriff.trim();

		// Uses the same row format as executeStatement, filtered to rows whose firma1 contains the
		// trimmed search text. An empty search text gives the pattern "%%", which matches every
		// row with a non-null firma1, so onResume then shows up to 50 addresses. SQLite's LIKE
		// ignores ASCII case, and any % or _ the user types acts as a wildcard.
		statement = "select firma1, strasse, plz, ort, art, anrede, name, vorname from adressen WHERE firma1 like ? limit 50";

		try {

			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] {"%" + suchbegriff + "%"});

			while (cursor.moveToNext()) {
				result = cursor.getString(0);
				result2 = cursor.isNull(1) ? "" : cursor.getString(1);
				result3 = cursor.getString(2);
				result4 = cursor.getString(3);
				String result5 = cursor.getString(4);
				String result6 = cursor.getString(5);
				String result7 = cursor.getString(6);
				String result8 = cursor.getString(7);

				searchresults sr = new searchresults();


				// An address without a company is named "anrede vorname name", taken from columns
				// 5, 7 and 6; searchFile rebuilds the same string to find it.
				if (!result.equals("")) {
					sr.setName(result);
				} else {
					sr.setName(result6+" "+result8+" "+result7);
				}
				if (!result2.equals("")) {
					sr.setCityState(result3 + " " + result4 + ", " + result2);

				} else {
					sr.setCityState(result3 + " " + result4 + " " + result2);
				}
				sr.setImage(result5);

				results.add(sr);

			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}

		return results;
	}



	private void searchFile() {

		try {

			SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
			firma = shared.getString(KEY_ADRESSE_FIRMA, "");

			String id = "";
			firma = firma.trim();

			// Matches on the exact trimmed company name, else on the name of an address without
			// company. If several rows share it, the last _ID read wins; if none match, an empty id
			// is stored.
			statement = "select firma1, _ID from adressen where firma1=?";


			try {

				SQLiteDatabase db = dbhelper.getWritableDatabase();
				Cursor cursor = db.rawQuery(statement, new String[] {firma});
				while (cursor.moveToNext()) {

					id = cursor.getString(1);


				}
				cursor.close();
				// A search entry without company is named "anrede vorname name" (executeSearch).
				if (id.equals("")) {
					// SQL trim mirrors the Java trim of the stored name. With an empty anrede,
					// vorname Anna and name Muster, the list shows " Anna Muster", which is stored
					// as "Anna Muster" and matches trim(' Anna Muster'). If any of the three
					// columns is NULL, SQLite's || yields NULL and that row cannot match.
					cursor = db.rawQuery("select _ID from adressen where firma1='' and trim(anrede || ' ' || vorname || ' ' || name)=?", new String[] {firma});
					while (cursor.moveToNext()) {
						id = cursor.getString(0);
					}
					cursor.close();
				}
			} catch (Exception e) {
				Log.e("Error by Database", e.toString());
			}
			// The id is written even when empty, so a previous selection never carries over to the
			// details screen.
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(KEY_ADRESSE_ID, id);
			editor.commit();

		} catch (Exception e) {
			Log.e("Fehler: ", e.toString());
		}


	}


	private void openDetails() {
		Intent intent = new Intent(this, TabDetailsActivity.class);
		startActivity(intent);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and whenever the user returns, so the list follows the current
		// search text and any addresses changed in the meantime.
		ArrayList<searchresults> searchResults = executeSearch();
		final ListView lv = (ListView) findViewById(R.id.listViewAdressen);
		lv.setAdapter(new MyCustomBaseAdapterListe(this, searchResults));


	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		executeSearch();
		// Returning false lets the search box still receive the touch for focus and cursor
		// handling.
		return false;
	}



	//DropDown Menü
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.main_settings_item :
				openEinstellung();
				break;

			case R.id.action_create_new_costumer :
				openCreateCostumer();
				break;
			case R.id.menu_map :
				gps = new GPSTracker(AdressenListeActivity.this);

				// Karte nur öffnen, wenn ein Standort ermittelt werden kann
				if (gps.canGetLocation()) {
					// gps_laenge takes the latitude and gps_breite the longitude; openMap stores
					// them under keys of the same names for the map screen.
					gps_laenge = gps.getLatitude();
					gps_breite = gps.getLongitude();
					openMap();

				} else {
					gps.showSettingsAlert();
				}

				break;
			case R.id.menu_new_customer :
				openCreateCostumer();
				break;


			case android.R.id.home :
				Intent intent = new Intent(this, AdressenListeActivity.class);
				startActivity(intent);

				break;



		}

		// Every item, including ones no case matches, is reported as handled.
		return true;

	}

	private void openCreateCostumer() {
		Intent intent = new Intent(this, NewCustomerActivity.class);
		startActivity(intent);
		// This list is finished after the form is started, so it is no longer on the back stack.
		finish();

	}

	private void openMap() {
		try {
			String gps1 = String.valueOf(gps_laenge);
			String gps2 = String.valueOf(gps_breite);

			SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(KEY_GPS_LAENGE, gps1);
			// commit writes synchronously, so both values are saved before the map screen starts.
			editor.commit();
			editor.putString(KEY_GPS_BREITE, gps2);
			editor.commit();
			Intent intent = new Intent(this, PersonMapActivity.class);
			startActivity(intent);

		} catch (Exception e) {
			Log.e("log_tag", "Error: "+ e.toString());
		}

	}

	private void openEinstellung() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);

	}
	/**
	 * Stops GPS through a newly created tracker, finishes this screen and brings up the device
	 * home screen in a new task.
	 */
	private void schlienssenActivity() {

		gps = new GPSTracker(this);//GPS wird geschlossen
		gps.stopUsingGPS();
		finish();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}
	@Override
	public void onBackPressed() {

		// Only the "Ja" button leaves; "Nein" has no listener and just closes the dialog.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Schließen")
		.setMessage("Möchten Sie My Business Address wirklich beenden ?")
		.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				schlienssenActivity();
			}
		})
		.setNegativeButton("Nein", null)
		.show();

	}
}
