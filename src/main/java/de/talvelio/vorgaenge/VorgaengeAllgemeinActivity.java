/*
 * Shows the general data of one order from the local SQLite database. onCreate reads the order id
 * and address id stored under the Pref preferences. befuelleWerte then writes the company name and
 * the order row into the text views. Afterwards changeZahlart replaces three of those values, the
 * zahlungsart, bestellart and art ids, with their names from lookup tables. The two methods share
 * data only through the views, so changeZahlart must run after befuelleWerte.
 */
package de.talvelio.vorgaenge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import de.talvelio.afsadressapp.R;
import de.talvelio.sql.StorageDBOpenHelper;

public class VorgaengeAllgemeinActivity extends Activity {
	
	/**
	 * Which value each view shows is set in befuelleWerte, not by its name: Bestand holds the
	 * zahlungsart, Bestellt the bestellart, Mindes the lieferart, Art the datum and Art2 the art.
	 */
	private TextView textViewArtikelBezeichnung;
	private TextView textViewArtikelArt;
	private TextView textViewArtikelArt2;
	private TextView textViewArtikelEan;
	private TextView textViewArtikelBestand;
	private TextView textViewArtikelBestellt;
	private TextView textViewArtikelMindes;
	private TextView textViewArtikelBetrag;
	private TextView textViewArtikelOffen;
	private TextView textViewArtikelWaehrung;
	
	private SharedPreferences shared; //Shared Preferences
	private StorageDBOpenHelper dbhelper;
	/**
	 * Both ids default to an empty string when the key is not stored, and they are passed as they
	 * are as query parameters.
	 */
	private String auftrags_id;
	private String addrese_id;
	
	public final static String PREF = "Pref";
	private static final String KEY_AUFTRAGSID = "auftrags_id";
	private static final String KEY_ADRESSE_ID = "id";
	
	/**
	 * Inflates the layout, opens the database helper and reads
	 * the stored order and address ids
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vorgaenge_allgemein);
		
		//link to classes for Database and Shared Preferences
		dbhelper= new StorageDBOpenHelper(this);	
		
		shared =getSharedPreferences(PREF, Context.MODE_PRIVATE);
		auftrags_id = shared.getString(KEY_AUFTRAGSID, "");
		addrese_id=shared.getString(KEY_ADRESSE_ID, "");
		
		textViewArtikelBezeichnung = (TextView)findViewById(R.id.textViewArtikelBezeichnung);
		textViewArtikelArt= (TextView)findViewById(R.id.textViewArtikelArt);
		textViewArtikelArt2= (TextView)findViewById(R.id.textViewArtikelArt2);
		textViewArtikelEan= (TextView)findViewById(R.id.textViewArtikelEan);
		textViewArtikelBestand= (TextView)findViewById(R.id.textViewArtikelBestand);
		textViewArtikelBestellt= (TextView)findViewById(R.id.textViewArtikelBestellt);
		textViewArtikelMindes= (TextView)findViewById(R.id.textViewArtikelMindes);
		textViewArtikelBetrag= (TextView)findViewById(R.id.textViewArtikelBetrag);
		textViewArtikelOffen= (TextView)findViewById(R.id.textViewArtikelOffen);
		textViewArtikelWaehrung= (TextView)findViewById(R.id.textViewArtikelWaehrung);
		
		befuelleWerte();
		changeZahlart();
	}
	/**
	 * Replaces the ids of Zahlungsart, Bestellart and Art with their names from the database
	 */
	private void changeZahlart() {
		// The ids are taken from the view texts as befuelleWerte left them.
		String zahlungsart_id= textViewArtikelBestand.getText().toString();
		String bestellart_id=textViewArtikelBestellt.getText().toString();
		String art_id=textViewArtikelArt2.getText().toString();
		
		String result1="";
		String statement="SELECT art FROM zahlart WHERE zahlungsart = ?";
		
		try{
			SQLiteDatabase db= dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[]{zahlungsart_id});
		
		// If several rows match, the last one wins; if none match, result1 stays empty.
		while(cursor.moveToNext())
		{
			result1=cursor.getString(0);
	        
		}
		cursor.close();
		db.close();
		}catch(Exception e){
			Log.e("Error by Database", e.toString());
		}finally{
		// This block runs even after a failed query. With an empty result the view keeps the id,
		// e.g. a Bestand of 2 with no zahlart row for 2 stays 2.
		Log.i("TAG", "Inhalt: "+result1);
		
		if(!(result1.equals(""))){
			textViewArtikelBestand.setText(result1);
		}
	}
		// Reset so that a name found by the zahlungsart lookup cannot be written into the Bestellt
		// view when the bestellart lookup finds nothing.
		result1="";
		statement="SELECT art FROM bestellart WHERE bestellart = ?";
		try{
			SQLiteDatabase db= dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[]{bestellart_id});
		
