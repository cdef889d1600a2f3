/*
 * Shows four revenue figures for the address whose id is in the shared "Pref" preferences, read as
 * one row of the adressen table. Each figure is parsed from comma-decimal text, reformatted with
 * two decimals and a euro sign, and given a code comparing it with the year before. The list is
 * rebuilt in onCreate and again on every resume. Tapping a row stores its adapter item id in the
 * preferences and opens ShowUmsatzActivity; menu items open the search, edit and new-contact
 * screens.
 */
package de.talvelio.details;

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

import de.talvelio.aenderungen.EditAdresseActivity;
import de.talvelio.aenderungen.NewAnsprechActivity;
import de.talvelio.afsadressapp.AdressenListeActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.custom.MyCustomBaseAdapterUmsatz;
import de.talvelio.custom.searchresults;
import de.talvelio.sql.StorageDBOpenHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DetailsUmsatzActivity extends Activity {
	private StorageDBOpenHelper dbhelper;
	private String id, statement;
	public static final String PREF = "Pref";
	private static final String KEY_ADRESSE_ID = "id";
	/**
	 * Holds the tapped row's item id as text for the next screen.
	 */
	private static final String KEY_UMSATZ = "umsatz";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_umsatz);
		dbhelper = new StorageDBOpenHelper(this);
		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		id=(shared.getString(KEY_ADRESSE_ID, ""));
		ArrayList<searchresults> searchResults = executeStatementFirma();
		ListView lv = (ListView) findViewById(R.id.listViewDetailFirma);
		lv.setAdapter(new MyCustomBaseAdapterUmsatz(this, searchResults));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// getItemId is cast to int, so a long id outside the int range would be truncated.
				int itemPosition = (int) parent.getAdapter().getItemId(position);
				showAllUmsatz(itemPosition);	
			}
		});
	}
	@Override
    protected void onResume() {
        super.onResume();
        
    	ArrayList<searchresults> searchResults = executeStatementFirma();
		ListView lv = (ListView) findViewById(R.id.listViewDetailFirma);
		lv.setAdapter(new MyCustomBaseAdapterUmsatz(this, searchResults));
    }
	/**
	 * Builds exactly four entries when the address row exists and parses, and an empty list
	 * otherwise.
	 */
	private ArrayList<searchresults> executeStatementFirma() {
		ArrayList<searchresults> results = new ArrayList<searchresults>();
		statement = "select Umsatz, Umsatz_Jahr, Umsatz_VorJahr, Umsatz_VorVorjahr from adressen  where _ID=?"
					+ " limit 1";
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[] {id});
			// limit 1 means at most one pass through this loop.
			while (cursor.moveToNext()) {
				String result = cursor.getString(0);
				String result2 = cursor.getString(1);
				String result3 = cursor.getString(2);
				String result4 = cursor.getString(3);
				
				// Stored figures use a comma as decimal mark; "1234,5" becomes "1234.5", which
				// parseDouble reads as 1234.5.
				result = result.replace(",", ".");
				result2 = result2.replace(",", ".");
				result3 = result3.replace(",", ".");
				result4 = result4.replace(",", ".");
				
				// Grouping and decimal symbols follow the default locale, so 1234.5 prints as
				// "1,234.50" in English and "1.234,50" in German.
				DecimalFormat df = new DecimalFormat(",##0.00");
				// A value with both dots and commas, or a null column, throws before any entry is
				// added, so the catch returns an empty list.
				Double result1_double = Double.parseDouble(result);
				Double result2_double = Double.parseDouble(result2);
				Double result3_double = Double.parseDouble(result3);
				Double result4_double = Double.parseDouble(result4);
				result = df.format(result1_double);
				result2 = df.format(result2_double);
				result3 = df.format(result3_double);
				result4 = df.format(result4_double);
				
				result = result + " €";
				result2 = result2 + " €";
				result3 = result3 + " €";
				result4 = result4 + " €";
									
				searchresults sr = new searchresults();
				sr.setFirmaText("Umsatz Gesamt");
				sr.setName(result);
				sr.setImage("0");
				results.add(sr);
				
				sr = new searchresults();
				sr.setFirmaText("Umsatz dieses Jahr");
				sr.setName(result2);
				// Code "1" means this year exceeds last year, "2" means it is lower, "0" equal;
				// the total and the oldest year always get "0".
				if(result2_double > result3_double){
					sr.setImage("1");
				} else {
					if(result2_double < result3_double){
						sr.setImage("2");
					} else {
						sr.setImage("0");
					}
				}
				results.add(sr);
				
				sr = new searchresults();
				sr.setFirmaText("Umsatz letztes Jahr");
				sr.setName(result3);
				if(result3_double > result4_double){
					sr.setImage("1");
				} else {
					if(result3_double < result4_double){
						sr.setImage("2");
					} else {
						sr.setImage("0");
					}
				}
				results.add(sr);
				
				sr = new searchresults();
				sr.setFirmaText("Umsatz vor 2 Jahren");
				sr.setName(result4);
				sr.setImage("0");
				results.add(sr);
			}
			cursor.close();
			return results;
		} catch (Exception e) {
			Log.e("Error by Database", e.toString());
			return results;
		}
	}
	private void showAllUmsatz(int itemPosition) {
		//--jetzige ID speichern
		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// Written before the next screen starts so it is on disk when that screen opens.
		editor.putString(KEY_UMSATZ, String.valueOf(itemPosition));
		editor.commit();
		
		//--Go to Next activity
		Intent intent = new Intent(this, ShowUmsatzActivity.class);
		startActivity(intent);
		
	}
	@Override
	public void onBackPressed()
	{
	    Intent intent = new Intent(this, AdressenListeActivity.class);
	    finish();
		startActivity(intent);
		return;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.menu_search:
			openSearch();
			break;
		case R.id.action_edit:
			openEdit();
			break;
		case R.id.action_ansprech_new_details:
			openNewAnsprech();
			break;
		default:
			break;
		}
		// Returns true for every item, including unknown ones, so none falls through to the
		// default handling.
		return true;
	}

	private void openSearch() {

		// --Go to Activity
		Intent intent = new Intent(this, AdressenListeActivity.class);
		startActivity(intent);

	}
	
	private void openEdit() {

		// --Go to Activity
		Intent intent = new Intent(this, EditAdresseActivity.class);
		startActivity(intent);

	}
	private void openNewAnsprech() {

		// --Go to Activity
		Intent intent = new Intent(this, NewAnsprechActivity.class);
		startActivity(intent);

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.details_umsatz, menu);
		return true;
	}
}
