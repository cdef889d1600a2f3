/*
 * Adds a new contact person row to ansprechpartner and links it to the address whose _ID is stored
 * under "id" in preferences PREF. onCreate binds six text fields and the save button. onClick
 * calls saveNewAnsprech, which inserts the trimmed values and, on success, opens
 * TabDetailsActivity.
 */
package de.talvelio.aenderungen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.talvelio.afsadressapp.AdressenListeActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.sql.StorageDBOpenHelper;
import de.talvelio.tab.TabDetailsActivity;

public class NewAnsprechActivity extends Activity implements OnClickListener {
	
	/**
	 * The same key the address edit screen reads; its value becomes the Adresse column of the new
	 * row, which links the contact to that address.
	 */
	private static final String KEY_ADRESSE_ID = "id";
	private EditText editTextNewAnsprechAnrede, editTextNewAnsprechName, editTextNewAnsprechVorname, editTextNewAnsprechTelefon, editTextNewAnsprechHandy, editTextNewAnsprechEmail;
	private Button buttonNewAnsprechspeichern;
	private StorageDBOpenHelper dbhelper;
	public static final String PREF = "Pref";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_ansprech);
		
		dbhelper = new StorageDBOpenHelper(this);
		
		buttonNewAnsprechspeichern = (Button) findViewById(R.id.buttonNewAnsprechspeichern);
		editTextNewAnsprechAnrede = (EditText) findViewById(R.id.editTextNewAnsprechAnrede);
		editTextNewAnsprechName = (EditText) findViewById(R.id.editTextNewAnsprechName);
		editTextNewAnsprechVorname = (EditText) findViewById(R.id.editTextNewAnsprechVorname);
		editTextNewAnsprechTelefon = (EditText) findViewById(R.id.editTextNewAnsprechTelefon);
		editTextNewAnsprechHandy = (EditText) findViewById(R.id.editTextNewAnsprechHandy);
		editTextNewAnsprechEmail = (EditText) findViewById(R.id.editTextNewAnsprechEmail);
		
		buttonNewAnsprechspeichern.setOnClickListener(NewAnsprechActivity.this);
	}
	
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.buttonNewAnsprechspeichern:
				saveNewAnsprech();
				break;
		}
		
	}
	
	private void saveNewAnsprech(){
		SharedPreferences pref1 = getSharedPreferences(PREF, MODE_PRIVATE); 
		String id = pref1.getString(KEY_ADRESSE_ID, "");
		
		String anrede = editTextNewAnsprechAnrede.getText().toString();
		String vorname = editTextNewAnsprechVorname.getText().toString();
		String name = editTextNewAnsprechName.getText().toString();
		String telefon = editTextNewAnsprechTelefon.getText().toString();
		String handy = editTextNewAnsprechHandy.getText().toString();
		String mail = editTextNewAnsprechEmail.getText().toString();
		
		anrede = anrede.trim();
		vorname = vorname.trim();
		name = name.trim();
		telefon = telefon.trim();
		handy = handy.trim();
		mail = mail.trim();
		
		// Eight columns and eight placeholders, with arguments in the same order. Blank fields are
		// stored as empty strings rather than NULL. aenderung gets "2" here, while the edit
		// screens set '1' on changed rows, so new and edited rows can be told apart.
		String sql = "insert into ansprechpartner (Adresse, anrede, name, vorname, telefon1, telefon2, EMail, aenderung) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		
		try{
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			db.execSQL(sql , new String[]{id, anrede, name, vorname, telefon, handy, mail, "2"});
		}catch (Exception e){
			// On failure the error is logged, a toast shows, and the return keeps the user on this
			// form with the input kept.
			Log.e("log_tag", "Error " +e); 
			Toast.makeText(getApplicationContext(), "Fehler!", Toast.LENGTH_LONG).show();
			return;
		}
		// Reached only when execSQL did not throw.
		Toast.makeText(getApplicationContext(), "Erfolgreich!", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(NewAnsprechActivity.this, TabDetailsActivity.class);
		startActivity(intent);
		
	}
	
	@Override
	public void onBackPressed() {
		// Back leads to the address list rather than to the details screen a save opens; finish()
		// takes this form off the back stack first.
		Intent intent = new Intent(NewAnsprechActivity.this, AdressenListeActivity.class);
		finish();
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.new_ansprech, menu);
		return true;
	}

}
