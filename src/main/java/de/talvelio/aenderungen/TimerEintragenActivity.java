/*
 * Records a time entry for the chosen address. The address id is read from the shared preference
 * file "Pref" once, when the screen is created. Pressing the save button reads the four text
 * fields plus the stored timer date, time, trip and GPS values from the same file, and inserts
 * them as one row of table zeiten. After saving, the details screen is started on top of this one;
 * the back key finishes this screen and opens the details screen instead.
 */
package de.talvelio.aenderungen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.talvelio.afsadressapp.R;
import de.talvelio.sql.StorageDBOpenHelper;
import de.talvelio.tab.TabDetailsActivity;

public class TimerEintragenActivity extends Activity implements View.OnClickListener {

	private StorageDBOpenHelper dbhelper;

	private Button buttonTimerSpeichern;
	private EditText editTextTimerMitarbeiter, editTextTimerAbteilung, editTextTimerKommentar, editTextTimerBeschreibung;

	private String id;

	public static final String PREF = "Pref";


	private static final String KEY_ADRESSE_ID = "id";
	private static final String KEY_TIMER_DATUM = "timerdatum";
	private static final String KEY_TIMER_ZEIT = "timerzeit";
	private static final String KEY_TIMER_FAHRT = "timerfahrt";
	private static final String KEY_TIMER_GPS1 = "timergps1";
	private static final String KEY_TIMER_GPS2 = "timergps2";
	private static final String KEY_TIMER_GPS_OLD1 = "timergpsold1";
	private static final String KEY_TIMER_GPS_OLD2 = "timergpsold2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer_eintragen);



		dbhelper = new StorageDBOpenHelper(this);

		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		// Read only here, so an address chosen later is not seen until the activity is recreated;
		// a missing key gives an empty kunde.
		id = shared.getString(KEY_ADRESSE_ID, "");

		editTextTimerMitarbeiter = (EditText) findViewById(R.id.editTextTimerMitarbeiter);
		editTextTimerAbteilung = (EditText) findViewById(R.id.editTextTimerAbteilung);
		editTextTimerKommentar = (EditText) findViewById(R.id.editTextTimerKommentar);
		editTextTimerBeschreibung = (EditText) findViewById(R.id.editTextTimerBeschreibung);

		buttonTimerSpeichern = (Button) findViewById(R.id.buttonTimerSpeichern);
		buttonTimerSpeichern.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonTimerSpeichern :
				saveTimer();

				break;
		}
	}

	private void saveTimer() {

		SQLiteDatabase db = dbhelper.getWritableDatabase();

		String mitarbeiter, abteilung, kommentar, beschreibung, datum, zeit, fahrt, gps1, gps2, gpsold1, gpsold2;

		mitarbeiter = editTextTimerMitarbeiter.getText().toString();
		abteilung = editTextTimerAbteilung.getText().toString();
		kommentar = editTextTimerKommentar.getText().toString();
		beschreibung = editTextTimerBeschreibung.getText().toString();
		
		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		// Any timer key that was never written is inserted as an empty string, not as NULL.
		datum = shared.getString(KEY_TIMER_DATUM, "");
		zeit = shared.getString(KEY_TIMER_ZEIT, "");
		fahrt = shared.getString(KEY_TIMER_FAHRT, "");
		gps2 = shared.getString(KEY_TIMER_GPS2, "");
		gpsold1 = shared.getString(KEY_TIMER_GPS_OLD1, "");
		gpsold2 = shared.getString(KEY_TIMER_GPS_OLD2, "");
		gps1 = shared.getString(KEY_TIMER_GPS1, "");

		

		
		String sql = "INSERT INTO zeiten (kunde, datum, zeit, fahrt, stop_gps1, stop_gps2, " +
				"start_gps1, start_gps2, mitarbeiter, kommentar, abteilung, beschreibung) " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// Values bind to the ? placeholders by position, so the array order must match the column
		// list: gps1/gps2 fill stop_gps1/stop_gps2 and gpsold1/gpsold2 fill start_gps1/start_gps2.
		// Binding also keeps quotes typed into the text fields from changing the SQL.
		db.execSQL(sql, new Object[] {id, datum, zeit, fahrt, gps1, gps2,
				gpsold1, gpsold2, mitarbeiter, kommentar, abteilung, beschreibung});
		
		Intent intent = new Intent(this, TabDetailsActivity.class);
		// This screen is not finished here, so pressing back on the details screen returns to it.
		startActivity(intent);
		


	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, TabDetailsActivity.class);
		// finish only closes the activity after this callback returns, so the startActivity below
		// still runs.
		finish();
		startActivity(intent);
	}
}
