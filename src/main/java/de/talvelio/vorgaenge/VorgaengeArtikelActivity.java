package de.talvelio.vorgaenge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import de.talvelio.afsadressapp.R;
import de.talvelio.custom.MyCustomBaseAdapterListe;
import de.talvelio.custom.searchresults;
import de.talvelio.sql.StorageDBOpenHelper;

import java.util.ArrayList;

/**
 * Lists the positions of the order stored in preferences, sorted by pos.
 */
public class VorgaengeArtikelActivity extends Activity {

	private StorageDBOpenHelper dbhelper;
	private String auftrags_id;
	private SQLiteDatabase db;
	
	public final static String PREF = "Pref";
	private static final String KEY_AUFTRAGSID = "auftrags_id";
	
	/**
	 * Inflates the layout, opens the database and fills the list
	 * with the positions of the stored order
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vorgaenge_artikel);
	
		//link to classes for Database and Shared Preferences
		dbhelper= new StorageDBOpenHelper(this);
		// The database stays open for the activity and executeStatement uses it, so it must be
		// assigned before the list is built.
		db= dbhelper.getWritableDatabase();
		
		SharedPreferences shared=getSharedPreferences(PREF, Context.MODE_PRIVATE);
		auftrags_id = shared.getString(KEY_AUFTRAGSID, "");
		
		try{
        ArrayList<searchresults> searchResults = executeStatement();
		ListView lv= (ListView)findViewById(R.id.listViewVorgaengeArtikel);  	       			
        	
        lv.setAdapter(new MyCustomBaseAdapterListe(this, searchResults));
		}catch(Exception e){
			Log.e("TAG", "Error by Creating list: "+e.toString());
		}
	}
	/**
	 * Fills the results in a searchresults item that has been queried from database
	 */
	private ArrayList<searchresults> executeStatement(){

        ArrayList<searchresults> results = new ArrayList<searchresults>();
		String statement="select pbezeichnung, anzahl, preis, rabatt from position where auftrag=? ORDER BY pos";
		
		try{
			
			Cursor cursor = db.rawQuery(statement, new String[]{auftrags_id});
		
		while(cursor.moveToNext())
		{
			// A row that fails is logged and skipped, and the rest of the list is still built.
			try{
			String result1=cursor.getString(0);	
			String result2=cursor.getString(1);
			String result3=cursor.getString(2);
			String result4=cursor.getString(3);
		
			searchresults sr = new searchresults();
		
	        sr.setName(result1);
	        //Anzahl and Preis as text, the image marks a Rabatt
	        sr.setCityState("Anzahl: "+result2+"                    Preis: "+result3);
	        // A rabatt of "0", empty or NULL gives image code "20", and any other value gives "10".
	        if(result4 == null || result4.equals("0") || result4.equals("")){
	        	sr.setImage("20");
	        }else{
	        sr.setImage("10");
	        }
	        results.add(sr);
			}catch(Exception e){
				Log.e("Error in While: ", e.toString());
			}
	        
		}
		cursor.close();
		
		}catch(Exception e){
			Log.e("Error by Database", e.toString());
		}
		
		// Never null. After a query failure it holds whatever rows were collected, possibly none.
		return results;
	}
}
