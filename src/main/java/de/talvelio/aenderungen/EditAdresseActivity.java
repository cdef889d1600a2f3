/*
 * Edits one row of the adressen table, picked by the _ID stored under key "id" in preferences PREF
 * and read once in onCreate into id. fillHint loads the row into ten text fields and moves the
 * spinner to the stored art. onItemSelected keeps the spinner position in art_id. The save button
 * leads to speicherAenderung, which writes the non-blank fields and art, then opens
 * TabDetailsActivity. id and art_id are the state these callbacks share.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import de.talvelio.afsadressapp.R;
import de.talvelio.sql.StorageDBOpenHelper;
import de.talvelio.tab.TabDetailsActivity;

public class EditAdresseActivity extends Activity implements OnClickListener, OnItemSelectedListener{
	
	/**
	 * Preference key holding the selected address _ID.
	 */
	private static final String KEY_ADRESSE_ID = "id";
	private String id;
	private EditText editTextEditAnrede, editTextEditName, editTextEditVorname,
	editTextEditFirma, editTextEditOrt, editTextEditPLZ, editTextEditStrasse,
	editTextEditTelefon, editTextEditHandy, editTextEditEmail;
	private Button buttonEditSpeichern;
	private Spinner spinnerEditCostumer;
	private String sql;
	private String statement;
	/**
	 * Spinner position last reported by onItemSelected, written to the art column on save; it
	 * stays 0 until the spinner reports a selection.
	 */
	private int art_id = 0;
	private StorageDBOpenHelper dbhelper;
	public static final String PREF = "Pref";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_adresse);
		
		dbhelper = new StorageDBOpenHelper(this);
		SharedPreferences pref1 = getSharedPreferences(PREF, MODE_PRIVATE); 
		// Read only once here, and both fillHint and speicherAenderung use this cached value.
		id = pref1.getString(KEY_ADRESSE_ID, "");
		
		editTextEditFirma = (EditText) findViewById(R.id.editTextEditFirma);
		editTextEditAnrede = (EditText) findViewById(R.id.editTextEditAnrede);
		editTextEditName = (EditText) findViewById(R.id.editTextEditName);
		editTextEditVorname = (EditText) findViewById(R.id.editTextEditVorname);
		editTextEditOrt = (EditText) findViewById(R.id.editTextEditOrt);
		editTextEditPLZ = (EditText) findViewById(R.id.editTextEditPLZ);
		editTextEditStrasse = (EditText) findViewById(R.id.editTextEditStrasse);
		editTextEditTelefon = (EditText) findViewById(R.id.editTextEditTelefon);
		editTextEditHandy = (EditText) findViewById(R.id.editTextEditHandy);
		editTextEditEmail = (EditText) findViewById(R.id.editTextEditEmail);
		
		spinnerEditCostumer = (Spinner) findViewById(R.id.spinnerEditCostumer);
		spinnerEditCostumer.setOnItemSelectedListener(EditAdresseActivity.this);
		
		buttonEditSpeichern = (Button) findViewById(R.id.buttonEditSpeichern);
		buttonEditSpeichern.setOnClickListener(EditAdresseActivity.this);
		
		// Runs after the views and the spinner listener are bound, since it writes into them.
		fillHint();
	}
	
	/**
	 * The outer try covers the whole method, so any exception ends it silently and keeps whatever
	 * fields were already set.
	 */
	private void fillHint() {
		try{
			// The cursor indexes below follow this column order: 0 firma1, 1 anrede, 2 name, 3
			// vorname, 4 strasse, 5 plz, 6 ort, 8 telefon1, 9 telefon2, 10 EMail, 12 art.
			statement = "select firma1, anrede, name, vorname, strasse, plz, ort, land, telefon1, "
					+ "telefon2, EMail, _ID, art from adressen where _ID=?";
			String result1 = "";
			String result2 = "";
			String result3 = "";
			String result4 = "";
			String result5 = "";
			String result6 = "";
			String result7 = "";
			String result9 = "";
			String result10 = "";
			String result11 = "";
			String result12 = "";
			
			try{
		    	SQLiteDatabase db = dbhelper.getWritableDatabase();
		    	Cursor cursor = db.rawQuery(statement, new String[] {id});
		    	// With several matching rows the last row's values remain; with none, every result
		    	// stays "".
		    	while(cursor.moveToNext()){
		    		result1 = cursor.getString(0);
		    		result2 = cursor.getString(1);
		    		result3 = cursor.getString(2);
					result4 = cursor.getString(3);
					result5 = cursor.getString(4);
					result6 = cursor.getString(5);
					result7 = cursor.getString(6); 
					result9 = cursor.getString(8);
					result10 = cursor.getString(9);
					result11 = cursor.getString(10);
					result12 = cursor.getString(12);
		    	} 
		    	cursor.close();
		    	db.close();
		    }catch(Exception e){
		    	 // A query failure is only logged, and the method goes on with empty strings so
		    	 // the form still gets filled. parseInt("") then throws into the outer catch and
		    	 // leaves the spinner where it was.
		    	 Log.e("Error by Database", e.toString());
		    }
			
			// getString returns null for SQL NULL, so each value becomes "" before trim and
			// setText.
			result1 = result1 == null ? "" : result1.trim();
			result2 = result2 == null ? "" : result2.trim();
			result3 = result3 == null ? "" : result3.trim();
			result4 = result4 == null ? "" : result4.trim();
			result5 = result5 == null ? "" : result5.trim();
			result6 = result6 == null ? "" : result6.trim();
			result7 = result7 == null ? "" : result7.trim();
			result10 = result10 == null ? "" : result10.trim();
			result9 = result9 == null ? "" : result9.trim();
			result11 = result11 == null ? "" : result11.trim();
			result12 = result12 == null ? "" : result12.trim();
			
			editTextEditFirma.setText(result1);
			editTextEditAnrede.setText(result2);
			editTextEditName.setText(result3);
			editTextEditVorname.setText(result4);
			// Fields are filled by result number, not in screen order: result7 is ort, result6 is
			// plz and result5 is strasse.
			editTextEditOrt.setText(result7);
			editTextEditPLZ.setText(result6);
			editTextEditStrasse.setText(result5);
			editTextEditTelefon.setText(result9);
			editTextEditHandy.setText(result10);
			editTextEditEmail.setText(result11);
			// art is used directly as the spinner position, the same zero-based index
			// onItemSelected stores. The spinner entries and the stored values must keep the same
			// order. art arrives as text: if it is no number, parseInt throws after the form is filled
			// and the spinner stays at its first entry.
			int art_i = Integer.parseInt(result12);
			spinnerEditCostumer.setSelection(art_i);
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.buttonEditSpeichern:
				speicherAenderung();
				break;
		}
	}
	
	/**
	 * Each non-blank trimmed field gets its own UPDATE keyed by id, and blank fields keep their
	 * stored value. Any exception skips the rest, including the toast and the navigation, and is
	 * swallowed by the empty catch.
	 */
	private void speicherAenderung() {
		try{
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			
		    String firma = editTextEditFirma.getText().toString();
		    String anrede = editTextEditAnrede.getText().toString();
			String name = editTextEditName.getText().toString();
			String vorname = editTextEditVorname.getText().toString();
			String ort = editTextEditOrt.getText().toString();
			String plz = editTextEditPLZ.getText().toString();
			String strasse = editTextEditStrasse.getText().toString();
			String telefon = editTextEditTelefon.getText().toString();
			String handy = editTextEditHandy.getText().toString();
			String email = editTextEditEmail.getText().toString();
			boolean status = false;
			
			
			firma = firma.trim();
			anrede = anrede.trim();
			name = name.trim();
			vorname = vorname.trim();
			ort = ort.trim();
			plz = plz.trim();			
			strasse = strasse.trim();
			telefon = telefon.trim();
			handy = handy.trim();
			email = email.trim();
			
			// Changing only the postcode, for example, runs the plz update, the art update and the
			// aenderung update.
			if (!firma.equals("")) {
				sql = "update adressen set firma1=? WHERE _ID=?"; 
				db.execSQL(sql, new Object[]{firma, id});
				status = true;
			}
			if (!anrede.equals("")) {
				sql = "update adressen set anrede=? WHERE _ID=?";
				db.execSQL(sql, new Object[]{anrede, id});
				status = true;
			}
			if(!name.equals("")){
				sql = "update adressen set name=? WHERE _ID=?";
				db.execSQL(sql, new Object[]{name, id});
				status = true;
			}
			if(!vorname.equals("")){
				sql = "update adressen set vorname=? WHERE _ID=?";
				db.execSQL(sql, new Object[]{vorname, id});
				status = true;
			}
			if(!ort.equals("")){
				sql = "update adressen set ort=? WHERE _ID=?";
				db.execSQL(sql, new Object[]{ort, id});
				status = true;
			}
			if (!plz.equals("")) {
				sql = "update adressen set plz=? WHERE _ID=?";
				db.execSQL(sql, new Object[]{plz, id});
				status = true;
			}
			if (!strasse.equals("")) {
				sql = "update adressen set strasse=? WHERE _ID=?";
				db.execSQL(sql, new Object[]{strasse, id});
				status = true;
			}
			if (!telefon.equals("")){
				sql = "update adressen set telefon1=? WHERE _ID=?";
				db.execSQL(sql, new Object[]{telefon, id});
				status = true;
			}
			if (!handy.equals("")) {
				sql = "update adressen set telefon2=? WHERE _ID=?";
				db.execSQL(sql, new Object[]{handy, id});
				status = true;
			}
			if (!email.equals("")) {
				sql = "update adressen set EMail=? WHERE _ID=?";
				db.execSQL(sql, new Object[]{email, id});
				status = true;
			}
			// art is written on every save outside the status check. A changed spinner with all
			// text fields blank therefore still stores art, but aenderung is not set and the
			// failure toast shows.
			sql = "update adressen set art=? WHERE _ID=?";
			db.execSQL(sql, new Object[]{String.valueOf(art_id), id});
			// aenderung '1' marks the row as edited and is set only when at least one text field
			// was written.
			if(status){
				sql = "update adressen set aenderung='1' WHERE _ID=?";
				db.execSQL(sql, new Object[]{id});
				Toast.makeText(getApplicationContext(), "Erolgreich gespeichert", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), "Misserfolg beim speichern", Toast.LENGTH_LONG).show();
			}
			db.close();
			
			// The details screen opens after every save that gets this far, successful or not.
			Intent intent = new Intent(EditAdresseActivity.this, TabDetailsActivity.class);
			startActivity(intent);
		} catch (Exception e){
			
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(EditAdresseActivity.this, TabDetailsActivity.class);
		finish();
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_adresse, menu);
		return true;
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    // pos is the zero-based spinner index stored as-is, the same numbering fillHint passes to
	    // setSelection. Inside this method the long parameter id shadows the id field.
	    art_id = pos;
	}
	
	public void onNothingSelected(AdapterView<?> arg0) {}

}
