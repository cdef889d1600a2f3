/*
 * Shows one contact person's name, landline, mobile and e-mail address as a list, and lets the
 * user call or e-mail that person by tapping an entry. The record key is read once in onCreate
 * from private shared preferences and bound to every query. executeAnsprechArray turns the
 * matching row into label/value entries for MyCustomBaseAdapterAnsprech. onCreate and onResume
 * each rebuild the adapter and the click listener, so the list reflects the table each time the
 * screen is shown. All database work runs synchronously on the UI thread through the shared
 * statement field.
 */
package de.talvelio.details;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.talvelio.aenderungen.AnsprechAendernActivity;
import de.talvelio.aenderungen.NewAnsprechActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.custom.MyCustomBaseAdapterAnsprech;
import de.talvelio.custom.searchresults;
import de.talvelio.sql.StorageDBOpenHelper;
import de.talvelio.tab.TabDetailsActivity;

import java.util.ArrayList;

public class AnsprechDetailsActivity extends Activity {

	/**
	 * Preferences file read in onCreate; the key below must have been written to this same file
	 * for any row to be found.
	 */
	public final static String PREF = "Pref";
	private static final String KEY_ANSPRECH_ZAEHLER = "ansprech_zaehler";
	/**
	 * Contact key read once in onCreate and passed as the bound parameter of every query; onResume
	 * does not read it again.
	 */
	private String zaehler;
	private StorageDBOpenHelper dbhelper;
	/**
	 * SQL text shared by every query; each caller assigns it immediately before its rawQuery call,
	 * so its previous value never matters.
	 */
	private String statement;
	/**
	 * Greeting built by the e-mail branch of the click handler and overwritten on every e-mail
	 * tap.
	 */
	private String inhalt;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ansprech_details);
		
		dbhelper = new StorageDBOpenHelper(this);
		
		SharedPreferences pref = this.getSharedPreferences(PREF,Context.MODE_PRIVATE);		
		// Defaults to an empty string when nothing was stored, and the queries are then bound to
		// that value.
		zaehler = pref.getString(KEY_ANSPRECH_ZAEHLER, "");	
		
		/*ListView Anzeige Elemente zusammenstellen für CustomAdapter*/
		
		ArrayList<searchresults> searchResults;
		
		searchResults = executeAnsprechArray();

		final ListView lv = (ListView) findViewById(R.id.listViewAnsprechDetails);
		// The list is built here and again in onResume, which Android calls right after onCreate,
		// so the query runs twice on first start.
		lv.setAdapter(new MyCustomBaseAdapterAnsprech(this, searchResults));
		
		/*Direkter Kontakt mit Ansprechpartner per Tel und Email*/

		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick (AdapterView<?> parent, View view, int position, long id){
				// The branches compare the id the adapter reports for the tapped entry, not the
				// raw position. Ids 1, 2 and 3 select landline call, mobile call and e-mail, and
				// any other id does nothing.
				int itemPosition = (int) parent.getAdapter().getItemId(position);

				if(itemPosition == 1){
					// Because of LIMIT 1 the loop assigns tel1 at most once, and with no matching
					// row tel1 stays empty.
					statement = "select telefon1 from ansprechpartner  where Zaehler=? limit 1";
					
					String tel1 = "";
					
					try
					{
						// getWritableDatabase opens or creates the database file, although only a
						// read follows.
						SQLiteDatabase database = dbhelper.getWritableDatabase();
						Cursor cursor = database.rawQuery(statement, new String[] { zaehler });
						
						while (cursor.moveToNext()) 
						{				
							tel1 = cursor.getString(0);
							
						}					
						cursor.close();
					}	
					
					catch (Exception e) 
					{
						// When the query fails, the call below is still placed with whatever tel1
						// holds.
						Log.e("Error by Database", e.toString());
					
					}
					
					String newtel = "tel:" + tel1;
					
					// ACTION_CALL dials at once instead of opening the dialer and needs the
					// CALL_PHONE permission. For example, telefon1 "0301234" gives the URI
					// tel:0301234.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse(newtel));
			        startActivity(callIntent);
				
	
				}else if(itemPosition == 2){
					
					// Same flow as id 1, but for the telefon2 column, which the list labels Handy.
					statement = "select telefon2 from ansprechpartner  where Zaehler=? limit 1";
					
					String tel2 = "";
					
					try
					{
						SQLiteDatabase database = dbhelper.getWritableDatabase();
						Cursor cursor = database.rawQuery(statement, new String[] { zaehler });
						
						while (cursor.moveToNext()) 
						{				
							tel2 = cursor.getString(0);
							
						}					
						cursor.close();
					}	
					
					catch (Exception e) 
					{
						Log.e("Error by Database", e.toString());
					
					}
					
					String newtel = "tel:" + tel2;
					
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse(newtel));
			        startActivity(callIntent);


				}else if(itemPosition == 3){
					
					// Fetches the address together with the name parts needed for the greeting, at
					// most one row.
					statement = "select EMail, anrede, vorname, name from ansprechpartner  where Zaehler=? limit 1";
					
					String email = "";
					String anrede = "";
					String vorname = "";
					String name = "";				
					
					try
					{
						SQLiteDatabase database = dbhelper.getWritableDatabase();
						Cursor cursor = database.rawQuery(statement, new String[] { zaehler });
						
						while (cursor.moveToNext()) 

						{
							
							email = cursor.getString(0);				
							anrede = cursor.getString(1);
							vorname = cursor.getString(2);
							name = cursor.getString(3);
							
							
						}
						cursor.close();
						
					}	
					
					catch (Exception e) {
						Log.e("Error by Database", e.toString());
					
					}

					
					// The greeting depends on anrede. "Herr" with vorname "Max" and name "Muster"
					// gives "Sehr geehrter Herr Max Muster", and "Frau" uses "Sehr geehrte". Any
					// other value, including the empty default when no row was found, uses "Sehr
					// geehrte/r".
					if(anrede.equals("Herr")){
						inhalt = "Sehr geehrter "+anrede+" "+vorname+" "+name;
					}else if(anrede.equals("Frau")){
						inhalt = "Sehr geehrte "+anrede+" "+vorname+" "+name;
					}else{
						inhalt = "Sehr geehrte/r "+anrede+" "+vorname+" "+name;
					}
					

					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					// EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Betreff");
					emailIntent.putExtra(Intent.EXTRA_TEXT, inhalt);

					// createChooser lets the user pick a mail app each time instead of using a
					// stored default.
					startActivity(Intent.createChooser(emailIntent, "Send Email"));


				}
			}
			
		});
		
		/*Zurück-Navigation in der Aktionsleiste aktivieren*/
		
		ActionBar actionBar = getActionBar();
		// These calls require a theme with an action bar, since getActionBar otherwise returns
		// null.
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/*CustomAdapter Text befüllen*/
	
	private ArrayList<searchresults> executeAnsprechArray() {		
		// Builds four entries per matching row in a fixed order: name, Telefon, Handy, E-Mail.
		// With no matching row the list is empty, and after a failing query it holds only the
		// entries added before the failure.
		ArrayList<searchresults> results = new ArrayList<searchresults>();
		
		// There is no LIMIT here, so several rows with the same Zaehler would each append their
		// own four entries.
		statement = "select Zaehler, anrede, vorname, name, telefon1, telefon2, EMail from ansprechpartner where Zaehler=?";
	
		try
		{
			SQLiteDatabase database = dbhelper.getWritableDatabase();
			Cursor cursor = database.rawQuery(statement, new String[] { zaehler });
			
			while (cursor.moveToNext()) 
			{
				String name = null;

				String anrede = cursor.getString(1);
				String vorname = cursor.getString(2);	
				String name1 = cursor.getString(3);
				String tel = cursor.getString(4);
				String handy = cursor.getString(5);	
				String email = cursor.getString(6);	
				
				// The placeholder is shown only when all three name parts are empty. Otherwise
				// they are joined with single spaces, so anrede "Frau", empty vorname and name
				// "Berg" yield "Frau  Berg".
				if(anrede.equals("")&&vorname.equals("")&&name1.equals("")){
					searchresults sr2 = new searchresults();
					sr2.setFirmaText("Ansprechpartner");
					sr2.setName("Nicht hinterlegt");
					results.add(sr2);
				}else{
					searchresults sr1 = new searchresults();
					name = anrede + " " + vorname + " " + name1;
					sr1.setFirmaText("Ansprechpartner");
					sr1.setName(name);
					results.add(sr1);
				}
				
				// Each contact field falls back to "Nicht hinterlegt" when empty, so a completed
				// row always contributes exactly four entries.
				if(!tel.equals("")){
					searchresults sr2 = new searchresults();
					sr2.setFirmaText("Telefon");
					sr2.setName(tel);
					results.add(sr2);
				}else{
					searchresults sr2 = new searchresults();
					sr2.setFirmaText("Telefon");
					sr2.setName("Nicht hinterlegt");
					results.add(sr2);
				}
				
				if(!handy.equals("")){
					searchresults sr3 = new searchresults();
					sr3.setFirmaText("Handy");
					sr3.setName(handy);
					results.add(sr3);
				}else{
					searchresults sr3 = new searchresults();
					sr3.setFirmaText("Handy");
					sr3.setName("Nicht hinterlegt");
					results.add(sr3);
				}
				
				if(!email.equals("")){
					searchresults sr4 = new searchresults();
					sr4.setFirmaText("E-Mail");
					sr4.setName(email);
					results.add(sr4);
				}else{
					searchresults sr4 = new searchresults();
					sr4.setFirmaText("E-Mail");
					sr4.setName("Nicht hinterlegt");
					results.add(sr4);
				}				
			}				
			cursor.close();
		}	
		
		catch (Exception e) {
			Log.e("Error by Database", e.toString());
		
		}
	
		
		return results;		
	}
	
	/*Dropdownmenü definieren*/
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.ansprech_details, menu);
        return true;
    }
	   
	/*Dropdownmenü Itemaktionen hinterlegen*/
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones not listed, so unmatched selections are also
        // reported as handled.
        switch (item.getItemId()) {
   
            case R.id.action_ansprech_edit:
            	openAnsprechAendern();
                break;
            case R.id.action_ansprech_new_ansprech:
            	openNewAnsprech();
            	break;
            case android.R.id.home:
            	Intent i = new Intent(this, TabDetailsActivity.class);
        		// CLEAR_TOP closes the activities above an existing TabDetailsActivity in the back
        		// stack instead of stacking another copy on top.
        		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(i);
        		
            	break;
        }
        return true;
    }
    
	private void openAnsprechAendern() {
		
		// No extras are passed, so the target screen receives no key through this intent.
		Intent i = new Intent(this, AnsprechAendernActivity.class);
		startActivity(i);	
		
	}
	
	/*zurück navigieren*/
	
	@Override
	public void onBackPressed(){
		Intent i = new Intent(this, TabDetailsActivity.class);
		// finish runs before startActivity, so this screen is removed from the stack and
		// TabDetailsActivity is started without intent flags.
		finish();
		startActivity(i);
	}
	
	/*Ansprechpartner anlegen*/
	
	private void openNewAnsprech() {
	
		// As with the edit screen, no extras are attached to this intent.
		Intent i = new Intent(this, NewAnsprechActivity.class);
		startActivity(i);	
	}
	
	@Override
	protected void onResume(){		
		super.onResume();
		
		ArrayList<searchresults> searchResults;
		
		// Repeats the list setup from onCreate, so the list shows the table as it is on each
		// return to this screen, still for the key read in onCreate.
		searchResults = executeAnsprechArray();
		
		final ListView lv = (ListView) findViewById(R.id.listViewAnsprechDetails);
		lv.setAdapter(new MyCustomBaseAdapterAnsprech(this, searchResults));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick (AdapterView<?> parent, View view, int position, long id){
				// Installing this listener on the same ListView replaces the one set in onCreate;
				// the behaviour is identical.
				int itemPosition = (int) parent.getAdapter().getItemId(position);

				if(itemPosition == 1){
					statement = "select telefon1 from ansprechpartner  where Zaehler=? limit 1";
					
					String tel1 = "";
					
					try
					{
						SQLiteDatabase database = dbhelper.getWritableDatabase();
						Cursor cursor = database.rawQuery(statement, new String[] { zaehler });
						
						while (cursor.moveToNext()) 
						{				
							tel1 = cursor.getString(0);
							
						}					
						cursor.close();
					}	
					
					catch (Exception e) 
					{
						Log.e("Error by Database", e.toString());
					
					}
					
					String newtel = "tel:" + tel1;
					
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse(newtel));
			        startActivity(callIntent);
				
	
				}else if(itemPosition == 2){
					
					statement = "select telefon2 from ansprechpartner  where Zaehler=? limit 1";
					
					String tel2 = "";
					
					try
					{
						SQLiteDatabase database = dbhelper.getWritableDatabase();
						Cursor cursor = database.rawQuery(statement, new String[] { zaehler });
						
						while (cursor.moveToNext()) 
						{				
							tel2 = cursor.getString(0);
							
						}					
						cursor.close();
					}	
					
					catch (Exception e) 
					{
						Log.e("Error by Database", e.toString());
					}
					
					String newtel = "tel:" + tel2;
					
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse(newtel));
			        startActivity(callIntent);


				}else if(itemPosition == 3){
					
					statement = "select EMail, anrede, vorname, name from ansprechpartner  where Zaehler=? limit 1";
					
					String email = "";
					String anrede = "";
					String vorname = "";
					String name = "";				
					
					try
					{
						SQLiteDatabase database = dbhelper.getWritableDatabase();
						Cursor cursor = database.rawQuery(statement, new String[] { zaehler });
						
						while (cursor.moveToNext()) 
						{
							
							email = cursor.getString(0);				
							anrede = cursor.getString(1);
							vorname = cursor.getString(2);
							name = cursor.getString(3);
							

						}
						cursor.close();
						
					}	
					
					catch (Exception e) {
						Log.e("Error by Database", e.toString());
					
					}

					
					// Same greeting choice as in the onCreate handler, using the same example
					// rules.
					if(anrede.equals("Herr")){
						inhalt = "Sehr geehrter "+anrede+" "+vorname+" "+name;
					}else if(anrede.equals("Frau")){
						inhalt = "Sehr geehrte "+anrede+" "+vorname+" "+name;
					}else{
						inhalt = "Sehr geehrte/r "+anrede+" "+vorname+" "+name;
					}
					

					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Betreff");
					emailIntent.putExtra(Intent.EXTRA_TEXT, inhalt);

					startActivity(Intent.createChooser(emailIntent, "Send Email"));


				}
			}
			
		});
		
		
	}

}
