/*
 * Keeps a local SQLite copy of address, contact, order and lookup tables in step with a DataSnap
 * server, and pushes locally edited addresses and contacts back to it. Menu items start one of
 * three background jobs: a full download that empties and refills each selected table, a delta
 * download that replaces only rows whose server `Update` stamp is newer than the last full
 * download, and an upload of rows marked in the local `aenderung` column. Every server job must
 * call connecDatasnap before any query, because it builds the proxy that all queries use. The
 * connection objects, the current reader, the SQL scratch strings and the settings read in
 * onCreate are fields shared by all these methods.
 */
package de.talvelio.settings;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.embarcadero.javaandroid.DSCallbackChannelManager;
import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.embarcadero.javaandroid.TDBXReader;

import de.talvelio.afsadressapp.AdressenListeActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.splash.AboutActivity;
import de.talvelio.sql.StorageDBOpenHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Settings come from two stores: the default shared preferences (server, port, client number,
 * table switches, SQL dialect) and the private file named by PREF (last full download time, device
 * id).
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * Key in the PREF file under which noticeDate stores the time of the last full download.
     */
    private static final String KEY_DOWNLOAD_DATE = "download_date";
    /**
     * Key in the PREF file for the device id that is passed as the first argument of every
     * download query.
     */
    private static final String KEY_GERAET_ID = "geraet_id";
	/**
	 * Name of the private preferences file that holds the download time and the device id,
	 * separate from the default preferences that back the settings screen.
	 */
	public static final String PREF="Pref";
	/**
	 * Replaced by every connecDatasnap call; all download and upload queries go through whichever
	 * proxy was built last.
	 */
	private DSProxy.TServerMethods1 proxy;
	private DSRESTConnection conn;
	/**
	 * Created by openChannel and used only by disconnecDatasnap; it stays null until the first
	 * openChannel call.
	 */
	private DSCallbackChannelManager manager;
	private SharedPreferences preferences;
	/**
	 * Scratch SQL strings that many methods overwrite; since jobs run on worker threads, a value
	 * is only meaningful right after it is assigned.
	 */
	private String ssql, ssql2, statement;
	private StorageDBOpenHelper dbhelper;
	/**
	 * Read once in onCreate; "z" means no full download has been recorded yet. noticeDate writes
	 * the PREF file but not this field, so delta queries keep the cutoff that was read when the
	 * activity was created.
	 */
	private String download_date;
	/**
	 * Device id from the PREF file, "0" when none is stored; passed to GetSQLDataSet by every
	 * download query.
	 */
	private String geraet_id;
	/**
	 * Chooses the server SQL dialect: true selects the backtick, IFNULL and LIMIT forms and makes
	 * escapeSql double backslashes; false selects the bracket and TOP forms.
	 */
	private boolean mysql;
	/**
	 * Result set of the most recent server query, shared by all download methods and overwritten
	 * by each one in turn.
	 */
	private TDBXReader reader;
	
	/**
	 * Loads the preference screen, opens the local database helper and reads every setting the
	 * sync jobs need, so changes made later on this screen to the mysql switch only take effect
	 * once the activity is created again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.xml.preferences);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		dbhelper = new StorageDBOpenHelper(this);
		
		SharedPreferences shared= getSharedPreferences(PREF, MODE_PRIVATE);
		// "z" is the sentinel that downloadAenderung checks to refuse a delta sync before any full
		// download.
		download_date = (shared.getString(KEY_DOWNLOAD_DATE, "z"));
		geraet_id = (shared.getString(KEY_GERAET_ID, "0"));
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		
		// Read only here, so queries and escaping use the dialect that was set when the screen
		// opened.
		mysql = preferences.getBoolean("mysql", false);

    	ActionBar actionBar = getActionBar();
    	actionBar.setHomeButtonEnabled(true);
    	actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	
    /**
     * Maps each menu entry to its job; the three sync jobs return at once because their work runs
     * on a new thread.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       		
       	switch (item.getItemId()) {    		
    		case android.R.id.home:
    			Intent intent = new Intent(this, AdressenListeActivity.class);
    			// CLEAR_TOP removes any activities above an existing list screen, so Up returns to
    			// it instead of stacking a new copy.
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
		    break;
       	
    		case R.id.action_abgleich_download:
    			downloadAll();
    		break;

    		case R.id.action_abgleich_aenderung:
    			downloadAenderung();
    		break;

    		case R.id.action_abgleich_upload:
    			uploadAll();
    		break;
    		case R.id.action_about:
    			showAbout();
    			break;
    	}
        // Returns true for every item, including ones no case handles, so no item is passed on to
        // the superclass.
        return true;
    }
    
	/**
	 * Shows an indeterminate progress dialog, then runs the full download on a new thread, which
	 * dismisses the dialog when executeStatement returns.
	 */
	private void downloadAll() {
	   			ProgressDialog dialog = ProgressDialog.show(SettingsActivity.this, "Bitte warten Sie ...",
	   					"Lade Inhalte runter ...", true);

	   			// This catch only covers creating and starting the thread; anything thrown inside
	   			// run is not caught here, and dialog.dismiss is then not reached.
	   			try {
	   				// Ab dieser Stelle wird die Verbindung zum Server aufgebaut und der gesamte
	   				// Inhalt in die Tabellen der Adressen.db gefuellt
	   				new Thread() {
	   					public void run() {
	   						executeStatement();
	   						dialog.dismiss();
	   					}

	   				}.start();

	   			} catch (Exception e) {
	   				Log.e("log_tag", "Error Thread: " + e.toString());
	   			}

	   		}
	
	/**
	 * A delta sync needs the cutoff time of a previous full download; while download_date still
	 * holds the "z" sentinel, only a toast is shown and no thread is started.
	 */
	private void downloadAenderung() {
			// Lädt nur die Änderungen seit dem letzten kompletten Abgleich herunter
			if (!download_date.equals("z")) {

				ProgressDialog dialog = ProgressDialog.show(SettingsActivity.this, "Bitte warten Sie ...",
						"Lade Inhalte runter ...", true);

				try {
					// Ab dieser Stelle wird die Verbindung zum Server aufgebaut und die
					// Änderungen in die Tabellen der Adressen.db gefuellt
					new Thread() {
						public void run() {

							executeStatementAenderung();
							dialog.dismiss();
						}

					}.start();

				} catch (Exception e) {
					Log.e("log_tag", "Error Thread: " + e.toString());
				}

			} else {
				Toast.makeText(getApplicationContext(), "Es wurde noch kein komplett Abgleich durchgeführt!",
						Toast.LENGTH_SHORT).show();
			}

		}

		/**
		 * Shows the progress dialog and runs startUpload on a new thread, which dismisses the
		 * dialog once all four upload passes have finished.
		 */
		private void uploadAll() {
			ProgressDialog dialog = ProgressDialog.show(SettingsActivity.this, "Bitte warten Sie ...",
					"Lade Inhalte hoch ...", true);

			try {
				// Ab dieser Stelle werden die lokal geänderten Daten zum Server hochgeladen
				new Thread() {
					public void run() {
						startUpload();
						dialog.dismiss();
					}

				}.start();

			} catch (Exception e) {
				Log.e("log_tag", "Error Thread: " + e.toString());
			}

		}

		private void showAbout() {

			Intent i = new Intent(SettingsActivity.this, AboutActivity.class);
			startActivity(i);
		}

	// Diese Methode führt den kompletten Download aller ausgewählten Tabellen durch
	private void executeStatement() {

		// Wakelock während des Abgleichs

		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock keeps the screen dimly on and the CPU running while the sync runs; it is
		// acquired without a timeout and released only when the method reaches its end.
		final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My wakelook");

		try {
			wl.acquire();
		} catch (Exception e) {
			Log.e("log_tag", "Wake Lock: " + e.toString());
		}

		// connecDatasnap must come before openChannel, because the channel manager is built from
		// the conn that connecDatasnap creates.
		connecDatasnap();
		openChannel();
		
		// Each download method checks its own preference switch and catches its own errors, so a
		// failed table is logged and the next one still runs.
		downloadAnrede();
		downloadAdressen();
		downloadAnsprechpartner();
		downloadAuftrag();
		downloadArt();
		downloadPosition();
		downloadDokument();
		downloadMitarbeiter();
		downloadZahlart();
		downloadBestellart();

		// Closes only the callback channel; proxy and conn stay in their fields until the next
		// connecDatasnap replaces them.
		disconnecDatasnap();

		// Only a full download records a new cutoff time; executeStatementAenderung never calls
		// this, so repeated delta syncs all compare against the time of the last full download.
		noticeDate();
		try {
			// Released after noticeDate, so the lock covers the whole run including writing the
			// timestamp.
			wl.release();
		} catch (Exception e) {
			Log.e("log_tag", "Wake Lock: " + e.toString());
		}
	}
	
	/**
	 * Full refresh of the order-type lookup table: runs when "komplett" or "abgleich_bestellart"
	 * is set, since the condition reduces to komplett || bestelllart_boolean.
	 */
	private void downloadBestellart() {		
		try {
			// Einstellungen für den Abgleich werden gelesen

			boolean komplett = preferences.getBoolean("komplett", false );
			boolean bestelllart_boolean = preferences.getBoolean("abgleich_bestellart", false);

		    //wird geprüft, ob komplett abgeglichen werden soll
			//oder ob der Benutzer die Bestellarten ausgewählt hat
		    
			if(komplett ||
				(!komplett &&
						(bestelllart_boolean))){
	
			 // Datenbank, in die die Bestellarten geschrieben werden sollen
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			
			// Any failure of the query, the delete or the reader loop lands in the catch below,
			// and the finally closes the database either way.
			try {
				// Both dialect branches send the same statement because it uses no
				// dialect-specific syntax.
				if(mysql){
					// TDBX Reader für MySQL
				reader = proxy.GetSQLDataSet(geraet_id,"SELECT Bestellart, Art FROM bestellart");
				}else{
					reader =proxy.GetSQLDataSet(geraet_id,"SELECT Bestellart, Art FROM bestellart");						
				};

				// The delete runs after the server has answered, so a failed query leaves the
				// existing local rows untouched.
				ssql2 = "delete from bestellart";
				db.execSQL(ssql2, new String[]{});
				// An exception for one row is logged and that row is skipped; the loop continues
				// with the next row.
				while (reader.next()) {
					try {
										
						// Art is stored as the local art column and Bestellart as bestellart; the
						// insert below takes the name first, so the argument order is bezeichnung
						// then id.
						String id = reader.getValue("Art").toString();
						String bezeichnung = reader.getValue("Bestellart").toString();
						
						ssql = "insert into bestellart (bestellart, art) values (?, ?)";
						db.execSQL(
								ssql,
								new String[] { bezeichnung, id });
							
					} catch (Exception e) {
						Log.e("log_tag", "Error by Row: " + e.toString());
					}
				}
			} catch (Exception e) {

				Log.e("log_tag", "Error: " + e.toString());
			} finally {
				
				// Every download method closes its own database handle; the next method opens a
				// new one through dbhelper.
				db.close();
			}
			}
		} catch (Exception e) {
			Log.e("TAG", "Error by Download Bestellart: " + e.toString());
		}

	}
	
	/**
	 * Same refresh pattern as downloadBestellart, for payment types, switched by "komplett" or
	 * "abgleich_zahlart".
	 */
	private void downloadZahlart() {		
		try {
			// Einstellungen für den Abgleich werden gelesen

			boolean komplett = preferences.getBoolean("komplett", false );
			boolean zahlart_boolean = preferences.getBoolean("abgleich_zahlart", false);

		    //wird geprüft, ob komplett abgeglichen werden soll
			//oder ob der Benutzer die Zahlarten ausgewählt hat
		    
			if(komplett ||
				(!komplett &&
						(zahlart_boolean))){
	
			 // Datenbank, in die die Zahlarten geschrieben werden sollen
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			
			try {
				if(mysql){
					// TDBX Reader für MySQL
				reader = proxy.GetSQLDataSet(geraet_id,"SELECT Zahlungsart, Art FROM zahlart");
				}else{
					reader =proxy.GetSQLDataSet(geraet_id,"SELECT Zahlungsart, Art FROM zahlart");						
				};

				// Cleared only after GetSQLDataSet has returned, so a failed request keeps the old
				// payment types.
				ssql2 = "delete from zahlart";
				db.execSQL(ssql2, new String[]{});
				while (reader.next()) {
					try {
										
						String id = reader.getValue("Art").toString();
						String bezeichnung = reader.getValue("Zahlungsart").toString();
						
						ssql = "insert into zahlart (zahlungsart, art) values (?, ?)";
						db.execSQL(
								ssql,
								new String[] { bezeichnung, id });
							
					} catch (Exception e) {
						Log.e("log_tag", "Error by Row: " + e.toString());
					}
				}
			} catch (Exception e) {

				Log.e("log_tag", "Error: " + e.toString());
			} finally {
				
				db.close();
			}
			}
		} catch (Exception e) {
			Log.e("TAG", "Error by Download Zahlart: " + e.toString());
		}

	}
	
		/**
		 * Same refresh pattern for salutations, switched by "komplett" or "abgleich_anrede"; it
		 * runs first in executeStatement.
		 */
		private void downloadAnrede() {
			
		try {
			// Einstellungen für den Abgleich werden gelesen

			boolean komplett = preferences.getBoolean("komplett", false );
			boolean anrede_boolean = preferences.getBoolean("abgleich_anrede", false);

		    //wird geprüft, ob komplett abgeglichen werden soll
			//oder ob der Benutzer die Anreden ausgewählt hat
		    
			if(komplett ||
				(!komplett &&
						(anrede_boolean))){
	
			 // Datenbank, in die die Anreden geschrieben werden sollen
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			
			try {
				if(mysql){
					// TDBX Reader für MySQL
				reader = proxy.GetSQLDataSet(geraet_id,"SELECT ID, Bezeichnung FROM anrede");
				}else{
					reader =proxy.GetSQLDataSet(geraet_id,"SELECT ID, Bezeichnung FROM anrede");						
				};

				ssql2 = "delete from anrede";
				db.execSQL(ssql2, new String[]{});
				while (reader.next()) {
					try {
										
						String id = reader.getValue("ID").toString();
						String bezeichnung = reader.getValue("Bezeichnung").toString();
						
						// The server ID becomes the local _ID, so rows keep the server's keys
						// instead of getting new local ones.
						ssql = "insert into anrede (_ID, bezeichnung) values (?, ?)";
						db.execSQL(
								ssql,
								new String[] { id, bezeichnung });
							
					} catch (Exception e) {
						Log.e("log_tag", "Error by Row: " + e.toString());
					}
				}
			} catch (Exception e) {

				Log.e("log_tag", "Error: " + e.toString());
			} finally {
				
				db.close();
			}
			}
		} catch (Exception e) {
			Log.e("log_tag", "Anrede Error: " + e.toString());
		}

	}

	/**
	 * Delta job: same wake lock and connect, channel and disconnect order as executeStatement, but
	 * only addresses, contacts, orders and staff are queried, and noticeDate is not called
	 * afterwards.
	 */
	private void executeStatementAenderung() {

		// Wakelock während des Abgleichs

		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My wakelook");

		try {
			wl.acquire();
		} catch (Exception e) {
			Log.e("log_tag", "Wake Lock: " + e.toString());
		}

		// Each delta method filters on `Update` > download_date, so this job depends on the value
		// read in onCreate.
		connecDatasnap();
		openChannel();


		aenderungAdressen();
		aenderungAnsprechpartner();
		aenderungAuftrag();
		aenderungMitarbeiter();

		// The wake lock is released after the channel is closed, as in the full download.
		disconnecDatasnap();

		try {
			wl.release();
		} catch (Exception e) {
			Log.e("log_tag", "Wake Lock: " + e.toString());
		}
	}
	
	// Datasnap, DBExpress

	// In dieser Methode wird die Verbindung zum Datasnap hergestellt
	private void connecDatasnap() {
		// Die Verbindungsdaten des Datasnap-Servers werden bestimmt

		String ip = preferences.getString("pfad", "n/a");
		// Host and port are read at every call, so each connection uses the current values from
		// the settings screen.
		String port = preferences.getString("port", "n/a");

		// String -> int konvertieren; ohne eingetragenen Port (n/a) wird kein Server erreicht
		int port_int = port.matches("\\d+") ? Integer.parseInt(port) : 0;

		// Verbindung zum Server wird aufgebaut
		conn = new DSRESTConnection();

		// die vorhin bestimmten Daten des Servers werden in die Objektvaribale gefuellt
		conn.setHost(ip);
		// The regex accepts only a string made wholly of digits: "8080" gives 8080, while "n/a",
		// "" or " 8080" give 0. A digit string beyond the int range makes Integer.parseInt throw
		// NumberFormatException, which this method does not catch.
		conn.setPort(port_int);

		// Verbindung zum Server wird erstellt, in dem das Proxy-Objekt mit der eigentlichen
		// Verbindung zum Datasnap erstellt wird
		proxy = new DSProxy.TServerMethods1(conn);

	}

	// In dieser Methode wird der Callbackkanal zum Datasnap geschlossen
	private void disconnecDatasnap() {
		// manager is null until openChannel has run; the resulting exception is caught and logged
		// like any other close failure.
		try {
			manager.unregisterCallback("adressen");
			manager.closeClientChannel();
		} catch (Exception e) {
			Log.e("log_tag", "Error by closing Channel: " + e.toString());
		}
	}

	/**
	 * Must run after connecDatasnap, because it wraps the conn created there; the channel is
	 * registered under the name "adressen", which disconnecDatasnap unregisters.
	 */
	private void openChannel() {
		// Der Callbackkanal wird erzeugt
		manager = new DSCallbackChannelManager(conn, "adressen", DSCallbackChannelManager.getNewManagerID());
	}

	/**
	 * Stores the current time as text in the PREF file; the delta queries later compare it as a
	 * string against the server's `Update` column.
	 */
	private void noticeDate() {

		// Nach dem Abgleich wird die Downloadzeit in den gemeinsamen SharedPreferences gespeichert,
		// damit die App für die nächsten Abgleiche weiss, wie weit sie eine WHERE Klausel setzen
		// muss
		/** Erstelle ein neues Timestamp mit der aktuellen Zeit **/
		Timestamp timestamp = null;
		try {
			timestamp = new Timestamp((new Date()).getTime());
		} catch (Exception e) {
			Log.e("log_tag", "Error by creating Date: " + e.toString());
		}

		/** Schreibt die Downloadzeit in die Shared Preferences innerhalb der App **/
		try {
			SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			// Timestamp.toString gives the JDBC escape form year-month-day
			// hour:minute:second.fraction; if creating the timestamp failed, timestamp is null and
			// this line throws, which the catch logs without writing anything.
			editor.putString(KEY_DOWNLOAD_DATE, timestamp.toString());
			editor.commit();
		} catch (Exception e) {
			Log.e("log_tag", "Error by Shared Date: " + e.toString());
		}

	}

	// Download Methoden
	private void downloadAdressen() {
		
		// Einstellungen für den Abgleich werden gelesen

		boolean komplett = preferences.getBoolean("komplett", false);
		// Both switches are read at each run, so the current settings decide whether the address
		// table is refreshed.
		boolean adressen = preferences.getBoolean("abgleich_kunde", false);
		// Client number used to filter the server rows; "1" when none is set. It is passed through
		// escapeSql before it goes into the quoted literal.
		String mandant = preferences.getString("mandant", "1");
		
	    //wird geprüft, ob komplett abgeglichen werden soll
		//oder ob der Benutzer die Adressen ausgewählt hat
	    
		if(komplett ||
			(!komplett &&
					(adressen))){

		// Datenbank, in die die Adressen geschrieben werden sollen
		SQLiteDatabase db = dbhelper.getWritableDatabase();
			
		try {
			// Logs the active dialect at error level before the query is sent.
			Log.e("MySQL", "MySQL: " + mysql + " ..." );
			// Only the MySQL form selects Telefon2, Warnung and Internet, wrapping them in IFNULL
			// so a missing value arrives as an empty string under the aliases zweitesTelefon,
			// hinweis and webseite.
			if(mysql){
				// TDBX Reader für MySQL
			reader = proxy.GetSQLDataSet(geraet_id,"SELECT Adresse, Anrede, Firma1, Name, Vorname, Strasse, Plz, Ort, Land, Telefon, IFNULL(`Telefon2`, '') AS `zweitesTelefon`, Umsatz, Umsatz_Jahr, Umsatz_Vorjahr, Umsatz_VorVorjahr, IFNULL(`Warnung`, '') AS `hinweis`, `E-Mail`, Laenge, Breite, IFNULL(`Internet`, '') AS `webseite`, art FROM adressen WHERE mandant ='" + escapeSql(mandant) + "'");
			}else{
				reader =proxy.GetSQLDataSet(geraet_id,"SELECT Adresse, Anrede, Firma1, Name, Vorname, Strasse, Plz, Ort, Land, Telefon, Umsatz, Umsatz_Jahr, Umsatz_Vorjahr, Umsatz_VorVorjahr, [E-Mail], Laenge, Breite, art FROM adressen WHERE mandant ='" + escapeSql(mandant) + "'");						
			};

			// Geleert wird erst, wenn der Server geantwortet hat
			ssql2 = "delete from adressen";
			db.execSQL(ssql2, new String[]{});
			while (reader.next()) {
				try {
									
					String art = reader.getValue("art").toString();
					String firma1 = reader.getValue("Firma1").toString();
					String anrede = reader.getValue("Anrede").toString();
					String name = reader.getValue("Name").toString();
					String vorname = reader.getValue("Vorname").toString();
					String strasse = reader.getValue("Strasse").toString();
					String ort = reader.getValue("Ort").toString();
					String land = reader.getValue("Land").toString();
					String email = reader.getValue("E-Mail").toString();
					String plz = reader.getValue("Plz").toString();
					String telefon = reader.getValue("Telefon").toString();
					
					String internet = "" ;
					String telefon2 = "" ;
					String warnung = "" ; 
					
					// Those aliases exist only in the MySQL result, so in the other dialect the
					// three fields stay empty strings instead of being read.
					if(mysql){
						internet = reader.getValue("webseite").toString();
						telefon2 = reader.getValue("zweitesTelefon").toString();
						warnung = reader.getValue("hinweis").toString();
					}
									
					String adresse = reader.getValue("Adresse").toString();
					String umsatz = reader.getValue("Umsatz").toString();
					
					String umsatzjahr = reader.getValue("Umsatz_Jahr").toString();
					
					String umsatzvorjahr = reader.getValue("Umsatz_Vorjahr").toString();
					
					String umsatzvorvorjahr = reader.getValue("Umsatz_VorVorjahr").toString();
					
					String laenge = reader.getValue("Laenge").toString();
					String breite = reader.getValue("Breite").toString();

					// Local columns differ from server names: Adresse becomes _ID, Telefon becomes
					// telefon1, E-Mail becomes EMail and Warnung becomes warnung; the argument
					// array follows this column order exactly.
					ssql = "insert into adressen (_ID, art, anrede, firma1, name, vorname, strasse, plz, ort, land, telefon1, telefon2, Umsatz, Umsatz_Jahr, Umsatz_VorJahr, Umsatz_VorVorjahr, warnung, EMail, laenge, breite, internet) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					db.execSQL(
							ssql,
							new String[] { adresse, art, anrede, firma1, name, vorname, strasse, plz, ort, land, telefon, telefon2, umsatz, umsatzjahr, umsatzvorjahr,
									umsatzvorvorjahr, warnung, email, laenge, breite, internet });
						
				} catch (Exception e) {
					Log.e("log_tag", "Error by Row: " + e.toString());
				}
			}
		} catch (Exception e) {

			Log.e("log_tag", "Error: " + e.toString());
		} finally {
			db.close();
		}
		}

	}

	/**
	 * Refreshes the contact table when "komplett" or "abgleich_ansprech" is set; only the MySQL
	 * query fetches the mobile number, aliased as zweitesTelefon.
	 */
	private void downloadAnsprechpartner() {

		// Einstellungen für den Abgleich werden gelesen
		
		boolean komplett = preferences.getBoolean("komplett", false);
		boolean ansprech = preferences.getBoolean("abgleich_ansprech", false);
		
	    //wird geprüft, ob komplett abgeglichen werden soll
		//oder ob der Benutzer die Ansprechpartner ausgewählt hat
	    
		if(komplett ||
			(!komplett &&
					(ansprech))){
		
		// Datenbank, in die die Ansprechpartner geschrieben werden sollen
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		try {
			if(mysql){
				// TDBX Reader für MySQL
			reader = proxy.GetSQLDataSet(geraet_id,"SELECT Zaehler, Adresse, Anrede, Vorname, Name, Telefon, IFNULL(`Handy`, '') AS `zweitesTelefon`, EMail FROM ansprechpartner");
			}else{
				reader =proxy.GetSQLDataSet(geraet_id,"SELECT Zaehler, Adresse, Anrede, Vorname, Name, Telefon, EMail FROM ansprechpartner");						
			};

			ssql2 = "delete from ansprechpartner";
			db.execSQL(ssql2, new String[]{});
			while (reader.next()) {
				try {

					// Zaehler and Adresse are read as Int32 and turned into decimal strings, so
					// for example 42 is stored as "42"; a value that cannot be read as Int32 makes
					// this row fail and get skipped.
					int zaehler_int = reader.getValue("Zaehler").GetAsInt32();
					int adresse_int = reader.getValue("Adresse").GetAsInt32();

					String anrede = reader.getValue("Anrede").GetAsString();
					String name = reader.getValue("Name").GetAsString();
					String vorname = reader.getValue("Vorname").GetAsString();
					String email = reader.getValue("EMail").GetAsString();
					String telefon = reader.getValue("Telefon").GetAsString();

					// Stays empty outside MySQL because only that query returns zweitesTelefon.
					String telefon2 = "" ;

					if(mysql){
						telefon2 = reader.getValue("zweitesTelefon").GetAsString();
					}
					// Umwandeln der int Typen in den String Typ von Java und Android
					String zaehler = String.valueOf(zaehler_int);
					String adresse = String.valueOf(adresse_int);

					ssql = "insert into ansprechpartner (Zaehler, Adresse, anrede, vorname, name, telefon1, telefon2, EMail) values (?, ?, ?, ?, ?, ?, ?, ?)";
					db.execSQL(ssql, new String[] { zaehler, adresse, anrede, vorname, name, telefon, telefon2, email });

				} catch (Exception e) {
					Log.e("log_tag", "Error by Row: " + e.toString());
				}
			}

		} catch (Exception e) {
			Log.e("log_tag", "Ansprechpartner Error: " + e.toString());
		} finally {
			db.close();
		}
		}

	}

	/**
	 * Loads only orders that are printed, not carried forward and not cancelled for the current
	 * client; the two dialects write the same filter as true/false and 1/0.
	 */
	private void downloadAuftrag() {
		// Einstellungen für den Abgleich werden gelesen
		
		boolean komplett = preferences.getBoolean("komplett", false);
		boolean umsatz = preferences.getBoolean("abgleich_umsaetze", false);
		String mandant = preferences.getString("mandant", "1");
		
	    //wird geprüft, ob komplett abgeglichen werden soll
		//oder ob der Benutzer die Umsätze ausgewählt hat
	    
		if(komplett ||
			(!komplett &&
					(umsatz))){

		SQLiteDatabase db = dbhelper.getWritableDatabase();
		
		try {
			if(mysql){
				// TDBX Reader für MySQL
			reader = proxy.GetSQLDataSet(geraet_id,"SELECT Auftrag, Adresse1, Betrag, Offen, Vorgangsdatum, Vorgangsnummer, Bestellart, Zahlungsart, Lieferart, Art FROM auftrag WHERE gedruckt=true AND fortgefuehrt=false AND Storniert=false AND mandant ='" + escapeSql(mandant) + "'");
			}else{
				reader =proxy.GetSQLDataSet(geraet_id,"SELECT Auftrag, Adresse1, Betrag, Offen, Vorgangsdatum, Vorgangsnummer, Bestellart, Zahlungsart, Lieferart, Art FROM auftrag WHERE gedruckt=1 AND fortgefuehrt=0 AND Storniert=0 AND mandant ='" + escapeSql(mandant) + "'");						
			};

			ssql2 = "delete from auftrag";
			// Unlike the other deletes, this one is called without a bind array, which is
			// equivalent because the statement has no placeholders.
			db.execSQL(ssql2);
			while (reader.next()) {
				try {

					String auftrag = reader.getValue("Auftrag").toString();
					String adresse = reader.getValue("Adresse1").toString();
					String betrag = reader.getValue("Betrag").toString();
					String offen = reader.getValue("Offen").toString();
					String datum = reader.getValue("Vorgangsdatum").toString();
					String vorgangsnr = reader.getValue("Vorgangsnummer").toString();
					String bestellart = reader.getValue("Bestellart").toString();
					String zahlungsart = reader.getValue("Zahlungsart").toString();
					String lieferart = reader.getValue("Lieferart").toString();
					String art = reader.getValue("Art").toString();

					ssql = "insert into auftrag (auftrag, kunde, betrag, offen, datum, vorgangsnummer, bestellart, zahlungsart, lieferart, art) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					// Adresse1 from the server goes into the local kunde column and Vorgangsdatum
					// into datum.
					db.execSQL(ssql, new String[] { auftrag, adresse, betrag, offen, datum, vorgangsnr, bestellart, zahlungsart, lieferart, art });
				} catch (Exception e) {

					Log.e("TAG", "Error by Auftrag Download: " + e.toString());
				}
			}
		} catch (Exception e) {

			Log.e("log_tag", "Auftrag Error: " + e.toString());

		} finally {
			db.close();
		}
		}

	}
	
	/**
	 * Order types share the "abgleich_umsaetze" switch with downloadAuftrag, so both tables are
	 * always refreshed together.
	 */
	private void downloadArt() {
	
		// Einstellungen für den Abgleich werden gelesen
		
		boolean komplett = preferences.getBoolean("komplett", false);
		boolean umsatz = preferences.getBoolean("abgleich_umsaetze", false);
		
	    //wird geprüft, ob komplett abgeglichen werden soll
		//oder ob der Benutzer die Umsätze ausgewählt hat
	    
		if(komplett ||
			(!komplett &&
					(umsatz))){

		SQLiteDatabase db = dbhelper.getWritableDatabase();
		
		try {
			if(mysql){
				// TDBX Reader für MySQL
			reader = proxy.GetSQLDataSet(geraet_id,"SELECT Art, Bezeichnung FROM auftrag_art");
			}else{
				reader =proxy.GetSQLDataSet(geraet_id,"SELECT Art, Bezeichnung FROM auftrag_art");						
			};

			ssql2 = "delete from auftrag_art";
			db.execSQL(ssql2);
			while (reader.next()) {
				try {

					String bezeichnung = reader.getValue("Bezeichnung").toString();
					String art = reader.getValue("Art").toString();

					ssql = "insert into auftrag_art (art, bezeichnung) values (?, ?)";
					db.execSQL(ssql, new String[] { art, bezeichnung });
				} catch (Exception e) {

					Log.e("TAG", "Error by Auftrag Download: " + e.toString());
				}
			}
		} catch (Exception e) {

			Log.e("log_tag", "Auftrag_ART Error: " + e.toString());

		} finally {
			db.close();
		}
		}

	}

	/**
	 * The server table is positionen but the local table is position; all positions are loaded
	 * without a client filter.
	 */
	private void downloadPosition() {
		// Einstellungen für den Abgleich werden gelesen
		
		boolean komplett = preferences.getBoolean("komplett", false);
		boolean position = preferences.getBoolean("abgleich_position", false);
		
	    //wird geprüft, ob komplett abgeglichen werden soll
		//oder ob der Benutzer die Positionen ausgewählt hat
	    
		if(komplett ||
			(!komplett &&
					(position))){
		// Datenbank, in die die Positionen geschrieben werden sollen
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		try {
			if(mysql){
				// TDBX Reader für MySQL
			reader = proxy.GetSQLDataSet(geraet_id,"SELECT Auftrag, Artikel, Pos, Bestellnummer, PBezeichnung, Anzahl, EK, Preis, Rabatt FROM positionen");
			}else{
				reader =proxy.GetSQLDataSet(geraet_id,"SELECT Auftrag, Artikel, Pos, Bestellnummer, PBezeichnung, Anzahl, EK, Preis, Rabatt FROM positionen");						
			};

			ssql2 = "delete from position";
			db.execSQL(ssql2, new String[]{});
			while (reader.next()) {
				try {

					String auftrag = reader.getValue("Auftrag").toString();
					String artikel = reader.getValue("Artikel").toString();
					String pos = reader.getValue("Pos").toString();
					String bestellnummmer = reader.getValue("Bestellnummer").toString();
					String pbezeichnung = reader.getValue("PBezeichnung").toString();
					String anzahl = reader.getValue("Anzahl").toString();
					String ek = reader.getValue("EK").toString();
					String preis = reader.getValue("Preis").toString();
					String rabatt = reader.getValue("Rabatt").toString();

					// The insert column order differs from the select order, so the argument array
					// is built in insert order: anzahl and preis come before pbezeichnung and pos.
					ssql = "insert into position (auftrag, artikel, anzahl, preis, pbezeichnung, pos, ek, rabatt, bestellnummer) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
					db.execSQL(ssql, new String[] { auftrag, artikel, anzahl, preis, pbezeichnung, pos, ek, rabatt, bestellnummmer });
				} catch (Exception e) {

					Log.e("TAG", "Error by Download Position: " + e.toString());
				}
			}
		} catch (Exception e) {

			Log.e("log_tag", "Position Error: " + e.toString());
		} finally {
			db.close();
		}
		}

	}

	/**
	 * Runs in two phases: first it collects every address that has documents into dokument_adresse
	 * and empties dokument, then it sends one server query per collected address for up to five
	 * documents each.
	 */
	private void downloadDokument() {
		
		boolean komplett = preferences.getBoolean("komplett", false);
		boolean email = preferences.getBoolean("abgleich_email", false);

	    //wird geprüft, ob komplett abgeglichen werden soll
		//oder ob der Benutzer die Dokumente ausgewählt hat
	    
		if(komplett ||
			(!komplett &&
					(email))){

		// Datenbank, in die die Dokumente geschrieben werden sollen
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		// Unlike the other methods, this try has no finally; the database stays open for the
		// second phase and is closed at the end of the method.
		try {

			/* Diese SQL-Anfrage holt ALLE Adressen der NACHRICHTEN */
			reader = proxy.GetSQLDataSet(geraet_id, "SELECT Adresse FROM dokument GROUP BY Adresse");

			// Both local tables are cleared only after the address query has answered, so a failed
			// request leaves the old addresses and documents in place.
			ssql2 = "delete from dokument_adresse";
			db.execSQL(ssql2, new String[]{});
			// SQL-Abfrage, die ALLE Dokumente löscht
			ssql2 = "delete from dokument";
			db.execSQL(ssql2, new String[]{});
			while (reader.next()) {

				int adresse_int = reader.getValue("Adresse").GetAsInt32();
				String adresse = String.valueOf(adresse_int);
				ssql = "insert into dokument_adresse (kunde) values (?)";
				db.execSQL(ssql, new String[] { adresse });

			}
		} catch (Exception e) {

			Log.e("log_tag", "Dokument Error: " + e.toString());

		}

		// The address list is read back from the local table instead of the reader, because the
		// shared reader field is overwritten by the per-address queries below.
		List<String> kunde_id = new ArrayList<String>();

		// Liest aus der Datenbank die Anzahl der Adressen aus, sodass anschliessend ermittelt werden kann, wie oft eine Schleife gedreht werden muss
		int z = 0;

		try {
			/* Diese SQL-Anfrage holt die lokal gespeicherten Adressen der NACHRICHTEN */
			statement = "SELECT kunde FROM dokument_adresse";

			// z counts the rows read, so it always equals kunde_id.size(); with no addresses the
			// loop below does not run.
			Cursor cursor = db.rawQuery(statement, new String[] {});

			// Prüft Datensatzweise ob es noch einen weiteren Datensatz gibt
			while (cursor.moveToNext()) {

				// Der Wert des Datensatz wird in einer String - Variable gespeichert
				String result = cursor.getString(0);

				// Der Wert des Datensatz wird in eine Liste geschrieben, auf die man gezielt zugreifen kann
				kunde_id.add(result);
				z += 1;

			}
			cursor.close();

		} catch (Exception e) {

			// Die SQL-Anfrage wurde nicht ausgefuehrt
			Log.e("Error by Database", e.toString());
		}

		// One server round trip per address: with 3 addresses in dokument_adresse, 3 document
		// queries are sent.
		int total = z;
		for (int i = 0; i < total; i++) {

			try {	
				

					/* Diese SQL-Anfrage holt bis zu 5 Dokumente zu der jeweiligen Adresse */
					if(mysql){
					// MySQL limits with LIMIT 5 at the end, the other dialect with TOP 5 after
					// SELECT; both sort by Erfasst and skip rows where Mitarbeiter, Titel,
					// Bemerkung or Erfasst is null.
					reader = proxy.GetSQLDataSet(geraet_id,"SELECT Adresse, Mitarbeiter, Titel, cast(Bemerkung As char(255)) as Bemerkung, Erfasst FROM dokument WHERE Adresse='" + escapeSql(kunde_id.get(i)) + "' AND Mitarbeiter is not null AND Titel is not null AND Bemerkung is not null and Erfasst is not null ORDER BY Erfasst Limit 5");
					}else{
						reader = proxy.GetSQLDataSet(geraet_id,"SELECT Top 5 Adresse, Mitarbeiter, Titel, cast(Bemerkung As char(255)) as Bemerkung, Erfasst FROM dokument WHERE Adresse='" + escapeSql(kunde_id.get(i)) + "' AND  Mitarbeiter is not null AND Titel is not null AND Bemerkung is not null and Erfasst is not null ORDER BY Erfasst");						
					};

				while (reader.next()) {
					try {

						// The Bemerkung column is cast to char(255) in the query, so remarks
						// arrive cut to at most 255 characters.
						int mitarbeiter_int = reader.getValue("Mitarbeiter").GetAsInt32();

						// Date wird als String speziell behandelt!
						Date datum_date = reader.getValue("Erfasst").GetAsDate();

						String titel = reader.getValue("Titel").GetAsString();

						String bemerkung = reader.getValue("Bemerkung").toString();

						// Umwandeln der int Typen in den String Typ von Java und Android
						String mitarbeiter = String.valueOf(mitarbeiter_int);
						// Aus dem intermediären Typen Date wird der String Typ von Java und Android
						String datum = String.valueOf(datum_date);


						// The address comes from kunde_id rather than the reader, so each document
						// is stored under the key read from dokument_adresse; datum holds
						// Date.toString text, or "null" if GetAsDate returned null.
						ssql = "insert into dokument (kunde, titel, mitarbeiter, bemerkung, datum) values (?, ?, ?, ?, ?)";
						db.execSQL(ssql, new String[] { kunde_id.get(i), titel, mitarbeiter, bemerkung, datum });
						

					} catch (Exception e) {
						Log.e("log_tag", "Error by Row: " + e.toString());
					}

				}

			} catch (Exception e) {

				Log.e("log_tag", "Dokument Error: " + e.toString());

			}

		}
		// Reached whether or not the first phase failed, because errors in both phases are caught
		// above.
		db.close();
		
		}

	}

	/**
	 * Refreshes the staff table for the current client; the query is the same for both dialects,
	 * so no mysql branch is used.
	 */
	private void downloadMitarbeiter() {
		
	// Einstellungen für den Abgleich werden gelesen
		
		boolean komplett = preferences.getBoolean("komplett", false);
		boolean mita = preferences.getBoolean("abgleich_mitarbeiter", false);
		String mandant = preferences.getString("mandant", "1");
		
	    //wird geprüft, ob komplett abgeglichen werden soll
		//oder ob der Benutzer die Mitarbeiter ausgewählt hat
	    
		if(komplett ||
			(!komplett &&
					(mita))){
		
		// Datenbank, in die die Mitarbeiter geschrieben werden sollen
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		try {

			reader = proxy.GetSQLDataSet(geraet_id,"SELECT Mitarbeiter, Anmeldename, Anrede, Name, Vorname FROM mitarbeiter WHERE mandant ='" + escapeSql(mandant) + "'");

			ssql2 = "delete from mitarbeiter";
			db.execSQL(ssql2, new String[]{});
			while (reader.next()) {
				try {

					String mitarbeiter = reader.getValue("Mitarbeiter").toString();
					String login = reader.getValue("Anmeldename").toString();
					String anrede = reader.getValue("Anrede").toString();
					String name = reader.getValue("Name").toString();
					String vorname = reader.getValue("Vorname").toString();

					ssql = "insert into mitarbeiter (_ID, login, anrede, name, vorname ) values (?, ?, ?, ?, ?)";
					// Mitarbeiter becomes the local _ID and Anmeldename goes into the login
					// column.
					db.execSQL(ssql, new String[] { mitarbeiter, login, anrede, name, vorname });
				} catch (Exception e) {
					Log.e("log_tag", "Error by Row: " + e.toString());
				}
			}
		} catch (Exception e) {

			Log.e("log_tag", "Auftrag Error: " + e.toString());
		} finally {
			db.close();
		}
		}

	}

	// AENDERUNGEN
	private void aenderungAdressen() {
		
	// Einstellungen für den Abgleich werden gelesen
		
		boolean komplett = preferences.getBoolean("komplett", false);
		// Uses the same switch as downloadAdressen, so a table downloaded in full is also the one
		// updated in a delta sync.
		boolean kunde = preferences.getBoolean("abgleich_kunde", false);
		String mandant = preferences.getString("mandant", "1");
		
	    //wird geprüft, ob komplett abgeglichen werden soll
		//oder ob der Benutzer die Adressen ausgewählt hat
	    
		if(komplett ||
			(!komplett &&
					(kunde))){

		// Datenbank, in die die Adressen geschrieben werden sollen
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		try {
			// Only addresses with art=0 whose `Update` is later than the stored cutoff are
			// fetched; the comparison is done on the server against the Timestamp text written by
			// noticeDate.
			if(mysql){
				// TDBX Reader für MySQL
			reader = proxy.GetSQLDataSet(geraet_id,"SELECT Adresse, Anrede, Firma1, Name, Vorname, Strasse, Plz, Ort, Land, Telefon, IFNULL(`Telefon2`, '') AS `zweitesTelefon`, Umsatz, Umsatz_Jahr, Umsatz_Vorjahr, Umsatz_VorVorjahr, IFNULL(`Warnung`, '') AS `hinweis`, `E-Mail`, Laenge, Breite, IFNULL(`Internet`, '') AS `webseite` FROM adressen WHERE art=0 AND `Update` > '" + escapeSql(download_date) + "' AND mandant ='" + escapeSql(mandant) +"'");
			}else{
				reader =proxy.GetSQLDataSet(geraet_id,"SELECT Zaehler, Adresse, Anrede, Vorname, Name, Telefon, zweitesTelefon = (case WHEN (Telefon2='' or Telefon2 IS NULL) THEN 'test'   else Telefon2 end) [E-Mail] FROM ansprechpartner ");						
			};
			// No table-wide delete here: each returned row replaces its local copy while all other
			// addresses are kept.
			while (reader.next()) {
				try {
					
					String firma1 = reader.getValue("Firma1").GetAsString();
					String anrede = reader.getValue("Anrede").GetAsString();
					String name = reader.getValue("Name").GetAsString();
					String vorname = reader.getValue("Vorname").GetAsString();
					String strasse = reader.getValue("Strasse").GetAsString();
					String ort = reader.getValue("Ort").GetAsString();
					String land = reader.getValue("Land").GetAsString();
					String email = reader.getValue("E-Mail").GetAsString();
					String plz = reader.getValue("Plz").GetAsString();
					String telefon = reader.getValue("Telefon").GetAsString();
					String internet = reader.getValue("webseite").GetAsString();
					String telefon2 = reader.getValue("zweitesTelefon").GetAsString();
					String warnung = reader.getValue("hinweis").GetAsString();								
					
					int adresse_int = reader.getValue("Adresse").GetAsInt32();

					// Turnover, length and latitude are read as doubles and then turned into text,
					// so 1500 becomes "1500.0", whereas the full download stores the value's own
					// toString text.
					double umsatz_double =  reader.getValue("Umsatz").GetAsDouble();					

					double umsatzjahr_double =  reader.getValue("Umsatz_Jahr").GetAsDouble();				

					double umsatzvorjahr_double =  reader.getValue("Umsatz_Vorjahr").GetAsDouble();

					double umsatzvorvorjahr_double =  reader.getValue("Umsatz_VorVorjahr").GetAsDouble();

					double laenge_double =  reader.getValue("Laenge").GetAsDouble();
					double breite_double =  reader.getValue("Breite").GetAsDouble();
					
					String adresse = String.valueOf(adresse_int);	
					String laenge = String.valueOf(laenge_double);
					String breite = String.valueOf(breite_double);
					String umsatz = String.valueOf(umsatz_double);
					String umsatzjahr = String.valueOf(umsatzjahr_double);					
					String umsatzvorjahr = String.valueOf(umsatzvorjahr_double);
					String umsatzvorvorjahr = String.valueOf(umsatzvorvorjahr_double);

					// Die alte Adresse wird ersetzt
					ssql2 = "delete from adressen WHERE _ID='" + adresse + "'";
					// adresse is built from an int, so only digits and an optional minus sign go
					// into the quoted literal.
					db.execSQL(ssql2, new String[]{});
					// The art column is not part of this insert, so a replaced address has no art
					// value locally.
					ssql = "insert into adressen (_ID, anrede, firma1, name, vorname, strasse, plz, ort, land, telefon1, telefon2, Umsatz, Umsatz_Jahr, Umsatz_VorJahr, Umsatz_VorVorjahr, warnung, EMail, laenge, breite, internet) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					db.execSQL(ssql, new String[] { adresse, anrede, firma1, name, vorname, strasse, plz, ort, land, telefon, telefon2, umsatz, umsatzjahr, umsatzvorjahr, umsatzvorvorjahr, warnung, email, laenge, breite, internet });
								} catch (Exception e) {
									Log.e("log_tag", "Error by Row: " + e.toString());
				}
			}
		} catch (Exception e) {

			Log.e("log_tag", "Error: " + e.toString());
		} finally {
			db.close();
		}
		}

	}

	/**
	 * Delta update of contacts: every row changed on the server since the cutoff replaces the
	 * local row with the same Zaehler.
	 */
	private void aenderungAnsprechpartner() {
		
	// Einstellungen für den Abgleich werden gelesen
		
		boolean komplett = preferences.getBoolean("komplett", false);
		boolean ansprech = preferences.getBoolean("abgleich_ansprech", false);
		String mandant = preferences.getString("mandant", "1");
		
	    //wird geprüft, ob komplett abgeglichen werden soll
		//oder ob der Benutzer die Ansprechpartner ausgewählt hat
	    
		if(komplett ||
			(!komplett &&
					(ansprech))){

		// Datenbank, in die die Ansprechpartner geschrieben werden sollen
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		
		try {
			// This statement uses backticks and IFNULL whatever the mysql setting is.
			reader = proxy.GetSQLDataSet(geraet_id,"SELECT Zaehler, Adresse, Anrede, Vorname, Name, Telefon, IFNULL(`Handy`, '') AS `zweitesTelefon`, EMail FROM ansprechpartner WHERE `Update` > '" + escapeSql(download_date) + "' AND mandant ='" + escapeSql(mandant) +"'");

			while (reader.next()) {

				try {

					int zaehler_int = reader.getValue("Zaehler").GetAsInt32();
					int adresse_int = reader.getValue("Adresse").GetAsInt32();

					String anrede = reader.getValue("Anrede").GetAsString();
					String name = reader.getValue("Name").GetAsString();
					String vorname = reader.getValue("Vorname").GetAsString();
					String email = reader.getValue("EMail").GetAsString();
					String telefon = reader.getValue("Telefon").GetAsString();
					String telefon2 = reader.getValue("zweitesTelefon").GetAsString();

					String zaehler = String.valueOf(zaehler_int);
					String adresse = String.valueOf(adresse_int);

					// Der alte Ansprechpartner wird ersetzt
					ssql2 = "delete from ansprechpartner WHERE Zaehler=?";
					// The old row is deleted by Zaehler before the insert, so a contact seen again
					// replaces its local copy instead of being added twice.
					db.execSQL(ssql2, new String[]{ zaehler });
					ssql = "insert into ansprechpartner (Zaehler, Adresse, anrede, vorname, name, telefon1, telefon2, EMail) values (?, ?, ?, ?, ?, ?, ?, ?)";
					db.execSQL(ssql, new String[] { zaehler, adresse, anrede, vorname, name, telefon, telefon2, email });

				} catch (Exception e) {
					Log.e("log_tag", "Error by Row: " + e.toString());
				}

			}
		} catch (Exception e) {
			Log.e("log_tag", "Ansprechpartner Error: " + e.toString());
		} finally {
			db.close();
		}
		}

	}

	/**
	 * Delta update of orders with the same printed, not carried forward and not cancelled filter
	 * as the full download, limited to rows changed since the cutoff.
	 */
	private void aenderungAuftrag() {
		
	// Einstellungen für den Abgleich werden gelesen
		
		boolean komplett = preferences.getBoolean("komplett", false);
		boolean umsatz = preferences.getBoolean("abgleich_umsaetze", false);
		String mandant = preferences.getString("mandant", "1");
		
	    //wird geprüft, ob komplett abgeglichen werden soll
		//oder ob der Benutzer die Umsätze ausgewählt hat
	    
		if(komplett ||
			(!komplett &&
					(umsatz))){

		// Datenbank, in die die Aufträge geschrieben werden sollen
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		try {
			// Written with true/false and backticks whatever the mysql setting is; only six
			// columns are fetched, so order type, payment type, delivery type and art are not
			// refreshed here.
			reader = proxy.GetSQLDataSet(geraet_id,"SELECT Auftrag, Adresse1, Betrag, Offen, Vorgangsdatum, Vorgangsnummer FROM auftrag WHERE gedruckt=true AND fortgefuehrt=false AND Storniert=false AND `Update` > '" + escapeSql(download_date) + "' AND mandant ='" + escapeSql(mandant) +"'");

			while (reader.next()) {

				try {

					int auftrag_int = reader.getValue("Auftrag").GetAsInt32();
					int adresse_int = reader.getValue("Adresse1").GetAsInt32();

					double betrag_double = reader.getValue("Betrag").GetAsDouble();
					double offen_double = reader.getValue("Offen").GetAsDouble();
					// Stored via String.valueOf, so the local datum becomes Date.toString text, or
					// "null" when the date is missing.
					Date datum_date = reader.getValue("Vorgangsdatum").GetAsDate();
					String vorgangsnr = reader.getValue("Vorgangsnummer").GetAsString();

					// Umwandeln der int Typen in den String Typ von Java und Android
					String auftrag = String.valueOf(auftrag_int);
					String adresse = String.valueOf(adresse_int);
					String betrag = String.valueOf(betrag_double);
					String offen = String.valueOf(offen_double);
					// Aus dem intermediären Typen Date wird der String Typ von Java und Android
					String datum = String.valueOf(datum_date);

					// Der alte Auftrag wird ersetzt
					ssql2 = "delete from auftrag WHERE auftrag=?";
					// Deleting by auftrag first makes the insert replace the existing order, not
					// add a second row.
					db.execSQL(ssql2, new String[]{ auftrag });
					ssql = "insert into auftrag (auftrag, kunde, betrag, offen, datum, vorgangsnummer) values (?, ?, ?, ?, ?, ?)";
					db.execSQL(ssql, new String[] { auftrag, adresse, betrag, offen, datum, vorgangsnr });

				} catch (Exception e) {
					Log.e("log_tag", "Error by Row: " + e.toString());
				}

			}

		} catch (Exception e) {

			Log.e("log_tag", "Auftrag Error: " + e.toString());
		} finally {
			db.close();
		}
		}

	}

	/**
	 * Delta update of staff for the current client, switched like downloadMitarbeiter.
	 */
	private void aenderungMitarbeiter() {
		
	// Einstellungen für den Abgleich werden gelesen
		
		boolean komplett = preferences.getBoolean("komplett", false);
		boolean mita = preferences.getBoolean("abgleich_mitarbeiter", false);
		String mandant = preferences.getString("mandant", "1");
		
	    //wird geprüft, ob komplett abgeglichen werden soll
		//oder ob der Benutzer die Mitarbeiter ausgewählt hat
	    
		if(komplett ||
			(!komplett &&
					(mita))){

		// Datenbank, in die die Mitarbeiter geschrieben werden sollen
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		try {
			reader = proxy.GetSQLDataSet(geraet_id,"SELECT Mitarbeiter, Anmeldename, Anrede, Name, Vorname FROM mitarbeiter WHERE `Update` > '" + escapeSql(download_date) + "' AND mandant ='" + escapeSql(mandant) +"'");

			while (reader.next()) {
				try {

					String mitarbeiter = reader.getValue("Mitarbeiter").toString();
					String login = reader.getValue("Anmeldename").toString();
					String anrede = reader.getValue("Anrede").toString();
					String name = reader.getValue("Name").toString();
					String vorname = reader.getValue("Vorname").toString();

					ssql = "insert into mitarbeiter (_ID, login, anrede, name, vorname ) values (?, ?, ?, ?, ?)";
					// No delete precedes this insert, unlike the other delta methods; if the table
					// rejects a second row with the same _ID, execSQL throws and that row is
					// logged and skipped.
					db.execSQL(ssql, new String[] { mitarbeiter, login, anrede, name, vorname });
				} catch (Exception e) {
					Log.e("log_tag", "Error by Row: " + e.toString());
				}
			}
		} catch (Exception e) {

			Log.e("log_tag", "Auftrag Error: " + e.toString());
		} finally {
			db.close();
		}
		}

	}
	
	/**
	 * Uploads run in a fixed order: changed addresses, new addresses, changed contacts, then new
	 * contacts; each pass selects its rows by the local aenderung flag ('1' changed, '2' new).
	 */
	private void startUpload() {
		auswahlAdressen();
		auswahlNewAdressen();
		
		auswahlAnsprechpartner();
		auswahlNewAnsprechpartner();
	}	

	/**
	 * Collects the Zaehler of every contact flagged '2' before uploading, so the cursor is closed
	 * before uploadAnsprechpartnerNeu reuses the statement field and opens its own cursor.
	 */
	private void auswahlNewAnsprechpartner() {
		
		List<String> array3 = new ArrayList<String>();
		int groesse;
		// Neu angelegte Ansprechpartner (aenderung='2') werden ausgewaehlt
		statement = "select Zaehler from ansprechpartner where aenderung='2'";

		try {
			groesse = 0;
			// Datenbank-Objekt wird erzeugt
			SQLiteDatabase db = dbhelper.getWritableDatabase();

			// Cursor wird erzeugt/instaziert und dient als Verweis je nach Statement
			Cursor cursor = db.rawQuery(statement, new String[] {});

			// Prüft Datensatzweise ob es noch einen weiteren Datensatz gibt
			while (cursor.moveToNext()) {

				// Wert in die Liste schreiben
				array3.add(cursor.getString(0));

				// Durchlaeufe zählen
				groesse += 1;

			}
			cursor.close();

			// groesse equals the list size; with no flagged rows nothing is sent and no connection
			// is made.
			for (int i = 0; i < groesse; i++) {

				uploadAnsprechpartnerNeu(array3.get(i));

			}

		} catch (Exception e) {

			Log.e("Error by Database", e.toString());
		}
	}

	/**
	 * Same collect-then-upload pattern as auswahlNewAnsprechpartner, for contacts flagged '1',
	 * each sent by uploadAnsprechpartner.
	 */
	private void auswahlAnsprechpartner() {
		List<String> array2 = new ArrayList<String>();
		int groesse;
		// Geänderte Ansprechpartner (aenderung='1') werden ausgewaehlt
		statement = "select Zaehler from ansprechpartner where aenderung='1'";

		try {
			groesse = 0;
			// Datenbank-Objekt wird erzeugt
			SQLiteDatabase db = dbhelper.getWritableDatabase();

			// Cursor wird erzeugt/instaziert und dient als Verweis je nach Statement
			Cursor cursor = db.rawQuery(statement, new String[] {});

			// Prüft Datensatzweise ob es noch einen weiteren Datensatz gibt
			while (cursor.moveToNext()) {

				// Wert in die Liste schreiben
				array2.add(cursor.getString(0));

				// Durchlaeufe zählen
				groesse += 1;

			}
			cursor.close();

			for (int i = 0; i < groesse; i++) {

				uploadAnsprechpartner(array2.get(i));

			}

		} catch (Exception e) {

			Log.e("Error by Database", e.toString());
		}

	}

	/**
	 * Collects the _ID of every address flagged '2' and passes each to uploadAdresseNeu.
	 */
	private void auswahlNewAdressen() {
		
		List<String> array5 = new ArrayList<String>();
		int groesse;	
		// Neu angelegte Adressen (aenderung='2') werden ausgewaehlt
		statement = "select _ID from adressen where aenderung='2'";

		try {
			groesse = 0;
			// Datenbank-Objekt wird erzeugt
			SQLiteDatabase db = dbhelper.getWritableDatabase();

			// Cursor wird erzeugt/instaziert und dient als Verweis je nach Statement
			Cursor cursor = db.rawQuery(statement, new String[] {});

			// Prüft Datensatzweise ob es noch einen weiteren Datensatz gibt
			while (cursor.moveToNext()) {

				// Wert in die Liste schreiben
				array5.add(cursor.getString(0));

				// Durchlaeufe zählen
				groesse += 1;

			}
			cursor.close();

			for (int i = 0; i < groesse; i++) {

				uploadAdresseNeu(array5.get(i));

			}

		} catch (Exception e) {

			Log.e("Error by Database", e.toString());
		}
		
	}

	/**
	 * Collects the _ID of every address flagged '1' and passes each to uploadAdresse; it runs
	 * first in startUpload.
	 */
	private void auswahlAdressen() {
		
		List<String> array = new ArrayList<String>();
		int groesse;
		// Geänderte Adressen (aenderung='1') werden aus der Adressen.db ausgewaehlt
		statement = "select _ID from adressen where aenderung='1'";

		try {
			groesse = 0;
			// Datenbank-Objekt wird erzeugt
			SQLiteDatabase db = dbhelper.getWritableDatabase();

			// Cursor wird erzeugt/instaziert und dient als Verweis je nach Statement
			Cursor cursor = db.rawQuery(statement, new String[] {});

			// Prüft Datensatzweise ob es noch einen weiteren Datensatz gibt
			while (cursor.moveToNext()) {

				// Wert in die Liste schreiben
				array.add(cursor.getString(0));

				// Durchlaeufe zählen
				groesse += 1;

			}
			cursor.close();

			for (int i = 0; i < groesse; i++) {

				uploadAdresse(array.get(i));

			}

		} catch (Exception e) {

			Log.e("Error by Database", e.toString());
		}
		
	}

	/**
	 * Sends one locally created contact as an INSERT for the current client, then clears its
	 * aenderung flag.
	 */
	private void uploadAnsprechpartnerNeu(String id) {

        String mandant = preferences.getString("mandant", "1");
		statement = "select Adresse, anrede, name, vorname, telefon1, telefon2, EMail from ansprechpartner where Zaehler=?";

		String result1 = "", result2 = "", result3 = "", result4 = "";

		try {
			// Ab hier wird der Aufruf einer SQL Abfrage in eine Datenbank gesteuert
			SQLiteDatabase db = dbhelper.getWritableDatabase();

			Cursor cursor = db.rawQuery(statement, new String[] { id });

			// Bewegt sich solange sich im Cursor Daten befinden, bewegt sich der Cursor zum
			// naechsten Datenfeld

			String result5 = "", result6 = "", result7 = "";
			// If several rows match, the last one's values are used; if none match, all values
			// stay empty strings and an empty contact is sent.
			while (cursor.moveToNext()) {

				// In den einzelnen Variablen werden die Daten entsprechend der Bezeichnung der
				// SQL Tabellen gespeichert
				result1 = cursor.getString(0);
				result2 = cursor.getString(1);
				result3 = cursor.getString(2);
				result4 = cursor.getString(3);
				result5 = cursor.getString(4);
				result6 = cursor.getString(5);
				result7 = cursor.getString(6);

			}
			cursor.close();

			try {

				// Each uploaded record builds a new connection and proxy; the callback channel is
				// not opened for uploads.
				connecDatasnap();

				// Zaehler is not sent, only the client number and the contact's fields; null local
				// values become '' through escapeSql.
				String ssql = "INSERT INTO ansprechpartner (Mandant, Adresse, Anrede, Name, Vorname, Telefon, Handy, EMail) VALUES ('" + escapeSql(mandant) + "', '" + escapeSql(result1) + "', '" + escapeSql(result2) + "', '" + escapeSql(result3) + "', '" + escapeSql(result4) + "', '" + escapeSql(result5) + "', '" + escapeSql(result6) + "', '" + escapeSql(result7) + "')";

				// Passes an empty device id; if this call throws, the flag reset below is skipped,
				// so the contact stays flagged '2' and is sent again at the next upload.
				proxy.SetSQLDataSet("", ssql);
				// Hochgeladen: die Markierung wird zurückgesetzt
				db.execSQL("update ansprechpartner set aenderung='' where Zaehler=?", new Object[] { id });

			} catch (Exception e) {
				Log.e("Error by HTTPClient", e.toString());
			}

		} catch (Exception e) {

			// Die SQL-Anfrage wurde nicht ausgefuehrt
			Log.e("Error by Database", e.toString());
		}
	}

	/**
	 * Sends one locally changed contact as an UPDATE keyed by its Zaehler, then clears its
	 * aenderung flag.
	 */
	private void uploadAnsprechpartner(String id) {

		statement = "select Zaehler, anrede, name, vorname, telefon1, telefon2, EMail from ansprechpartner where Zaehler=?";

		String result1 = "", result2 = "", result3 = "", result4 = "";

		try {
			// Ab hier wird der Aufruf einer SQL Abfrage in eine Datenbank gesteuert
			SQLiteDatabase db = dbhelper.getWritableDatabase();

			Cursor cursor = db.rawQuery(statement, new String[] { id });

			// Bewegt sich solange sich im Cursor Daten befinden, bewegt sich der Cursor zum
			// naechsten Datenfeld

			String result5 = "", result6 = "", result7 = "";
			while (cursor.moveToNext()) {

				// In den einzelnen Variablen werden die Daten entsprechend der Bezeichnung der
				// SQL Tabellen gespeichert
				result1 = cursor.getString(0);
				result2 = cursor.getString(1);
				result3 = cursor.getString(2);
				result4 = cursor.getString(3);
				result5 = cursor.getString(4);
				result6 = cursor.getString(5);
				result7 = cursor.getString(6);

			}
			cursor.close();

			try {

				connecDatasnap();

				// The WHERE uses the Zaehler read from the local row, so the server row with the
				// same counter is overwritten; Adresse is not changed.
				String ssql = "update ansprechpartner set Anrede='" + escapeSql(result2) + "', Name='" + escapeSql(result3) + "', Vorname='" + escapeSql(result4) + "', Telefon='" + escapeSql(result5) + "', Handy='" + escapeSql(result6) + "', EMail='" + escapeSql(result7) + "' WHERE Zaehler='" + escapeSql(result1) + "'";

					// The UPDATE goes through GetSQLDataSet rather than SetSQLDataSet; the
					// returned reader replaces the shared reader field.
					reader = proxy.GetSQLDataSet("", ssql);
					// Runs only when the server call did not throw, so failed contacts keep their
					// '1' flag for the next upload.
					db.execSQL("update ansprechpartner set aenderung='' where Zaehler=?", new Object[] { id });

			} catch (Exception e) {

				Log.e("Error by HTTPClient", e.toString());
			}

		} catch (Exception e) {

			// Die SQL-Anfrage wurde nicht ausgefuehrt
			Log.e("Error by Database", e.toString());
		}
	}

	/**
	 * Sends one locally created address as an INSERT for the current client, then clears its
	 * aenderung flag.
	 */
	private void uploadAdresseNeu(String id){

        String mandant = preferences.getString("mandant", "1");

		statement = "select _ID, anrede, firma1, name, vorname, strasse, plz, ort, land, telefon1, telefon2, EMail, art from adressen where _ID=?";

		String result2 = "", result3 = "", result4 = "", result5 = "", result6 = "", result7 = "", result8 = "",
				result9 = "", result10 = "", result11 = "";
		String result_art = "";

		try {
			// Ab hier wird der Aufruf einer SQL Abfrage in eine Datenbank gesteuert
			SQLiteDatabase db = dbhelper.getWritableDatabase();

			Cursor cursor = db.rawQuery(statement, new String[] { id });

			// Bewegt sich solange sich im Cursor Daten befinden, bewegt sich der Cursor zum naechsten Datenfeld
			while (cursor.moveToNext()) {

				// In den einzelnen Variablen werden die Daten entsprechend der Bezeichnung der
				// SQL Tabellen gespeichert
				result2 = cursor.getString(1);
				result3 = cursor.getString(2);
				result4 = cursor.getString(3);
				result5 = cursor.getString(4);
				result6 = cursor.getString(5);
				result7 = cursor.getString(6);
				result8 = cursor.getString(7);
				// Column 8 (land) is not read, so result9 to result11 hold telefon1, telefon2 and
				// EMail, and the country is not part of the upload; result_art comes from column
				// 12.
				result9 = cursor.getString(9);
				result10 = cursor.getString(10);
				result11 = cursor.getString(11);
				result_art = cursor.getString(12);

			}
			cursor.close();

				try {

					connecDatasnap();

                    // Only the E-Mail column name depends on the dialect, backticks for MySQL and
                    // brackets otherwise; _ID is not sent, so the server row does not get the
                    // local key.
                    String ssql = "INSERT INTO adressen (Mandant, Art, Anrede, Firma1, Name, Vorname, Strasse, Plz, Ort, Telefon, Telefon2, " + (mysql ? "`E-Mail`" : "[E-Mail]") + ") VALUES ('" + escapeSql(mandant) + "', '" + escapeSql(result_art) + "', '" + escapeSql(result2) + "', '" + escapeSql(result3) + "', '" + escapeSql(result4) + "', '" + escapeSql(result5) + "', '" + escapeSql(result6) + "', '" + escapeSql(result7) + "', '" + escapeSql(result8) + "', '" + escapeSql(result9) + "', '" + escapeSql(result10) + "', '" + escapeSql(result11) + "')";
                    proxy.SetSQLDataSet("", ssql);
                    // The aenderung flag is cleared only after SetSQLDataSet returned without an
                    // exception.
                    db.execSQL("update adressen set aenderung='' where _ID=?", new Object[] { id });

				} catch (Exception e) {

					Log.e("Error by HTTPClient", e.toString());
				}

		} catch (Exception e) {

			// Die SQL-Anfrage wurde nicht ausgefuehrt
			Log.e("Error by Database", e.toString());
		}

	}

	/**
	 * Sends one locally changed address as an UPDATE matched on its key and the current client,
	 * then clears its aenderung flag.
	 */
	private void uploadAdresse(String id) {

        String mandant = preferences.getString("mandant", "1");
		statement = "select _ID, anrede, firma1, name, vorname, strasse, plz, ort, land, telefon1, telefon2, art, EMail from adressen where _ID=?";

		String result1 = "", result2 = "", result3 = "", result4 = "", result5 = "", result6 = "", result7 = "", result8 = "",
				result10 = "";

		try {
			// Ab hier wird der Aufruf einer SQL Abfrage in eine Datenbank gesteuert
			SQLiteDatabase db = dbhelper.getWritableDatabase();

			Cursor cursor = db.rawQuery(statement, new String[] { id });

			String result11 = "", result12 = "", result13 = "";
			// Bewegt sich solange sich im Cursor Daten befinden, bewegt sich der Cursor zum naechsten Datenfeld
			while (cursor.moveToNext()) {

				// In den einzelnen Variablen werden die Daten entsprechend der Bezeichnung der
				// SQL Tabellen gespeichert
				result1 = cursor.getString(0);
				result2 = cursor.getString(1);
				result3 = cursor.getString(2);
				result4 = cursor.getString(3);
				result5 = cursor.getString(4);
				result6 = cursor.getString(5);
				result7 = cursor.getString(6);
				result8 = cursor.getString(7);
				// Index 8 (land) is skipped as in uploadAdresseNeu; result12 holds art and
				// result13 holds EMail.
				result10 = cursor.getString(9);
				result11 = cursor.getString(10);
				result12 = cursor.getString(11);
				result13 = cursor.getString(12);

			}
			cursor.close();


                try {

                    connecDatasnap();

                    // The WHERE combines the local _ID with the client number, so a server address
                    // belonging to another client is not updated.
                    String ssql = "update adressen set Art='" + escapeSql(result12) + "', Anrede='" + escapeSql(result2) + "', Firma1='" + escapeSql(result3) + "', Name='" + escapeSql(result4) + "', Vorname='" + escapeSql(result5) + "', Strasse='" + escapeSql(result6) + "', Plz='" + escapeSql(result7) + "', Ort='" + escapeSql(result8) + "', Telefon='" + escapeSql(result10) + "', Telefon2='" + escapeSql(result11) + "', " + (mysql ? "`E-Mail`" : "[E-Mail]") + "='" + escapeSql(result13) + "'"
                            + " WHERE Adresse='" + escapeSql(result1) + "' AND Mandant='" + escapeSql(mandant) + "'";

                    // Sent through GetSQLDataSet with an empty device id; an exception skips the
                    // flag reset, so the address stays flagged '1'.
                    reader = proxy.GetSQLDataSet("", ssql);
                    db.execSQL("update adressen set aenderung='' where _ID=?", new Object[] { id });

                } catch (Exception e) {

                    Log.e("Error by HTTPClient", e.toString());
                }

		} catch (Exception e) {

			// Die SQL-Anfrage wurde nicht ausgefuehrt
			Log.e("Error by Database", e.toString());
		}
		
	}

	// Maskiert einen Wert, damit er sicher in ein SQL-Literal für den Server eingesetzt werden kann
	private String escapeSql(String value) {
		// null becomes an empty string, so a NULL local column is sent as '' rather than as SQL
		// NULL.
		if (value == null) {
			return "";
		}
		String escaped = value;
		if (mysql) {
			// Only in MySQL mode are backslashes doubled, so a\b becomes a\\b before the quotes
			// are handled.
			escaped = escaped.replace("\\", "\\\\");
		}
		// Each single quote is doubled, so O'Brien becomes O''Brien and stays inside the quoted
		// literal it is placed in.
		return escaped.replace("'", "''");
	}

}
