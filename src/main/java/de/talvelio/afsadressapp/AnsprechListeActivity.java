/*
 * Lists the contact persons of the address whose id is stored under key "id" in the shared
 * preference file "Pref". Tapping an entry writes the text of its txtFirma view to that file.
 * searchFile then turns that text into the contact's Zaehler value under "ansprech_zaehler", and
 * the contact details screen opens. The list and its click listener are built in onCreate and
 * again in each onResume. Home and back both lead to the address list.
 */
package de.talvelio.afsadressapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.talvelio.custom.MyCustomBaseAdapterAnsprech_liste;
import de.talvelio.custom.searchresults;
import de.talvelio.details.AnsprechDetailsActivity;
import de.talvelio.sql.StorageDBOpenHelper;

import java.util.ArrayList;

public class AnsprechListeActivity extends Activity {

	private String id, name, statement;


	private StorageDBOpenHelper dbhelper;

	public static final String PREF = "Pref";


	private static final String KEY_ADRESSE_ID = "id";
	private static final String KEY_ANSPRECH_NAME = "ansprech_name";
	private static final String KEY_ANSPRECH_ZAEHLER = "ansprech_zaehler";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ansprech_liste);
	
		
		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		id = shared.getString(KEY_ADRESSE_ID, "");

		dbhelper = new StorageDBOpenHelper(this);


		ArrayList<searchresults> searchResults = executeStatement_ansprech(id);


		final ListView lv = (ListView) findViewById(R.id.listViewAnsprechpartner);
		lv.setAdapter(new MyCustomBaseAdapterAnsprech_liste(this, searchResults));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)  {
				// The text is taken from the row's view rather than from the adapter item, so
				// searchFile depends on what the adapter puts into txtFirma.
				String name = (String) ((TextView) v.findViewById(R.id.txtFirma)).getText();  

				SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				editor.putString(KEY_ANSPRECH_NAME, name);
				editor.commit();

				searchFile();
				openDetails();

			}});
	}


	/**
	 * Fetches up to 50 contacts whose Adresse equals the given id. Each entry carries "name
	 * vorname" as firma text, the e-mail as name and telefon1 as the second line. A failing query
	 * is logged and returns an empty list.
	 */
	private ArrayList<searchresults> executeStatement_ansprech(String id) {
		ArrayList<searchresults> results = new ArrayList<searchresults>();

		statement = "select name, vorname, EMail, telefon1 from ansprechpartner where Adresse=? limit 50";
		try {

			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] {id});

			while (cursor.moveToNext()) {
				String result = cursor.getString(0);
				String result2 = cursor.getString(1);
				String result3 = cursor.getString(2);
				String result4 = cursor.getString(3);

				searchresults sr = new searchresults();
				sr.setFirmaText(result+" "+result2);
				sr.setName(result3);
				sr.setCityState(result4);

				results.add(sr);
			}
			cursor.close();

		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}

		return results;

	}


	private void searchFile() {

		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		name = shared.getString(KEY_ANSPRECH_NAME, "");
		id = shared.getString(KEY_ADRESSE_ID, "");

		String zaehler = "";

		// Only the first space-separated word is matched against name, so a shown text "Muster
		// Anna" looks up name "Muster". If several contacts of the address share it, the last
		// Zaehler read is kept; if none match, the value stays empty.
		String[] splitResult = name.split(" ");
		splitResult[0] = splitResult[0].trim();

		statement = "select name, Zaehler from ansprechpartner where Adresse=? AND name = ?";


		try {

			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] {id, splitResult[0]});
			while (cursor.moveToNext()) {

				zaehler = cursor.getString(1);

			}
			cursor.close();
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
		}
		// Written even when empty, so a previous contact's value is always overwritten.
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(KEY_ANSPRECH_ZAEHLER, zaehler);
		editor.commit();
	}

	private void openDetails() {
		Intent intent = new Intent(this, AnsprechDetailsActivity.class);
		startActivity(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the id field, last set in onCreate or in searchFile.
		ArrayList<searchresults> searchResults = executeStatement_ansprech(id);

		final ListView lv = (ListView) findViewById(R.id.listViewAnsprechpartner);
		lv.setAdapter(new MyCustomBaseAdapterAnsprech_liste(this, searchResults));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)  {
				String name = (String) ((TextView) v.findViewById(R.id.txtFirma)).getText();  

				SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				editor.putString(KEY_ANSPRECH_NAME, name);
				editor.commit();

				searchFile();
				openDetails();

			}});

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ansprech_liste, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home :
				Intent intent = new Intent(this, AdressenListeActivity.class);
				// CLEAR_TOP returns to an address list already in this task and closes the screens
				// above it, instead of stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				return true;

			default:

				return super.onOptionsItemSelected(item);


		}
	}

	@Override
	public void onBackPressed() {

		Intent intent = new Intent(this, AdressenListeActivity.class);
		// finish takes effect after this callback returns, so the address list is still started.
		finish();
		startActivity(intent);
	}
}
