/*
 * Shows one address record as a list of tappable rows. The record is the one whose _ID is stored
 * in the private preferences file "Pref" under key "id". onCreate builds the rows once from the
 * adressen table through executeStatementFirma, with an extra lookup in the dokument table. Each
 * tap runs a fresh query for the columns it needs and hands the values to a phone call, mail
 * chooser, browser, map or archive screen. Every query binds the shared field id, so id must be
 * read before any of them runs. When the "kunde_warnung" setting is on, the record's warnung text
 * is shown in a dialog as the screen opens.
 */
package de.talvelio.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.talvelio.Dialog.AdressDetailsFirmaPick;
import de.talvelio.aenderungen.EditAdresseActivity;
import de.talvelio.aenderungen.NewAnsprechActivity;
import de.talvelio.afsadressapp.AdressenListeActivity;
import de.talvelio.afsadressapp.KundenEmailsActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.custom.MyCustomBaseAdapterDetails;
import de.talvelio.custom.searchresults;
import de.talvelio.map.AdresseMapActivity;
import de.talvelio.sql.StorageDBOpenHelper;

import java.util.ArrayList;

/**
 * Holds no list state of its own; rows come from executeStatementFirma, and every tap action looks
 * its data up again by id.
 */
public class DetailsInformationActivity extends Activity {

	private StorageDBOpenHelper dbhelper;
	private SharedPreferences preferences;
	public static final String PREF = "Pref";
	/**
	 * The _ID of the shown record, read once in onCreate from "Pref" with "" as the default; every
	 * query binds it as its only argument.
	 */
	private String id;
	/**
	 * Scratch SQL text reused by each query method; its value only matters inside the method that
	 * just assigned it.
	 */
	private String statement;
	private String inhalt;
	/**
	 * Copy of the "kunde_warnung" entry in the default preferences; it decides whether
	 * popupWarnung runs on open.
	 */
	private boolean warnung;
	
