/*
 * Shows one customer's orders as a list, limited to a period code, and opens the order that the
 * user taps. onCreate reads the customer id and period code from the "Pref" preferences and calls
 * executeShowUmsatz. That method queries the auftrag table, formats each row's amounts and sets
 * periodStart and periodEnd for the dated codes. A tap calls showPosition, which repeats the query
 * for order ids, saves the id at the tapped index under auftrags_id and starts VorgaengeActivity.
 * The home button and the back key both lead to TabDetailsActivity.
 */
package de.talvelio.details;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.talvelio.afsadressapp.R;
import de.talvelio.custom.MyCustomBaseAdapterUmsatz;
import de.talvelio.custom.searchresults;
import de.talvelio.sql.StorageDBOpenHelper;
import de.talvelio.tab.TabDetailsActivity;
import de.talvelio.tab.VorgaengeActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * ShowUmsatzActivity lists the orders of a customer (amount, open amount and date),
 * filtered by the period chosen in the Umsatz menu.
 */
public class ShowUmsatzActivity extends Activity {


/**
 * Variable Declarations */
	
private StorageDBOpenHelper dbhelper;
	
/**
 * Name of the preferences file that supplies the customer id and period code and receives the
 * chosen order id.
 */
public static final String PREF = "Pref";
/**
 * periodStart and periodEnd are assigned only by period codes 1 to 3, and showPosition reuses them
 * in its own query; statement holds whichever SQL text ran last.
 */
private String id,statement, umsatz, datum, periodStart, periodEnd;
/**
 * Period code: 0 means all orders, 1 the current year, 2 the previous year and 3 the year before
 * that; executeShowUmsatz returns an empty list for any other value.
 */
private int umsatz_id;
private static final String KEY_ADRESSE_ID = "id";
private static final String KEY_UMSATZ = "umsatz";
/**
 * Key under which showPosition stores the tapped order's id before it starts VorgaengeActivity.
 */
private static final String KEY_AUFTRAGSID = "auftrags_id";


/**
 * Inserts the executeShowUmsatz() list into the ListView.
 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_umsatz);
		
		
		// The helper must exist before executeShowUmsatz runs below, because every query opens its
		// database through it.
		dbhelper = new StorageDBOpenHelper(this);
		
		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		
		id = (shared.getString(KEY_ADRESSE_ID, ""));
		umsatz = (shared.getString(KEY_UMSATZ, ""));
		// The stored period value must be an integer string; a missing key gives the default "",
		// and parseInt then throws NumberFormatException out of onCreate.
		umsatz_id = Integer.parseInt(umsatz);
		
		// The query runs here on the calling thread before the list is shown, and it also sets the
		// period bounds that later taps rely on.
		ArrayList<searchresults> searchResults = executeShowUmsatz();

		final ListView lv = (ListView) findViewById(R.id.listViewShowUmsatz);
		lv.setAdapter(new MyCustomBaseAdapterUmsatz(this, searchResults));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item id, rather than the raw position, is what showPosition
				// receives and uses as a row index.
				final int itemPosition = (int) lv.getAdapter().getItemId(position);
				showPosition(itemPosition);
			}
		});

		ActionBar actionBar = getActionBar();
		// Enabling the home button makes a tap on the app icon arrive in onOptionsItemSelected as
		// android.R.id.home.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
	}
	
	
	/**
	 * Restarting TabDetailsActivity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every menu item returns true, so selections are reported as handled even when nothing
	    // matches.
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	Intent intent = new Intent(this, TabDetailsActivity.class);
			// With CLEAR_TOP, an existing TabDetailsActivity in the task is brought forward, and
			// the activities above it, this one included, are finished.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				      | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
	        break;
	    }
	    return true;
	}
	
	
	/**
	 * Stores the order id of the customer's order at the given position and opens VorgaengeActivity.
	 */
	private void showPosition(int itemPosition) {

		// A nonzero code applies the same date range as the list, so row indexes can line up with
		// the displayed rows.
		if (umsatz_id != 0) {

			// periodStart and periodEnd are set by executeShowUmsatz, so this branch relies on
			// that method having run first with the same umsatz_id. Position itemPosition matches
			// the list row at that position only while both queries return rows in the same order.
			statement = "select auftrag from auftrag where kunde=?"
					+ " AND (datum > '" + periodStart + "' AND datum < '" + periodEnd + "') LIMIT " + (itemPosition + 1);
			try {
				SQLiteDatabase db = dbhelper.getWritableDatabase();
				// The customer id is bound to the kunde placeholder; only the period bounds are
				// written into the SQL text.
				Cursor cursor = db.rawQuery(statement, new String[] { id });
				// With LIMIT itemPosition+1, the row at index itemPosition is the chosen order.
				if (cursor.moveToPosition(itemPosition)) {

					String result = cursor.getString(0);

					SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					editor.putString(KEY_AUFTRAGSID, result);
					// commit writes synchronously, so the new order id is stored before
					// VorgaengeActivity starts.
					editor.commit();

					Intent intent = new Intent(this, VorgaengeActivity.class);
					startActivity(intent);
				}
				// If the index is past the last row, moveToPosition returns false and the tap does
				// nothing apart from closing the cursor.
				cursor.close();

			} catch (Exception e) {
				Log.e("Error by Database", e.toString());
			}
		} else {

			// Code 0 has no date filter, which matches the list query for code 0.
			statement = "select auftrag from auftrag where kunde=? LIMIT " + (itemPosition + 1);

			try {
				SQLiteDatabase db = dbhelper.getWritableDatabase();
				Cursor cursor = db.rawQuery(statement, new String[] { id });
				if (cursor.moveToPosition(itemPosition)) {

					String result = cursor.getString(0);

					SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					editor.putString(KEY_AUFTRAGSID, result);
					editor.commit();

					Intent intent = new Intent(this, VorgaengeActivity.class);
					startActivity(intent);
				}
				cursor.close();

			} catch (Exception e) {
				Log.e("Error by Database", e.toString());
			}

		}

	}
	
	
	/**
	 * The executeShowUmsatz() method loads the customer's orders for the period chosen in the Umsatz menu.
	 * @return	the orders as searchresults (date and formatted amounts)
	 */
	private ArrayList<searchresults> executeShowUmsatz() {
		// The list stays empty if the period code is outside 0 to 3 or if the query fails before
		// any row is read.
		ArrayList<searchresults> results = new ArrayList<searchresults>();

		//Alle Daten
		if (umsatz_id == 0) {
			// Selects every order of the customer, with no date condition.
			statement = "select betrag, offen, datum from auftrag where kunde=?";

			try {
				SQLiteDatabase db = dbhelper.getWritableDatabase();
				Cursor cursor = db.rawQuery(statement, new String[] { id });
				while (cursor.moveToNext()) {
					// Each branch catches errors per row, so a row with a null or non-numeric
					// amount is logged and skipped.
					try{
					String result1 = cursor.getString(0);
					String result2 = cursor.getString(1);
					String result3 = cursor.getString(2);
					
					// Amounts may use a comma as the decimal separator; the replacement turns
					// "12,5" into "12.5", which parseDouble accepts as 12.5.
					result1 = result1.replace(',', '.');
					result2 = result2.replace(',', '.');

					// The pattern groups thousands and always shows two decimals, using the
					// default locale's symbols, so 1234.5 becomes "1.234,50" under a German locale
					// and "1,234.50" under an English one.
					DecimalFormat df = new DecimalFormat(",##0.00");

					Double result1_double = Double.parseDouble(result1);
					Double result2_double = Double.parseDouble(result2);

					result1 = df.format(result1_double);
					result2 = df.format(result2_double);

					// Example row text under a German locale: "Betrag: 1.234,50€ Offen: 0,00€".
					String betrag = "Betrag: " + result1 + "€ " + "Offen: " + result2 + "€";

					searchresults sr = new searchresults();
					// The date goes into the firma text slot and the combined amount text into the
					// name slot; these are the two values the adapter is given for each row.
					sr.setFirmaText(result3);
					sr.setName(betrag);

					results.add(sr);
					} catch (Exception e){Log.e("TAG",e.toString());}
				}

				cursor.close();
				// The database is closed after each query, and the helper opens it again on the
				// next getWritableDatabase call.
				db.close();
				return results;
			} catch (Exception e) {
				Log.e("Error by Database", e.toString());
			}
		}//Alle Daten

		// Laufendes Jahr
		else if (umsatz_id == 1) {

			int year;
			GregorianCalendar cal = new GregorianCalendar();

			// The year comes from the device clock in the default time zone.
			year = cal.get(Calendar.YEAR);
			datum = String.valueOf(year);

			// The dates are compared as text, so the range depends on datum being stored as
			// yyyy-MM-dd. "-00-00" is below and "-99-99" above every real month and day, so
			// "2024-00-00" < "2024-01-01" and "2024-12-31" < "2024-99-99".
			periodStart = datum + "-00-00";
			periodEnd = datum + "-99-99";
			
			statement = "select betrag, offen, datum from auftrag where kunde=?"
					+ " AND (datum > '" + periodStart + "' AND datum < '" + periodEnd + "')";
			try {
				SQLiteDatabase db = dbhelper.getWritableDatabase();
				Cursor cursor = db.rawQuery(statement, new String[] { id });
				while (cursor.moveToNext()) {
					try{
					String result1 = cursor.getString(0);
					String result2 = cursor.getString(1);
					String result3 = cursor.getString(2);
					
					result1 = result1.replace(',', '.');
					result2 = result2.replace(',', '.');

					DecimalFormat df = new DecimalFormat(",##0.00");

					Double result1_double = Double.parseDouble(result1);
					Double result2_double = Double.parseDouble(result2);

					result1 = df.format(result1_double);
					result2 = df.format(result2_double);

					String betrag = "Betrag: " + result1 + "€ " + "Offen: " + result2 + "€";

					searchresults sr = new searchresults();
					sr.setFirmaText(result3);
					sr.setName(betrag);

					results.add(sr);
					} catch (Exception e){Log.e("TAG",e.toString());}
				}

				cursor.close();
				db.close();
				return results;

			} catch (Exception e) {
				Log.e("Error by Database", e.toString());
			}
		}// Laufendes Jahr

		//Vorjahr
		else if (umsatz_id == 2) {

			int year;
			GregorianCalendar cal = new GregorianCalendar();

			year = cal.get(Calendar.YEAR);
			// Previous year: one less than the current calendar year, using the same text bounds
			// as code 1.
			datum = String.valueOf(year - 1);

			periodStart = datum + "-00-00";
			periodEnd = datum + "-99-99";
			
			statement = "select betrag, offen, datum from auftrag where kunde=?"
					+ " AND datum > '" + periodStart + "' AND datum < '" + periodEnd + "'";
			try {
				SQLiteDatabase db = dbhelper.getWritableDatabase();
				Cursor cursor = db.rawQuery(statement, new String[] { id });
				while (cursor.moveToNext()) {
					try{
					String result1 = cursor.getString(0);
					String result2 = cursor.getString(1);
					String result3 = cursor.getString(2);
					
					result1 = result1.replace(',', '.');
					result2 = result2.replace(',', '.');

					DecimalFormat df = new DecimalFormat(",##0.00");

					Double result1_double = Double.parseDouble(result1);
					Double result2_double = Double.parseDouble(result2);

					result1 = df.format(result1_double);
					result2 = df.format(result2_double);

					String betrag = "Betrag: " + result1 + "€ " + "Offen: " + result2 + "€";

					searchresults sr = new searchresults();
					sr.setFirmaText(result3);
					sr.setName(betrag);

					results.add(sr);
					} catch (Exception e){Log.e("TAG",e.toString());}
				}

				cursor.close();
				db.close();
				return results;

			} catch (Exception e) {
				
				Log.e("Error by Database", e.toString());
			}
		}//Vorjahr
		
		//Vorvorjahr
		else if (umsatz_id == 3) {

            int year;
            GregorianCalendar cal = new GregorianCalendar();

            year = cal.get(Calendar.YEAR);
            // Two years before the current calendar year, using the same text bounds as codes 1
            // and 2.
            datum = String.valueOf(year - 2);
            
            periodStart =   datum + "-00-00";
            periodEnd = datum + "-99-99";

            statement = "select betrag, offen, datum from auftrag where kunde=?"
            		+ " AND datum > '" + periodStart + "' AND datum < '" + periodEnd + "'";
            try
            {
                SQLiteDatabase db = dbhelper.getWritableDatabase();
                Cursor cursor = db.rawQuery(statement, new String[]{ id });
                while (cursor.moveToNext())
                {
                    try{
                    String result1 = cursor.getString(0);
                    String result2 = cursor.getString(1);
                    String result3 = cursor.getString(2);
                    
                    result1 = result1.replace(',', '.');
                    result2 = result2.replace(',', '.');

                    DecimalFormat df = new DecimalFormat(",##0.00");

                    Double result1_double = Double.parseDouble(result1);
                    Double result2_double = Double.parseDouble(result2);

                    result1 = df.format(result1_double);
                    result2 = df.format(result2_double);

                    String betrag = "Betrag: " + result1 + "€ " + "Offen: " + result2 + "€";

                    searchresults sr = new searchresults();
                    sr.setFirmaText(result3);
                    sr.setName(betrag);

                    results.add(sr);
                    } catch (Exception e){Log.e("TAG",e.toString());}
                }

                cursor.close();
                db.close();
                return results;

            }
            catch(Exception e){
                Log.e("Error by Database", e.toString());
            }
		} // Vorvorjahr
		// Reached only for codes outside 0 to 3 or when a query threw; in that case it returns
		// whatever rows were added before the failure, possibly none.
		return results;
	}
	
	@Override
	 public void onBackPressed() {
		// Unlike the home button, this starts TabDetailsActivity without CLEAR_TOP; instead it
		// finishes this activity explicitly.
		Intent intent = new Intent(this, TabDetailsActivity.class);
		finish();
		startActivity(intent);
	 }
 }
