/*
 * The statements in TABLES run in array order when the database file is first created. After that,
 * SQLiteOpenHelper calls onUpgrade only when DATABASE_VERSION rises above the version stored in
 * the file, and onUpgrade does nothing. So editing TABLES alone changes only newly created
 * databases.
 */
package de.talvelio.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local copy of the ERP data, Adressen.db. Text columns default to '' because rows
 * made on the device leave columns out and the screens compare every text with "". laenge and
 * breite are REAL so that the map screens' range queries compare them as numbers.
 */
public class StorageDBOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "Adressen.db";
	/**
	 * SQLiteOpenHelper stores this number in the file; raising it makes onUpgrade run once on each
	 * existing database.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * adressen._ID and the Zaehler columns of ansprechpartner and dokument are INTEGER PRIMARY
	 * KEY, so SQLite assigns them when an insert leaves them out. The other tables have no key and
	 * accept duplicate rows. The aenderung columns hold a change mark: the tests expect '1' after
	 * an edit, '2' for a record made on the device, and '' otherwise.
	 */
	private static final String[] TABLES = {
		"CREATE TABLE adressen (_ID INTEGER PRIMARY KEY, art TEXT DEFAULT '', anrede TEXT DEFAULT '',"
				+ " firma1 TEXT DEFAULT '', name TEXT DEFAULT '', vorname TEXT DEFAULT '', strasse TEXT DEFAULT '',"
				+ " plz TEXT DEFAULT '', ort TEXT DEFAULT '', land TEXT DEFAULT '', telefon1 TEXT DEFAULT '',"
				+ " telefon2 TEXT DEFAULT '', Umsatz TEXT DEFAULT '', Umsatz_Jahr TEXT DEFAULT '',"
				+ " Umsatz_VorJahr TEXT DEFAULT '', Umsatz_VorVorjahr TEXT DEFAULT '', warnung TEXT DEFAULT '',"
				+ " EMail TEXT DEFAULT '', laenge REAL DEFAULT '', breite REAL DEFAULT '', internet TEXT DEFAULT '',"
				+ " aenderung TEXT DEFAULT '')",
		"CREATE TABLE ansprechpartner (Zaehler INTEGER PRIMARY KEY, Adresse TEXT DEFAULT '', anrede TEXT DEFAULT '',"
				+ " name TEXT DEFAULT '', vorname TEXT DEFAULT '', telefon1 TEXT DEFAULT '', telefon2 TEXT DEFAULT '',"
				+ " EMail TEXT DEFAULT '', aenderung TEXT DEFAULT '')",
		"CREATE TABLE auftrag (auftrag TEXT DEFAULT '', kunde TEXT DEFAULT '', betrag TEXT DEFAULT '',"
				+ " offen TEXT DEFAULT '', datum TEXT DEFAULT '', vorgangsnummer TEXT DEFAULT '', waehrung TEXT DEFAULT '',"
				+ " bestellart TEXT DEFAULT '', zahlungsart TEXT DEFAULT '', lieferart TEXT DEFAULT '', art TEXT DEFAULT '')",
		"CREATE TABLE auftrag_art (art TEXT DEFAULT '', bezeichnung TEXT DEFAULT '')",
		"CREATE TABLE position (auftrag TEXT DEFAULT '', artikel TEXT DEFAULT '', anzahl TEXT DEFAULT '',"
				+ " preis TEXT DEFAULT '', pbezeichnung TEXT DEFAULT '', pos INTEGER, ek TEXT DEFAULT '',"
				+ " rabatt TEXT DEFAULT '', bestellnummer TEXT DEFAULT '')",
		"CREATE TABLE dokument (Zaehler INTEGER PRIMARY KEY, kunde TEXT DEFAULT '', titel TEXT DEFAULT '',"
				+ " mitarbeiter TEXT DEFAULT '', bemerkung TEXT DEFAULT '', datum TEXT DEFAULT '')",
		"CREATE TABLE dokument_adresse (kunde TEXT DEFAULT '')",
		"CREATE TABLE mitarbeiter (_ID TEXT DEFAULT '', login TEXT DEFAULT '', anrede TEXT DEFAULT '',"
				+ " name TEXT DEFAULT '', vorname TEXT DEFAULT '')",
		"CREATE TABLE zahlart (zahlungsart TEXT DEFAULT '', art TEXT DEFAULT '')",
		"CREATE TABLE bestellart (bestellart TEXT DEFAULT '', art TEXT DEFAULT '')",
		"CREATE TABLE anrede (_ID TEXT DEFAULT '', bezeichnung TEXT DEFAULT '')",
		"CREATE TABLE zeiten (kunde TEXT DEFAULT '', datum TEXT DEFAULT '', zeit TEXT DEFAULT '', fahrt TEXT DEFAULT '',"
				+ " stop_gps1 TEXT DEFAULT '', stop_gps2 TEXT DEFAULT '', start_gps1 TEXT DEFAULT '',"
				+ " start_gps2 TEXT DEFAULT '', mitarbeiter TEXT DEFAULT '', kommentar TEXT DEFAULT '',"
				+ " abteilung TEXT DEFAULT '', beschreibung TEXT DEFAULT '')"
	};

	public StorageDBOpenHelper(Context context) {
		// null selects the default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once, inside the helper's transaction, when the file does not exist yet; a failing
	 * statement aborts the whole creation.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL(table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema so far.
	}
}