	/**
	 * Keys written by starteMap into the "Pref" file just before the map screen is started.
	 */
	private static final String KEY_STRASSE = "map_strasse";
	private static final String KEY_FIRMA = "map_firma";
	private static final String KEY_MAP_SUCHE = "map_suche";
	private static final String KEY_LAENGE = "map_laenge";
	private static final String KEY_BREITE = "map_breite";
	private static final String KEY_ORT = "map_ort";
	/**
	 * Key under which "Pref" holds the record id that this screen reads.
	 */
	private static final String KEY_ADRESSE_ID = "id";

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_information);

		// Any exception here, from the database or the views, is only logged, and the screen may
		// stay without a list.
		try {
			dbhelper = new StorageDBOpenHelper(this);
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Two preference stores are used: the default one for settings and the "Pref" file for
			// the current record and map values.
			final SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
			this.id = shared.getString(KEY_ADRESSE_ID, "");
			this.warnung = preferences.getBoolean("kunde_warnung", false);
						

			// Must come after id is set, because the query binds it.
			ArrayList<searchresults> search_results = executeStatementFirma();

			final ListView lv = (ListView) findViewById(R.id.listViewDetailFirma);

			MyCustomBaseAdapterDetails adapter = new MyCustomBaseAdapterDetails(this, search_results);
			lv.setAdapter(adapter);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dispatches on the id the adapter reports for the tapped row, cast to int,
					// not on the raw list position.
					int itemPosition = (int) parent.getAdapter().getItemId(position);
					if (itemPosition == 0) {
						DialogFragment newFragment = new AdressDetailsFirmaPick();
						// PREF doubles as the fragment tag here.
						newFragment.show(getFragmentManager(), PREF);

					} else if (itemPosition == 1) {
						starteMap();

					} else if (itemPosition == 2) {
						callTelefon1();

					} else if (itemPosition == 3) {
						callTelefon2();

					} else if (itemPosition == 4) {
						writeEmail();

					} else if (itemPosition == 5) {
						openWebsite();

					} else if (itemPosition == 6) {
						openEmails();

					}

				}
			});
			// Runs after the list is set up, so the dialog opens over the filled screen.
			if (warnung == true) {
			popupWarnung();
			}

		} catch (Exception e) {
			Log.e("Fehler bei Details MAIN: ", e.toString());
		}
	}



	private void popupWarnung() {
		// Reads the record's warning text; with no matching row, result stays "" and no dialog is
		// shown.
		statement = "select warnung from adressen  where _ID=? limit 1";
		String result = "";
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] { id });
			while (cursor.moveToNext()) {
				result = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}
		// Values "N/A", "", a single space and "-" count as no warning, so the dialog appears only
		// for other text.
		if (!result.equals("N/A")) {
			if (!result.equals("")) {
				if (!result.equals(" ")) {
					if (!result.equals("-")) {
						AlertDialog alertDialog = new AlertDialog.Builder(DetailsInformationActivity.this).create();
						alertDialog.setTitle("Warnung");
						alertDialog.setMessage(result);
						alertDialog.setIcon(R.drawable.warning);
						// The single OK button just cancels the dialog; nothing else happens.
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						alertDialog.show();
					}
				}
			}
		}
	}

	private void callTelefon1() {
		// Reads the first phone number and dials it directly with ACTION_CALL rather than opening
		// the dialer.
		statement = "select telefon1 from adressen  where _ID=? limit 1";
		String result = "";
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] { id });
			while (cursor.moveToNext()) {
				result = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}
		// For example, a stored "0301234" becomes "tel:0301234"; with no matching row the URI is
		// just "tel:".
		String newtel = "tel:" + result;
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse(newtel));
		startActivity(callIntent);
	}

	private void callTelefon2() {
		// Same as callTelefon1, but uses the telefon2 column.
		statement = "select telefon2 from adressen  where _ID=? limit 1";
		String result = "";
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] { id });
			while (cursor.moveToNext()) {
				result = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}
		String newtel = "tel:" + result;
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse(newtel));
		startActivity(callIntent);
	}

	private void writeEmail() {
		// Reads the mail address and name parts in one query so the greeting can be built without
		// a second lookup.
		statement = "select EMail, anrede, vorname, name from adressen where _ID=? limit 1";
		String email = "";
		String anrede = "";
		String vorname = "";
		String name = "";
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] { id });
			while (cursor.moveToNext()) {
				email = cursor.getString(0);
				anrede = cursor.getString(1);
				vorname = cursor.getString(2);
				name = cursor.getString(3);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}
		// The greeting follows anrede: "Herr" gives "Sehr geehrter Herr <vorname> <name>", "Frau"
		// gives "Sehr geehrte Frau …", and any other value gives "Sehr geehrte/r" followed by that
		// value.
		if (anrede.equals("Herr")) {
			inhalt = "Sehr geehrter " + anrede + " " + vorname + " " + name;
		} else if (anrede.equals("Frau")) {
			inhalt = "Sehr geehrte " + anrede + " " + vorname + " " + name;
		} else {
			inhalt = "Sehr geehrte/r " + anrede + " " + vorname + " " + name;
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		// EXTRA_EMAIL takes an array, so the single address is wrapped in one.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		intent.putExtra(Intent.EXTRA_SUBJECT, "Betreff");
		intent.putExtra(Intent.EXTRA_TEXT, inhalt);
		// The chooser lets the user pick the mail app; the subject is the fixed word "Betreff".
		startActivity(Intent.createChooser(intent, "Send Email"));
	}

	private void openWebsite() {
		statement = "select internet from adressen where _ID=? limit 1";
		String result = "";
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] { id });
			while (cursor.moveToNext()) {
				result = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}
		Intent surf;
		if (result.startsWith("http://") || result.startsWith("https://")) {
			Uri address = Uri.parse(result);
			surf = new Intent(Intent.ACTION_VIEW, address);
			startActivity(surf);
		} else if (result.startsWith("www.")) {
			String test = "http://" + result;
			Uri address = Uri.parse(test);
			surf = new Intent(Intent.ACTION_VIEW, address);
			startActivity(surf);
		} else {
			String test = "http://www." + result;
			Uri address = Uri.parse(test);
			surf = new Intent(Intent.ACTION_VIEW, address);
			startActivity(surf);
		}
	}
	
	private void openEmails() {
		// Opens the archived mails screen; the record id is not passed in the intent.
		Intent intent = new Intent(this, KundenEmailsActivity.class);
		startActivity(intent);
	}

	private void starteMap() {
		// Copies the record's location fields into "Pref" under the map_* keys, then starts the
		// map screen whether or not a row was found.
		statement = "select firma1, strasse, plz, ort, laenge, breite from adressen  where _ID=? limit 1";
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] { id });
			while (cursor.moveToNext()) {
				final String result = cursor.getString(0);
				final String result2 = cursor.getString(1);
				String result3 = cursor.getString(2);
				// Postcode and town are joined, for example "12345" and "Town" become "12345
				// Town", and stored under map_ort.
				result3 = result3 + " " + cursor.getString(3);
				final String result4 = cursor.getString(4);
				final String result5 = cursor.getString(5);

				final SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();

				editor.putString(KEY_FIRMA, result);
				// Each put is followed by its own commit, so all six values are written before the
				// map activity starts.
				editor.commit();

				editor.putString(KEY_STRASSE, result2);
				editor.commit();

				editor.putString(KEY_ORT, result3);
				editor.commit();

				editor.putString(KEY_LAENGE, result4);
				editor.commit();

				editor.putString(KEY_BREITE, result5);
				editor.commit();
				
				// The search string joins the postcode alone (column 2) with the street, not the
				// town.
				editor.putString(KEY_MAP_SUCHE, cursor.getString(2) + " " + result2);
				editor.commit();

			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}
		Intent intent = new Intent(this, AdresseMapActivity.class);
		startActivity(intent);

	}

	/**
	 * Builds the detail rows in a fixed order, each tagged through setFirmaText: "0" company, "1"
	 * street, "2" phone 1, "3" phone 2, "4" e-mail, "5" website, then "6" or "7" for the archive
	 * row. With no matching record the list is empty.
	 */
	private ArrayList<searchresults> executeStatementFirma() {
		final ArrayList<searchresults> results = new ArrayList<searchresults>();

		statement = "select firma1, anrede, name, vorname, strasse, plz, ort, telefon1, telefon2, EMail, internet from adressen  where _ID=? limit 1";
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] { id });
			while (cursor.moveToNext()) {
				String result = cursor.getString(0);
				String result2 = cursor.getString(1);
				String result3 = cursor.getString(2);
				String result4 = cursor.getString(3);
				String result5 = cursor.getString(4);
				String result6 = cursor.getString(5);
				String result7 = cursor.getString(6);
				String result8 = cursor.getString(7);
				String result9 = cursor.getString(8);
				String result10 = cursor.getString(9);
				String result11 = cursor.getString(10);
				try{
				// A column holding the literal text "null" is shown as "-". If any comparison here
				// throws, the remaining replacements are skipped and the error is logged.
				if ( result.equals("null") ){
					result = "-";
				}
				if(result2.equals("null")){
					result2 = "-";
				}
				if(result3.equals("null")){
					result3 = "-";
				}
				if (result4.equals("null")){
					result4 = "-";
				}
				if(result5.equals("null")){
					result5 = "-";
				}
				if(result6.equals("null")){
					result6 = "-";
				}
				if (result7.equals("null")){
					result7 = "-";
				}
				if(result8.equals("null")){
					result8 ="-";
				}
				if(result9.equals("null")){
					result9 ="-";
				}
				if(result10.equals("null")){
					result10 ="-";
				}
				if(result11.equals("null")){
					result11 ="-";
				}
			}catch(Exception e){
				Log.e("Fehler beim umformatieren: ", e.toString());
			}

				// When company, salutation, name and first name are all non-empty, the company
				// value is shown as it is, even if it is "-". Otherwise the placeholder "Firma
				// nicht hinterlegt" is shown unless the company is non-empty and not "-".
				if (!result.equals("") && !result2.equals("") && !result3.equals("") && !result4.equals("")) {
					searchresults sr = new searchresults();
					sr.setFirmaText("0");
					sr.setName(result);
					// Subtitle order is salutation, first name, name (result2, result4, result3).
					sr.setCityState(result2 + " " + result4 + " " + result3);
					results.add(sr);

				} else {
					if (!result.equals("") && !result.equals("-")) {
						searchresults sr = new searchresults();
						sr.setFirmaText("0");
						sr.setName(result);
						sr.setCityState(result2 + " " + result4 + " " + result3);
						results.add(sr);
					} else {
						searchresults sr = new searchresults();
						sr.setFirmaText("0");
						sr.setName("Firma nicht hinterlegt");
						sr.setCityState(result2 + " " + result4 + " " + result3);
						results.add(sr);
					}
				}

				// The address row needs street, postcode and town all non-empty; the subtitle is
				// town followed by postcode.
				if (!result5.equals("") && !result6.equals("") && !result7.equals("")) {
					searchresults sr = new searchresults();
					sr.setFirmaText("1");
					sr.setName(result5);
					sr.setCityState(result7 + " " + result6);
					results.add(sr);
				} else {
					searchresults sr = new searchresults();
					sr.setFirmaText("1");
					sr.setName("Anschrift nicht hinterlegt");
					sr.setCityState("- -");
					results.add(sr);
				}

				// Phone, mail and web rows show a "nicht hinterlegt" label with no subtitle when
				// the value is empty or "-".
				if (result8.equals("") || result8.equals("-")) {
					searchresults sr = new searchresults();
					sr.setFirmaText("2");
					sr.setName("Telefon1 nicht hinterlegt");
					results.add(sr);
				} else {
					searchresults sr = new searchresults();
					sr.setFirmaText("2");
					sr.setName("Telefon1");
					sr.setCityState(result8);
					results.add(sr);
				}

				if (result9.equals("") || result9.equals("-")) {
					searchresults sr = new searchresults();
					sr.setFirmaText("3");
					sr.setName("Telefon2 nicht hinterlegt");
					results.add(sr);
				} else {
					searchresults sr = new searchresults();
					sr.setFirmaText("3");
					sr.setName("Telefon2");
					sr.setCityState(result9);
					results.add(sr);
				}

				if (result10.equals("") || result10.equals("-")) {
					searchresults sr = new searchresults();
					sr.setFirmaText("4");
					sr.setName("E-Mail nicht hinterlegt");
					results.add(sr);
				} else {
					searchresults sr = new searchresults();
					sr.setFirmaText("4");
					sr.setName("E-Mail");
					sr.setCityState(result10);
					results.add(sr);
				}

				if (result11.equals("") || result11.equals("-")) {
					searchresults sr = new searchresults();
					sr.setFirmaText("5");
					sr.setName("Webseite nicht hinterlegt");
					results.add(sr);
				} else {
					searchresults sr = new searchresults();
					sr.setFirmaText("5");
					sr.setName("Webseite");
					sr.setCityState(result11);
					results.add(sr);
				}

				// Archive entry: "7" if documents exist for this customer, otherwise "6"
				String statement2 = "SELECT kunde FROM dokument WHERE kunde=? LIMIT 1";
				String result12 = "6";
				// Checks whether any dokument row has kunde equal to this record's id; one match
				// is enough to turn the tag from "6" to "7".
				SQLiteDatabase db2 = dbhelper.getWritableDatabase();
				Cursor cursor2 = db2.rawQuery(statement2, new String[] { id });
				while (cursor2.moveToNext()) {
					result12 = "7";
				}
				cursor2.close();
				if (result12.equals("7")) {
					searchresults sr = new searchresults();
					sr.setFirmaText("7");
					sr.setName("Alle Archivierten E-Mails");
					results.add(sr);
				}
				else if (result12.equals("6")){
					searchresults sr = new searchresults();
					sr.setFirmaText("6");
					sr.setName("Alle Archivierten E-Mails");
					results.add(sr);
				}

			}
			// An exception in the loop skips this close and returns the rows added so far.
			cursor.close();
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}

		return results;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this,AdressenListeActivity.class);
	        // CLEAR_TOP returns to an existing list screen and removes the screens above it; the
	        // search item starts the list without this flag.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.menu_search:
			Intent intent2 = new Intent(this,AdressenListeActivity.class);
			startActivity(intent2);
			break;
		case R.id.action_edit:
			Intent intent3 = new Intent(this,EditAdresseActivity.class);
			startActivity(intent3);
			break;
		case R.id.action_ansprech_new_details:
			Intent intent4 = new Intent(this,NewAnsprechActivity.class);
			startActivity(intent4);
			break;
		}
		// Returns true for every item, including ones not handled above.
		return true;
	}
	

	@Override
	public void onBackPressed() {
		Intent startMain = new Intent(this,AdressenListeActivity.class);
		// Finishing before starting the list keeps this screen off the back stack, so back from
		// the list does not return here.
		finish();
		startActivity(startMain);
		
		
	}
	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.details_information, menu);
		// Returning true makes the inflated menu visible.
		return true;

	}
}
