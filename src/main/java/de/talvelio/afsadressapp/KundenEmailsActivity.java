/*
 * Shows the documents stored for one customer as a list, newest first, each with its title, a
 * staff line and its date. The customer id comes from the shared preferences file "Pref". Tapping
 * a row writes the row's title to the same preferences, looks up that document's counter and
 * stores it too, then opens DetailsEmailsActivity. The Up button and the back key both lead to
 * TabDetailsActivity.
 */
package de.talvelio.afsadressapp;

import android.app.ActionBar;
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

import de.talvelio.custom.MyCustomBaseAdapter;
import de.talvelio.custom.searchresults;
import de.talvelio.details.DetailsEmailsActivity;
import de.talvelio.sql.StorageDBOpenHelper;
import de.talvelio.tab.TabDetailsActivity;

import java.util.ArrayList;

public class KundenEmailsActivity extends Activity {

	/**
	 * Preference key for the tapped row's title; searchFile reads it back to find the document.
	 */
	private static final String KEY_EMAIL_BETREFF = "emailbetreff";

	private StorageDBOpenHelper dbhelper;
	private ListView listViewKundenEmails;
	public static final String PREF = "Pref"; 
	/**
	 * Query text shared by both database methods; each one overwrites it before running.
	 */
	private String statement;
	private String betreff;
	private String id;
	private static final String KEY_ADRESSE_ID = "id";	
	private static final String KEY_EMAIL_ZAEHLER = "emailzaehler";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kunden_emails);

		dbhelper = new StorageDBOpenHelper(this);	

		listViewKundenEmails = (ListView) findViewById(R.id.listViewKundenEmails);
		
		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		// Customer id used by both queries; if the key is missing it is "", so the queries match
		// documents whose kunde is an empty string.
		id = shared.getString(KEY_ADRESSE_ID, "");	
		
		// The list is built once here, so rows only change when the activity is created again.
		ArrayList<searchresults> searchResults = executeStatement();
		listViewKundenEmails.setAdapter(new MyCustomBaseAdapter(this, searchResults));
		listViewKundenEmails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The item is the searchresults built in executeStatement, whose name holds the
				// document title.
				Object o = listViewKundenEmails.getItemAtPosition(position);
				searchresults fullObject = (searchresults)o;
				
				//Auswahl speichern
				SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				
				//Betreff der gewaehlten E-Mail in den Einstellungen ablegen
				editor.putString(KEY_EMAIL_BETREFF, fullObject.getName());				
				
				// commit writes synchronously, so searchFile, which reads the title back from the
				// same preferences, sees the new value.
				editor.commit();
				
				// searchFile must run before openEmail so the counter is already stored when the
				// details screen starts.
				searchFile();
				openEmail();		
			}
		});  
		ActionBar actionBar = getActionBar();
		// Makes the app icon act as Up; its tap reaches onOptionsItemSelected as
		// android.R.id.home.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

	}
	private void openEmail() {

		Intent intent = new Intent(this,DetailsEmailsActivity.class);
		startActivity(intent);
	}
	/**
	 * Looks up the counter of the customer's document with the chosen subject as its title and
	 * stores it under KEY_EMAIL_ZAEHLER.
	 */
	private void searchFile(){
		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		String zaehler = "";
		betreff = shared.getString(KEY_EMAIL_BETREFF, "");
		
		statement = "select Zaehler from dokument where kunde=? and titel=?";
		
		try{
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement,new String[] {id, betreff});

			// If several documents of the customer share the title, the loop keeps the last row's
			// counter; with no match zaehler stays "" and "" is stored.
			while (cursor.moveToNext()) {


				zaehler = cursor.getString(0);
			}
			cursor.close();
		}catch(Exception e){
			// On a database error the error is only logged, and the counter found so far (or "")
			// is still stored below.
			Log.e("Error by Database", e.toString());}

		//Zaehler des gefundenen Dokuments in den Einstellungen ablegen
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(KEY_EMAIL_ZAEHLER, zaehler);				
		editor.commit();
	}

	private ArrayList<searchresults> executeStatement() {

		ArrayList<searchresults> results = new ArrayList<searchresults>();	
		searchresults sr = null;

		// The LEFT OUTER JOIN keeps documents with no matching staff row; their staff columns come
		// back as null. Rows are sorted by datum, newest first.
		statement = "SELECT dokument.titel, dokument.mitarbeiter, dokument.datum, mitarbeiter.anrede, mitarbeiter.name, mitarbeiter.vorname, mitarbeiter.login FROM dokument LEFT OUTER JOIN mitarbeiter on dokument.mitarbeiter = mitarbeiter._ID WHERE dokument.kunde=? ORDER BY dokument.datum DESC" ;

		try{
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement,new String[] {id});

			while (cursor.moveToNext()) {
				String titel = "";
				String mitarbeiter = "Mitarbeiter: - - - ";
				String mitarbeiterId = "";
				String datum = "";
				String anrede = "";
				String name = "";
				String vorname = "";
				String login = "";
				titel = cursor.getString(0);
				mitarbeiterId = cursor.getString(1);
				datum = cursor.getString(2);
				anrede = cursor.getString(3);
				name = cursor.getString(4);
				vorname = cursor.getString(5);
				login = cursor.getString(6);

				try{
					// String.valueOf turns null into "null", so this catches both SQL NULL and the
					// literal text "null"; a NULL title shows as "-".
					if (String.valueOf(titel).equals("null")){
						titel = "-";
					}
					if (String.valueOf(mitarbeiterId).equals("null")){

					}   
					
					if (String.valueOf(datum).equals("null")){
						datum = "-";
					}
					
					// These are compared without valueOf, so a SQL NULL here throws a
					// NullPointerException. The catch below then leaves mitarbeiter at
					// "Mitarbeiter: - - - ". Only the literal text "null" falls back to the login.
					if (anrede.equals("null") || name.equals("null") || vorname.equals("null"))
					{
						mitarbeiter = login;
					}
					else{
						mitarbeiter = "Mitarbeiter: " + anrede + " " + name + " " + vorname;
					}
				}
				catch(Exception e){
				}

				// Field mapping: name is the title, cityState the staff line, and phone the date,
				// e.g. a NULL date gives "Datum: -".
				sr = new searchresults();

				sr.setName(titel);
				sr.setCityState(mitarbeiter);
				sr.setPhone("Datum: " + datum);
								
				results.add(sr);
			}
			cursor.close();
		}catch(Exception e){
			Log.e("Error by Database", e.toString());}
		// Returns the rows collected before any failure, or an empty list if the query fails at
		// once.
		return results;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.kunden_emails, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this,TabDetailsActivity.class);
			// CLEAR_TOP removes activities above an existing TabDetailsActivity in the task
			// instead of stacking another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
		// Returns true for every item, including ones not handled above.
		return true;
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this,TabDetailsActivity.class);
		// This activity is finished first, so back from TabDetailsActivity does not return here.
		finish();
		startActivity(intent);
	}
}
