/*
 * Lets the user edit one contact person row in the ansprechpartner table, picked by the Zaehler
 * value kept in the shared preferences file PREF. onCreate binds six text fields and calls
 * fillHintText, which loads the row's current values into them. The save button leads through
 * onClick to saveAenderung, which writes back every non-blank field and then opens
 * AnsprechDetailsActivity. Both methods read the key again into zaehler, and each opens and closes
 * its own database handle from dbhelper.
 */
package de.talvelio.aenderungen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.talvelio.afsadressapp.R;
import de.talvelio.details.AnsprechDetailsActivity;
import de.talvelio.sql.StorageDBOpenHelper;

public class AnsprechAendernActivity extends Activity implements OnClickListener {
	
	/**
	 * Preference key holding the selected row's Zaehler; fillHintText and saveAenderung both read
	 * it.
	 */
	private static final String KEY_ANSPRECH_ZAEHLER = "ansprech_zaehler";
	private String zaehler;
	private EditText editTextAnsprechName, editTextAnsprechAnrede, editTextAnsprechVorname, editTextAnsprechTelefon, editTextAnsprechHandy, editTextAnsprechEmail;
	private Button buttonAenderungspeichern;
	private String sql;
	private String statement; 
	private StorageDBOpenHelper dbhelper;
	public static final String PREF = "Pref";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ansprech_aendern);
		
		dbhelper = new StorageDBOpenHelper(this);
		
		buttonAenderungspeichern = (Button) findViewById(R.id.buttonAenderungspeichern);
		editTextAnsprechAnrede = (EditText) findViewById(R.id.editTextAnsprechAnrede);
		editTextAnsprechName = (EditText) findViewById(R.id.editTextAnsprechName);
		editTextAnsprechVorname = (EditText) findViewById(R.id.editTextAnsprechVorname);
		editTextAnsprechTelefon = (EditText) findViewById(R.id.editTextAnsprechTelefon);
		editTextAnsprechHandy = (EditText) findViewById(R.id.editTextAnsprechHandy);
		editTextAnsprechEmail = (EditText) findViewById(R.id.editTextAnsprechEmail);
		
		buttonAenderungspeichern.setOnClickListener(AnsprechAendernActivity.this);
		// Must run after all findViewById calls, because fillHintText writes into these fields.
		fillHintText();
	}
	
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.buttonAenderungspeichern:
				saveAenderung();
				break;
		}
		
	}
	
	private void saveAenderung(){
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		SharedPreferences pref1 = getSharedPreferences(PREF, MODE_PRIVATE);
		// Read again at save time instead of reusing the value fillHintText left, so the update
		// goes to the row stored under the key at that moment.
		zaehler = pref1.getString(KEY_ANSPRECH_ZAEHLER, "");
		
		String anrede = editTextAnsprechAnrede.getText().toString();
		String name = editTextAnsprechName.getText().toString();
		String vorname = editTextAnsprechVorname.getText().toString();
		String telefon = editTextAnsprechTelefon.getText().toString();
		String handy = editTextAnsprechHandy.getText().toString();
		String email = editTextAnsprechEmail.getText().toString();
		boolean status = false;
		
		anrede = anrede.trim();
		name = name.trim();
		vorname = vorname.trim();
		telefon = telefon.trim();
		handy = handy.trim();
		email = email.trim();
		
		// Each field gets its own UPDATE only when it is non-blank after trimming, so a cleared
		// field keeps its stored value; entering only a new phone number runs just the telefon1
		// update and the aenderung update.
		if (!anrede.equals("")) {
			sql = "update ansprechpartner set anrede=? WHERE Zaehler=?"; 
			db.execSQL(sql, new Object[]{anrede, zaehler});
			status = true;
		}
		if (!name.equals("")) {
			sql = "update ansprechpartner set name=? WHERE Zaehler=?"; 
			db.execSQL(sql, new Object[]{name, zaehler});
			status = true;
		}
		if(!vorname.equals("")){
			sql = "update ansprechpartner set vorname=? WHERE Zaehler=?"; 
			db.execSQL(sql, new Object[]{vorname, zaehler});
			status = true;
		}
		
		if (!telefon.equals("")) {
			sql = "update ansprechpartner set telefon1=? WHERE Zaehler=?"; 
			db.execSQL(sql, new Object[]{telefon, zaehler});
			status = true;
		}
		if (!handy.equals("")) {
			sql = "update ansprechpartner set telefon2=? WHERE Zaehler=?"; 
			db.execSQL(sql, new Object[]{handy, zaehler});
			status = true;
		}
		
		if (!email.equals("")){
			sql = "update ansprechpartner set EMail=? WHERE Zaehler=?"; 
			db.execSQL(sql, new Object[]{email, zaehler});
			status = true;
		}
		// status turns true once any column was written; only then is aenderung set to '1' to mark
		// the row as edited. With every field blank nothing is written and the failure toast
		// shows.
		if (status) {
			sql = "update ansprechpartner set aenderung='1' WHERE Zaehler=?"; 
			db.execSQL(sql, new Object[]{zaehler});
			Toast.makeText(getApplicationContext(), "Erolgreich gespeichert", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getApplicationContext(), "Misserfolg beim speichern", Toast.LENGTH_LONG).show();
		}
		
		db.close();
		
		// The details screen opens whether or not anything was saved.
		Intent intent = new Intent(AnsprechAendernActivity.this, AnsprechDetailsActivity.class);
		startActivity(intent);
	}
	
	private void fillHintText(){
		SharedPreferences pref1 = getSharedPreferences(PREF, MODE_PRIVATE); 
		zaehler = pref1.getString(KEY_ANSPRECH_ZAEHLER, "");
		String result1 = "";
		String result2 = "";
		String result3 = "";
		String result4 = "";
		String result5 = "";
		String result6 = "";
	    
	    // The cursor indexes below follow this column order: 1 anrede, 2 vorname, 3 name, 4
	    // telefon1, 5 telefon2, 6 EMail, with Zaehler at 0.
	    statement = "select Zaehler, anrede, vorname, name, telefon1, telefon2, EMail from ansprechpartner where Zaehler=?";
	    try{
	    	SQLiteDatabase db = dbhelper.getWritableDatabase();
	    	Cursor cursor = db.rawQuery(statement, new String[] {zaehler});
	    	// If several rows match, the last row's values remain; with no match every field gets
	    	// an empty string.
	    	while(cursor.moveToNext()){
	    		result1 = cursor.getString(1);
	    		result2 = cursor.getString(2);
	    		result3 = cursor.getString(3);
	    		result4 = cursor.getString(4);
	    		result5 = cursor.getString(5);
	    		result6 = cursor.getString(6);
	    	}
	    	cursor.close();
	    	db.close();
	    }catch(Exception e){
	    	 // A database error is only logged, and the form is then filled with empty strings.
	    	 Log.e("Error by Database fillHintText", e.toString());
	    }
	    
	    // getString returns null for SQL NULL, so each value is mapped to "" before trim and
	    // setText.
	    result1 = result1 == null ? "" : result1.trim();
	    result2 = result2 == null ? "" : result2.trim();
	    result3 = result3 == null ? "" : result3.trim();
	    result4 = result4 == null ? "" : result4.trim();
	    result5 = result5 == null ? "" : result5.trim();
	    result6 = result6 == null ? "" : result6.trim();
	    
	    editTextAnsprechAnrede.setText(result1);
	    // vorname sits before name in the select, so result3 goes to the name field and result2 to
	    // the first-name field.
	    editTextAnsprechName.setText(result3);
	    editTextAnsprechVorname.setText(result2);
	    editTextAnsprechTelefon.setText(result4);
	    editTextAnsprechHandy.setText(result5);
	    editTextAnsprechEmail.setText(result6);
	      
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(AnsprechAendernActivity.this, AnsprechDetailsActivity.class);
		// finish() removes this screen, so pressing back on the details screen does not return
		// here.
		finish();
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ansprech_aendern, menu);
		return true;
	}

}
