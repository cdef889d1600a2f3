/*
 * Adds a new row to the adressen table from ten text fields and a spinner. onItemSelected keeps
 * the spinner position in art_id. The save button leads to speicherAenderung, which inserts the
 * trimmed values together with that art and then opens AdressenListeActivity. Unlike the edit
 * screen, it loads nothing first and reads no preference.
 */
package de.talvelio.aenderungen;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import de.talvelio.afsadressapp.AdressenListeActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.sql.StorageDBOpenHelper;

public class NewCustomerActivity extends Activity implements OnClickListener, OnItemSelectedListener{
	
	private EditText editTextEditAnrede, editTextEditName, editTextEditVorname,
	editTextEditFirma, editTextEditOrt, editTextEditPLZ, editTextEditStrasse,
	editTextEditTelefon, editTextEditHandy, editTextEditEmail;
	private Button buttonEditSpeichern;
	private Spinner spinnerNewCostumer;
	private String sql;
	/**
	 * Spinner position stored in the art column; it is 0, the first entry, until the spinner
	 * reports a selection.
	 */
	private int art_id = 0;
	private StorageDBOpenHelper dbhelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_customer);
		
		dbhelper = new StorageDBOpenHelper(this);
		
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
		
		spinnerNewCostumer = (Spinner) findViewById(R.id.spinnerNewCostumer);
		spinnerNewCostumer.setOnItemSelectedListener(NewCustomerActivity.this);
		
		buttonEditSpeichern = (Button) findViewById(R.id.buttonEditSpeichern);
		buttonEditSpeichern.setOnClickListener(NewCustomerActivity.this);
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
	 * Values are trimmed but not checked, so an all-blank form still inserts a row of empty
	 * strings.
	 */
	private void speicherAenderung() {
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
		
		// The statement names twelve columns but has eleven placeholders, because aenderung takes
		// the literal '2' used for new rows. That literal sits between telefon2 and EMail, which
		// is why the argument array below lists email last, after handy.
		sql = "insert into adressen (art, firma1, anrede, name, vorname, strasse, plz," +
				" ort, telefon1, telefon2, aenderung, EMail)" +
				"values(?, ?, ?, ?, ?," +
						" ?, ?, ?, ?, ?, '2'," +
								" ?)";
		// art is passed as text built from the spinner index, so the third entry gives "2".
		db.execSQL(sql, new Object[]{String.valueOf(art_id), firma, anrede, name, vorname,
				strasse, plz, ort, telefon, handy, email});
		
		// No toast is shown; the list opens right after the insert.
		Intent intent = new Intent(NewCustomerActivity.this, AdressenListeActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// finish() first, so this form leaves the back stack before the list opens.
		Intent intent = new Intent(NewCustomerActivity.this, AdressenListeActivity.class);
		finish();
		startActivity(intent);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	    // pos is the zero-based index of the chosen spinner entry, stored unchanged.
	    art_id = pos;
	}
	
	public void onNothingSelected(AdapterView<?> arg0) {}

}
