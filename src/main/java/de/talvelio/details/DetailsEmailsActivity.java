/*
 * Shows the subject and body of one stored e-mail document, chosen by a key that onCreate reads
 * from private preferences under "emailzaehler". fillContext runs the query once and writes both
 * values into the two text views, so those views must be looked up first. Back and up navigation
 * both return to KundenEmailsActivity.
 */
package de.talvelio.details;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import de.talvelio.afsadressapp.KundenEmailsActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.sql.StorageDBOpenHelper;

public class DetailsEmailsActivity extends Activity {

	private String zaehler;
	public final static String PREF = "Pref";
	private static final String KEY_EMAIL_ZAEHLER = "emailzaehler";
	private StorageDBOpenHelper dbhelper;
	private String statement;
	private TextView textViewEmailBetreff;
	private TextView textViewEmailInhalt;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_emails);
		
		dbhelper = new StorageDBOpenHelper(this);
		
		SharedPreferences pref = this.getSharedPreferences(PREF,Context.MODE_PRIVATE);		
		// Defaults to an empty string when nothing was stored under the key.
		zaehler = pref.getString(KEY_EMAIL_ZAEHLER, "");
		
		textViewEmailBetreff = (TextView)findViewById(R.id.textViewEmailBetreff);
		textViewEmailInhalt = (TextView)findViewById(R.id.textViewEmailInhalt);
		
		// Must follow the findViewById calls, because fillContext writes into both views.
		fillContext();
		
		/*Zurück-Navigation in der Aktionsleiste aktivieren*/
		
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/*Betreff und Inhalt der E-Mail anzeigen*/

	private void fillContext() {
	
		// There is no LIMIT, so if several rows match, the loop leaves the last row's values. With
		// no match, both views show empty text.
		statement ="select titel, bemerkung from dokument where Zaehler=?";
		
		String betreff = "";
		String inhalt = "";
		
		try
		{
			SQLiteDatabase database = dbhelper.getWritableDatabase();
			Cursor cursor = database.rawQuery(statement, new String[] { zaehler });
			
			while (cursor.moveToNext()) 

			{		
				betreff = cursor.getString(0);	
				inhalt = cursor.getString(1);								
			}	
			cursor.close();
		}	
		catch (Exception e) {
			// After a failed query, execution still reaches the setText calls with whatever was
			// read before the failure.
			Log.e("Error by Database", e.toString());
		}
		
		textViewEmailBetreff.setText(betreff);
		textViewEmailInhalt.setText(inhalt);
	}
	@Override
	public void onBackPressed(){
		Intent i = new Intent(this, KundenEmailsActivity.class);
		// finish before startActivity removes this screen from the stack.
		finish();
		startActivity(i);
	}
	
	/*ActionBarItem*/
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			Intent i = new Intent(this, KundenEmailsActivity.class);
			// CLEAR_TOP closes the activities above an existing KundenEmailsActivity, and NEW_TASK
			// starts it within its task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			break;
		}
		return true;
	}
}