		while(cursor.moveToNext())
		{
			result1=cursor.getString(0);
	        
		}
		cursor.close();
		db.close();
		}catch(Exception e){
			Log.e("Error by Database", e.toString());
		}finally{
		Log.i("TAG", "Inhalt: "+result1);
		
		if(!(result1.equals(""))){
			textViewArtikelBestellt.setText(result1);
		}
	}
		result1="";
		// Same pattern for Art2: the art id becomes its bezeichnung from auftrag_art.
		statement="SELECT bezeichnung FROM auftrag_art WHERE art = ?";
		try{
			// Each lookup gets the database anew, since the previous block closed it.
			SQLiteDatabase db= dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[]{art_id});
		
		while(cursor.moveToNext())
		{
			result1=cursor.getString(0);
	        
		}
		cursor.close();
		db.close();
		}catch(Exception e){
			Log.e("Error by Database", e.toString());
		}finally{
		Log.i("TAG", "Inhalt: "+result1);
		
		if(!(result1.equals(""))){
			textViewArtikelArt2.setText(result1);
		}
	}
		
	}
	/**
	 * Fills the textViews with data from the database.
	 */
	private void befuelleWerte() {
		// limit 1 means the loop below runs at most once.
		String statement="select FIRMA1 from adressen  where _ID=? limit 1";
		String result="";
		
		try{
			SQLiteDatabase db= dbhelper.getWritableDatabase();
			Cursor cursor = db.rawQuery(statement, new String[]{addrese_id});
		
		while(cursor.moveToNext())
		{
			result=cursor.getString(0);
		}
		cursor.close();
		
		}catch(Exception e){
			Log.e("Error by Database", e.toString());
		}finally{
			// Set in finally, so the view is cleared to an empty string when the query fails.
			textViewArtikelBezeichnung.setText(result);
		}

		// Cursor indexes follow this column list: 0 betrag, 1 offen, 2 datum, 3 vorgangsnummer, 5
		// bestellart, 6 zahlungsart, 7 lieferart, 8 art. Bestand gets the zahlungsart id and
		// Bestellt the bestellart id, as changeZahlart reads them.
		statement="select betrag, offen, datum, vorgangsnummer, waehrung, bestellart, zahlungsart, lieferart, art from auftrag  where auftrag=? limit 1";
		String result1="";
		String result2="";
		String result3="";
		String result4="";
		String result6="";
		String result7="";
		String result8="";
		String result9="";
		
		try{
			SQLiteDatabase db= dbhelper.getWritableDatabase();
			// auftrags_id selects the order. If no row matches, all results stay empty, and every
			// view except the currency is then set to empty text.
			Cursor cursor = db.rawQuery(statement, new String[]{auftrags_id});
		
		while(cursor.moveToNext())
		{
			result1=cursor.getString(0);
			result2=cursor.getString(1);
			result3=cursor.getString(2);
			result4=cursor.getString(3);
			result6=cursor.getString(5);
			result7=cursor.getString(6);
			result8=cursor.getString(7);
			result9=cursor.getString(8);
		}
		cursor.close();
		
		}catch(Exception e){
			Log.e("Error by Database", e.toString());
		}finally{
			textViewArtikelBetrag.setText(result1);
			textViewArtikelOffen.setText(result2);
			textViewArtikelArt.setText(result3);
			textViewArtikelArt2.setText(result9);
			textViewArtikelEan.setText(result4);
			// The currency view always shows the euro sign, whatever the order row holds.
			textViewArtikelWaehrung.setText("€");
			textViewArtikelBestand.setText(result7);
			textViewArtikelBestellt.setText(result6);
			textViewArtikelMindes.setText(result8);
		}
	}

}
