/*
 * Drives the address detail screens against one stored address and checks what each one shows and
 * which screen or intent each tap starts. Before each test, writeAddress inserts address 5 and
 * puts its id under "id" in the "Pref" preferences; the detail screens are built without an intent
 * and still show address 5, so that stored id is what selects the address. rows flattens the
 * detail list into strings, and tap clicks one row, runs the pending main-looper work and returns
 * the next started intent. Some tests change the database after the screen is built and then tap
 * again, so a tap reads the current row and not the one loaded at setup.
 */
package de.talvelio;

import static de.talvelio.TestSupport.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import de.talvelio.aenderungen.EditAdresseActivity;
import de.talvelio.aenderungen.NewAnsprechActivity;
import de.talvelio.aenderungen.NewVorgangActivity;
import de.talvelio.afsadressapp.AdressenListeActivity;
import de.talvelio.afsadressapp.AnsprechListeActivity;
import de.talvelio.afsadressapp.KundenEmailsActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.custom.searchresults;
import de.talvelio.details.DetailsEmailsActivity;
import de.talvelio.details.DetailsInformationActivity;
import de.talvelio.map.AdresseMapActivity;
import de.talvelio.tab.TabDetailsActivity;
import de.talvelio.tab.TabDetailsInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	@Before
	public void writeAddress() {
		local("insert into adressen (_ID, firma1, anrede, name, vorname, strasse, plz, ort, telefon1, telefon2, EMail, internet,"
				+ " warnung, laenge, breite) values (5, 'Muster GmbH', 'Herr', 'Muster', 'Max', 'Weg 1', '12345', 'Musterstadt',"
				+ " '0123', '', 'max@muster.de', 'http://muster.de', 'Zahlt spaet', 50.1, 8.6)");
		// commit() rather than apply() makes the id readable before the first activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("Pref", 0).edit().putString("id", "5").commit();
	}

	/**
	 * Turns the "kunde_warnung" default preference on or off. The detail screen only pops the
	 * warning text while this is true.
	 */
	private static void warnung(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("kunde_warnung", on).commit();
	}

	/**
	 * Each entry is firmaText, name and, when present, " | " plus the city line. A row with a null
	 * city line therefore has no bar at all, for example "3 Telefon2 nicht hinterlegt".
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			searchresults row = (searchresults) list.getAdapter().getItem(i);
			rows.add(row.getFirmaText() + " " + row.getName() + (row.getCityState() == null ? "" : " | " + row.getCityState()));
		}
		return rows;
	}

	private static Intent tap(DetailsInformationActivity activity, int row) {
		ListView list = activity.findViewById(R.id.listViewDetailFirma);
		// The row view comes from the adapter and is not taken from a laid-out list, so a click
		// works without a layout pass. Row index and id are passed as the same number.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Idling runs the click handling that the screen posts to the main thread. Without it,
		// getNextStartedActivity could still be empty.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the tap starts no activity, for example when it only opens a dialog.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void tabScreenCarriesItsThreeScreensAndItsMenuOpensNewVorgang() {
		TabDetailsActivity activity = Robolectric.buildActivity(TabDetailsActivity.class).setup().get();
		TabHost tabs = activity.getTabHost();
		// Each tab is checked by the activity class in its content intent, so the test does not
		// depend on the tab labels.
		assertEquals(DetailsInformationActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("Details")).getContentAsIntent().getComponent().getClassName());
		assertEquals(TabDetailsInfoActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("Infos")).getContentAsIntent().getComponent().getClassName());
		assertEquals(AnsprechListeActivity.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("Ansprechpartner")).getContentAsIntent().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.action_vorgang_new);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewVorgangActivity.class.getName(), intent.getComponent().getClassName());
		// The started intent is handed to the new screen as it is, just as the system would
		// deliver it.
		NewVorgangActivity vorgang = Robolectric.buildActivity(NewVorgangActivity.class, intent).setup().get();
		assertEquals("Position hinzufügen", ((TextView) vorgang.findViewById(R.id.buttonPositionAdd)).getText().toString());
	}

	@Test
	public void detailsListShowsSevenRowsWithPlaceholdersAndTheArchiveCode() {
		DetailsInformationActivity activity = Robolectric.buildActivity(DetailsInformationActivity.class).setup().get();
		// The leading digit of each entry is the row's firmaText code. With no stored document the
		// last row carries 6.
		assertEquals("[0 Muster GmbH | Herr Max Muster, 1 Weg 1 | Musterstadt 12345, 2 Telefon1 | 0123, 3 Telefon2 nicht hinterlegt,"
				+ " 4 E-Mail | max@muster.de, 5 Webseite | http://muster.de, 6 Alle Archivierten E-Mails]",
				rows((ListView) activity.findViewById(R.id.listViewDetailFirma)).toString());

		// Adding one document for address 5 turns the last row's code from 6 into 7. Emptying
		// firma1 and strasse and setting EMail to '-' makes those rows fall back to their "nicht
		// hinterlegt" texts. The address row then shows "- -", because plz and ort are still set.
		local("insert into dokument (kunde, titel) values ('5', 'Angebot')",
				"update adressen set firma1='', strasse='', EMail='-' where _ID=5");
		// Rebuilt because the list is filled when the screen is created.
		activity = Robolectric.buildActivity(DetailsInformationActivity.class).setup().get();
		assertEquals("[0 Firma nicht hinterlegt | Herr Max Muster, 1 Anschrift nicht hinterlegt | - -, 2 Telefon1 | 0123,"
				+ " 3 Telefon2 nicht hinterlegt, 4 E-Mail nicht hinterlegt, 5 Webseite | http://muster.de, 7 Alle Archivierten E-Mails]",
				rows((ListView) activity.findViewById(R.id.listViewDetailFirma)).toString());
	}

	@Test
	public void warningPopsUpOnlyWithTheSettingAndAText() {
		warnung(true);
		Robolectric.buildActivity(DetailsInformationActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Zahlt spaet", shadowOf(dialog).getMessage().toString());

		// Clears the recorded dialog so the next null check cannot be satisfied or spoiled by the
		// dialog from the first build.
		ShadowAlertDialog.reset();
		// A warning of '-' counts as empty, so no dialog appears even though the setting is on.
		local("update adressen set warnung='-' where _ID=5");
		Robolectric.buildActivity(DetailsInformationActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		warnung(false);
		// The text is restored here so that only the switched-off setting can explain the missing
		// dialog.
		local("update adressen set warnung='Zahlt spaet' where _ID=5");
		Robolectric.buildActivity(DetailsInformationActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rowTapsCallMailBrowseAndOpenTheMapAndTheDocuments() {
		DetailsInformationActivity activity = Robolectric.buildActivity(DetailsInformationActivity.class).setup().get();

		Intent map = tap(activity, 1);
		assertEquals(AdresseMapActivity.class.getName(), map.getComponent().getClassName());
		// Tapping the address row stores "plz strasse" under map_suche in the "Pref" preferences;
		// the map screen reads it from there.
		assertEquals("12345 Weg 1", activity.getSharedPreferences("Pref", 0).getString("map_suche", null));

		Intent call = tap(activity, 2);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0123", call.getDataString());
		// The update happens after the screen was built, and the second phone row still dials the
		// new number, so the number is read at tap time.
		local("update adressen set telefon2='0456' where _ID=5");
		assertEquals("tel:0456", tap(activity, 3).getDataString());

		Intent chooser = tap(activity, 4);
		// The mail is wrapped in a chooser, so the real send intent sits in the chooser's
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("max@muster.de", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Sehr geehrter Herr Max Muster", mail.getStringExtra(Intent.EXTRA_TEXT));
		// With any salutation other than Herr, the greeting switches to the neutral "Sehr
		// geehrte/r" form followed by anrede, vorname and name.
		local("update adressen set anrede='Dr.' where _ID=5");
		assertEquals("Sehr geehrte/r Dr. Max Muster",
				((Intent) tap(activity, 4).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		Intent web = tap(activity, 5);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://muster.de", web.getDataString());
		local("update adressen set internet='www.muster.de' where _ID=5");
		assertEquals("http://www.muster.de", tap(activity, 5).getDataString());
		local("update adressen set internet='muster.de' where _ID=5");
		assertEquals("http://www.muster.de", tap(activity, 5).getDataString());
		local("update adressen set internet='https://muster.de' where _ID=5");
		assertEquals("https://muster.de", tap(activity, 5).getDataString());

		assertEquals(KundenEmailsActivity.class.getName(), tap(activity, 6).getComponent().getClassName());
	}

	@Test
	public void backGoesToTheAddressList() {
		DetailsInformationActivity activity = Robolectric.buildActivity(DetailsInformationActivity.class).setup().get();
		// Back does not simply pop the stack: the screen finishes itself and explicitly starts the
		// address list.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(AdressenListeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void companyRowOffersEditingTheAddressAndANewContact() {
		DetailsInformationActivity activity = Robolectric.buildActivity(DetailsInformationActivity.class).setup().get();
		String[] expected = {EditAdresseActivity.class.getName(), NewAnsprechActivity.class.getName()};
		for (int choice = 0; choice < expected.length; choice++) {
			// Tapping the company row starts nothing directly. It opens a choice dialog, which is
			// why the result must be null on every pass.
			assertNull(tap(activity, 0));
			// The dialog fragment is found under the tag "Pref". Each loop pass taps again and
			// therefore gets a fresh dialog.
			DialogFragment pick = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Pref");
			AlertDialog dialog = (AlertDialog) pick.getDialog();
			assertTrue(dialog.isShowing());
			// Item 0 leads to editing the address and item 1 to a new contact. The order of
			// expected must match this.
			shadowOf(dialog).clickOnItem(choice);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(expected[choice], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			// Choosing an item also dismisses the dialog.
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void documentsAreListedNewestFirstAndATapShowsTitelAndBemerkung() {
		// The third document belongs to address 6 and must not appear. The two documents of
		// address 5 are inserted oldest first, so the expected order shows that the list sorts by
		// datum and not by insertion order.
		local("insert into mitarbeiter (_ID, login, anrede, name, vorname) values ('3', 'mm', 'Herr', 'Maier', 'Max')",
				"insert into dokument (kunde, titel, mitarbeiter, bemerkung, datum) values ('5', 'Altes Angebot', '3', 'Erster Text', '2025-01-02')",
				"insert into dokument (kunde, titel, mitarbeiter, bemerkung, datum) values ('5', 'Neue Rechnung', '3', 'Zweiter Text', '2026-05-06')",
				"insert into dokument (kunde, titel, mitarbeiter, bemerkung, datum) values ('6', 'Altes Angebot (Kopie)', '3', 'Anderer Kunde', '2026-06-01')");
		KundenEmailsActivity activity = Robolectric.buildActivity(KundenEmailsActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listViewKundenEmails);

		assertEquals(2, list.getAdapter().getCount());
		searchresults first = (searchresults) list.getAdapter().getItem(0);
		// For document rows, the name holds the title, the city line holds the employee looked up
		// through mitarbeiter, and the phone field holds the date.
		assertEquals("Neue Rechnung | Mitarbeiter: Herr Maier Max | Datum: 2026-05-06",
				first.getName() + " | " + first.getCityState() + " | " + first.getPhone());
		assertEquals("Altes Angebot", ((searchresults) list.getAdapter().getItem(1)).getName());

		// Row 1 is the older document. Its intent opens a mail view that shows titel as the
		// subject and bemerkung as the body.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		DetailsEmailsActivity email = Robolectric.buildActivity(DetailsEmailsActivity.class, intent).setup().get();
		assertEquals("Altes Angebot", ((TextView) email.findViewById(R.id.textViewEmailBetreff)).getText().toString());
		assertEquals("Erster Text", ((TextView) email.findViewById(R.id.textViewEmailInhalt)).getText().toString());
	}
}
