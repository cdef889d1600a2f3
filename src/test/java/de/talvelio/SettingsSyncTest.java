/*
 * Runs the settings screen's download, change download and upload against a live server through
 * TestSupport's server and local SQL helpers. Before each test every server table in TABLES is
 * emptied, and the default preferences are pointed at the test server with mysql and komplett
 * switched on. sync builds a new settings screen for each run and clicks one menu item, so
 * preferences written before the call are the ones the run sees. It then waits for the progress
 * dialog to close before any check. Assertions compare local rows with server rows, or the reverse
 * for the upload.
 */
package de.talvelio;

import static de.talvelio.TestSupport.local;
import static de.talvelio.TestSupport.localValue;
import static de.talvelio.TestSupport.server;
import static de.talvelio.TestSupport.serverValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import de.talvelio.afsadressapp.R;
import de.talvelio.settings.SettingsActivity;
import de.talvelio.splash.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest {

	/**
	 * Every server table a test may fill. A table left out here would keep rows from earlier
	 * tests.
	 */
	private static final String[] TABLES = {"anrede", "adressen", "ansprechpartner", "auftrag", "auftrag_art",
			"positionen", "dokument", "mitarbeiter", "zahlart", "bestellart"};

	@Before
	public void pointSettingsAtTheServer() throws Exception {
		for (String table : TABLES) {
			server("DELETE FROM " + table);
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("pfad", TestSupport.SERVER_HOST).putString("port", TestSupport.SERVER_PORT)
				.putBoolean("mysql", true).putBoolean("komplett", true).commit();
	}

	/**
	 * Each call builds a new screen. That is also why a second sync in one test picks up state
	 * such as the stored download date.
	 */
	private SettingsActivity sync(int menuItem) throws Exception {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(menuItem);
		TestSupport.waitForProgressDialog();
		return activity;
	}

	@Test
	public void fullDownloadFillsEveryLocalTable() throws Exception {
		server("INSERT INTO anrede VALUES (1, 'Herr')",
				"INSERT INTO adressen (Adresse, Art, Anrede, Firma1, Name, Vorname, Strasse, Plz, Ort, Land, Telefon,"
						+ " Umsatz, Umsatz_Jahr, Umsatz_Vorjahr, Umsatz_VorVorjahr, `E-Mail`, Laenge, Breite, Telefon2, Internet, Warnung)"
						+ " VALUES (7, 1, 'Herr', 'Muster GmbH', 'Muster', 'Max', 'Weg 1', '12345', 'Musterstadt', 'D',"
						+ " '0123', 1000.5, 300, 200, 100, 'info@muster.de', 50.1, 8.6, '0789', 'www.muster.de', 'Zahlt spaet')",
				"INSERT INTO adressen (Adresse, Firma1, Mandant) VALUES (8, 'Anderer Mandant', '2')",
				"INSERT INTO ansprechpartner (Zaehler, Adresse, Anrede, Vorname, Name, Telefon, EMail)"
						+ " VALUES (3, 7, 'Frau', 'Erika', 'Muster', '0456', 'erika@muster.de')",
				"INSERT INTO auftrag (Auftrag, Adresse1, Betrag, Offen, Vorgangsdatum, Vorgangsnummer, Bestellart,"
						+ " Zahlungsart, Lieferart, Art) VALUES (11, 7, 99.5, 10, '2026-03-01', 'R-11', 1, 2, 3, 4)",
				"INSERT INTO auftrag (Auftrag, Adresse1, Betrag, Offen, Vorgangsdatum, Storniert) VALUES (12, 7, 1, 1, '2026-03-02', TRUE)",
				"INSERT INTO auftrag_art VALUES (4, 'Rechnung')",
				"INSERT INTO positionen VALUES (11, 'A1', 1, 'B1', 'Schraube', 2, 1.5, 3.5, 10)",
				"INSERT INTO dokument VALUES (7, 5, 'Angebot', 'Text', '2026-02-03 10:00:00')",
				"INSERT INTO mitarbeiter (Mitarbeiter, Anmeldename, Anrede, Name, Vorname) VALUES (5, 'mm', 'Herr', 'Maier', 'Max')",
				"INSERT INTO zahlart VALUES (2, 'Bar')",
				"INSERT INTO bestellart VALUES (1, 'Telefon')");

		// The address with Mandant '2' and the cancelled order (Storniert) are not copied, as the
		// counts of 1 below show. The server table positionen lands in the local table position,
		// and Zaehler and Adresse stay the contact's key.
		sync(R.id.action_abgleich_download);

		assertEquals("Muster GmbH", localValue("select firma1 from adressen where _ID=7"));
		assertEquals("1", localValue("select art from adressen where _ID=7"));
		assertEquals("50.1", localValue("select laenge from adressen where _ID=7"));
		assertEquals("0789|www.muster.de|Zahlt spaet", localValue("select telefon2 || '|' || internet || '|' || warnung from adressen where _ID=7"));
		assertEquals("1", localValue("select count(*) from adressen"));
		assertEquals("Erika", localValue("select vorname from ansprechpartner where Zaehler=3 and Adresse='7'"));
		assertEquals("2026-03-01", localValue("select datum from auftrag where auftrag='11'"));
		assertEquals("1", localValue("select count(*) from auftrag"));
		assertEquals("Rechnung", localValue("select bezeichnung from auftrag_art where art='4'"));
		assertEquals("Schraube", localValue("select pbezeichnung from position where auftrag='11'"));
		// The document's date-time is cut down to its date part.
		assertEquals("2026-02-03", localValue("select datum from dokument where kunde='7' and titel='Angebot'"));
		assertEquals("mm", localValue("select login from mitarbeiter where _ID='5'"));
		assertEquals("Bar", localValue("select art from zahlart where zahlungsart='2'"));
		assertEquals("Telefon", localValue("select art from bestellart where bestellart='1'"));
		assertEquals("Herr", localValue("select bezeichnung from anrede where _ID='1'"));
		// A full download stores download_date in "Pref". The change download depends on it.
		assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("Pref", 0).getString("download_date", null));
	}

	@Test
	public void downloadWithoutKomplettReplacesOnlyTheChosenTables() throws Exception {
		local("insert into adressen (_ID, firma1) values (1, 'Lokal')",
				"insert into ansprechpartner (Zaehler, name) values (1, 'Alt')");
		server("INSERT INTO adressen (Adresse, Firma1) VALUES (2, 'Server')",
				"INSERT INTO ansprechpartner (Zaehler, Adresse, Name) VALUES (2, 2, 'Neu')");
		// komplett off with only abgleich_ansprech set: the contact table is replaced from the
		// server, while the local address row survives.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("komplett", false).putBoolean("abgleich_ansprech", true).commit();

		sync(R.id.action_abgleich_download);

		assertEquals("Lokal", localValue("select group_concat(firma1) from adressen"));
		assertEquals("Neu", localValue("select group_concat(name) from ansprechpartner"));
	}

	@Test
	public void downloadWithoutAPortClosesItsDialogAndKeepsTheLocalData() throws Exception {
		local("insert into adressen (_ID, firma1) values (1, 'Lokal')");
		// Without a port the run still closes its progress dialog and leaves the local data
		// untouched.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("port").commit();

		sync(R.id.action_abgleich_download);

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Lokal", localValue("select group_concat(firma1) from adressen"));
	}

	@Test
	public void changeDownloadNeedsAFullDownloadFirst() throws Exception {
		local("insert into adressen (_ID, firma1) values (1, 'Lokal')");

		sync(R.id.action_abgleich_aenderung);

		// With no download_date stored, the change download stops with this toast and changes
		// nothing.
		assertEquals("Es wurde noch kein komplett Abgleich durchgeführt!", ShadowToast.getTextOfLatestToast());
		assertEquals("Lokal", localValue("select firma1 from adressen where _ID=1"));
	}

	@Test
	public void changeDownloadBringsTheAddressesChangedSinceTheFullDownload() throws Exception {
		// The contact row is stamped before the full download and address 8 is later stamped
		// before it too, so neither counts as changed. Address 7 is stamped after it and is the
		// only row the change download brings in.
		server("INSERT INTO adressen (Adresse, Firma1, Laenge, Breite) VALUES (7, 'Alt GmbH', 50, 8)",
				"INSERT INTO adressen (Adresse, Firma1, Laenge, Breite) VALUES (8, 'Bleibt GmbH', 50, 8)",
				"INSERT INTO ansprechpartner (Zaehler, Adresse, Name, `Update`) VALUES (3, 8, 'Bleibt', NOW() - INTERVAL 1 HOUR)");
		sync(R.id.action_abgleich_download);
		server("UPDATE adressen SET Firma1 = 'Neu GmbH', `Update` = NOW() + INTERVAL 1 HOUR WHERE Adresse = 7",
				"UPDATE adressen SET Firma1 = 'Geaendert vorher', `Update` = NOW() - INTERVAL 1 HOUR WHERE Adresse = 8");

		sync(R.id.action_abgleich_aenderung);

		assertEquals("Neu GmbH", localValue("select firma1 from adressen where _ID=7"));
		assertEquals("Bleibt GmbH", localValue("select firma1 from adressen where _ID=8"));
		assertEquals("Bleibt", localValue("select name from ansprechpartner where Zaehler=3"));
	}

	@Test
	public void uploadUpdatesChangedAndInsertsNewRowsOnTheServer() throws Exception {
		server("INSERT INTO adressen (Adresse, Firma1, Ort) VALUES (7, 'Alt GmbH', 'Altstadt')",
				"INSERT INTO ansprechpartner (Zaehler, Adresse, Name) VALUES (3, 7, 'Alt')");
		// aenderung '1' updates the server row with the same key, '2' inserts a new server row,
		// and an empty value is skipped. Address 90 and contact 40 are therefore found on the
		// server by name and not by their local ids.
		local("insert into adressen (_ID, firma1, ort, art, aenderung) values (7, 'Neu GmbH', 'Neustadt', '2', '1')",
				"insert into adressen (_ID, firma1, ort, art, aenderung) values (90, 'Geraet GmbH', 'Hier', '1', '2')",
				"insert into adressen (_ID, firma1, aenderung) values (91, 'Unveraendert', '')",
				"insert into ansprechpartner (Zaehler, Adresse, name, telefon1, aenderung) values (3, '7', 'Neu', '0123', '1')",
				"insert into ansprechpartner (Zaehler, Adresse, name, EMail, aenderung) values (40, '7', 'Zusatz', 'z@x.de', '2')");

		sync(R.id.action_abgleich_upload);

		assertEquals("Neu GmbH|Neustadt|2", serverValue("SELECT CONCAT_WS('|', Firma1, Ort, Art) FROM adressen WHERE Adresse = 7"));
		assertEquals("Hier|1", serverValue("SELECT CONCAT_WS('|', Ort, Art) FROM adressen WHERE Firma1 = 'Geraet GmbH'"));
		assertNull(serverValue("SELECT Adresse FROM adressen WHERE Firma1 = 'Unveraendert'"));
		assertEquals("Neu|0123", serverValue("SELECT CONCAT_WS('|', Name, Telefon) FROM ansprechpartner WHERE Zaehler = 3"));
		assertEquals("7|z@x.de", serverValue("SELECT CONCAT_WS('|', Adresse, EMail) FROM ansprechpartner WHERE Name = 'Zusatz'"));

		// A second upload must not insert the rows marked '2' again. The counts of 1 below check
		// this.
		sync(R.id.action_abgleich_upload);
		assertEquals("1|1", serverValue("SELECT CONCAT_WS('|', (SELECT COUNT(*) FROM adressen WHERE Firma1 = 'Geraet GmbH'),"
				+ " (SELECT COUNT(*) FROM ansprechpartner WHERE Name = 'Zusatz'))"));
	}

	@Test
	public void settingsScreenShowsItsPreferencesAndAboutOpensFromTheMenu() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The keys cover the server fields, the sync switches and the warning switch that the
		// other tests write.
		for (String key : new String[] {"pfad", "port", "mandant", "mysql", "komplett", "abgleich_kunde", "abgleich_ansprech",
				"abgleich_umsaetze", "abgleich_position", "abgleich_email", "abgleich_mitarbeiter", "abgleich_anrede",
				"abgleich_zahlart", "abgleich_bestellart", "kunde_warnung"}) {
			assertNotNull(key, activity.findPreference(key));
		}

		shadowOf(activity).clickMenuItem(R.id.action_about);
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.textViewAboutVersion)).getText().toString());
	}
}
