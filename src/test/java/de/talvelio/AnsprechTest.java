/*
 * Robolectric tests of the contact screens: the list for one address, the details with call and
 * mail actions, editing, adding and back navigation. writeContacts adds two contacts for address
 * '5' and one for '6', and selects '5' through the 'id' entry of 'Pref'. The chosen contact is
 * passed in 'ansprech_zaehler', which zaehler sets. rows prints firmaText, name and cityState when
 * set, and tap clicks a row and returns the intent that the click started.
 */
package de.talvelio;

import static de.talvelio.TestSupport.local;
import static de.talvelio.TestSupport.localValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.talvelio.aenderungen.AnsprechAendernActivity;
import de.talvelio.aenderungen.NewAnsprechActivity;
import de.talvelio.afsadressapp.AdressenListeActivity;
import de.talvelio.afsadressapp.AnsprechListeActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.custom.searchresults;
import de.talvelio.details.AnsprechDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnsprechTest {

	/**
	 * The six edit fields in the order of the columns they show: anrede, name, vorname, telefon1,
	 * telefon2, EMail.
	 */
	private static final int[] EDIT_FIELDS = {R.id.editTextAnsprechAnrede, R.id.editTextAnsprechName, R.id.editTextAnsprechVorname,
			R.id.editTextAnsprechTelefon, R.id.editTextAnsprechHandy, R.id.editTextAnsprechEmail};

	@Before
	public void writeContacts() {
		// Zaehler 3 belongs to address '6' and must not appear in the list for '5'.
		local("insert into ansprechpartner (Zaehler, Adresse, anrede, name, vorname, telefon1, telefon2, EMail)"
						+ " values (1, '5', 'Frau', 'Muster', 'Erika', '0123', '0170', 'erika@muster.de')",
				"insert into ansprechpartner (Zaehler, Adresse, anrede, name, vorname, telefon1) values (2, '5', 'Herr', 'Beispiel', 'Bernd', '0456')",
				"insert into ansprechpartner (Zaehler, Adresse, name, vorname) values (3, '6', 'Fremd', 'Fritz')");
		RuntimeEnvironment.getApplication().getSharedPreferences("Pref", 0).edit().putString("id", "5").commit();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			searchresults row = (searchresults) list.getAdapter().getItem(i);
			// The detail rows leave cityState null, so it is printed only when set; an empty
			// string still prints as ' | '.
			rows.add(row.getFirmaText() + " | " + row.getName() + (row.getCityState() == null ? "" : " | " + row.getCityState()));
		}
		return rows;
	}

	private static Intent tap(android.app.Activity activity, ListView list, int row) {
		// A freshly built row view is passed with the row number as both position and id, matching
		// the adapters' getItemId.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void zaehler(String zaehler) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Pref", 0).edit().putString("ansprech_zaehler", zaehler).commit();
	}

	@Test
	public void listShowsThisAddressesContactsAndATapOpensTheTappedOne() {
		AnsprechListeActivity activity = Robolectric.buildActivity(AnsprechListeActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listViewAnsprechpartner);
		// Each list row shows name and vorname as firmaText, then EMail, then telefon1. The second
		// contact has no EMail, so its middle part is empty.
		assertEquals("[Muster Erika | erika@muster.de | 0123, Beispiel Bernd |  | 0456]", rows(list).toString());

		Intent details = tap(activity, list, 1);
		// The tapped contact's Zaehler is stored, not the row position: position 1 is Zaehler 2.
		assertEquals("2", activity.getSharedPreferences("Pref", 0).getString("ansprech_zaehler", null));
		assertEquals(AnsprechDetailsActivity.class.getName(), details.getComponent().getClassName());
	}

	@Test
	public void detailsShowFourRowsAndCallAndMailOnTap() {
		zaehler("2");
		AnsprechDetailsActivity activity = Robolectric.buildActivity(AnsprechDetailsActivity.class).setup().get();
		// The four rows are the full name (anrede, vorname, name), then telefon1, telefon2 and
		// EMail. An empty value shows as 'Nicht hinterlegt'.
		assertEquals("[Ansprechpartner | Herr Bernd Beispiel, Telefon | 0456, Handy | Nicht hinterlegt, E-Mail | Nicht hinterlegt]",
				rows((ListView) activity.findViewById(R.id.listViewAnsprechDetails)).toString());

		zaehler("1");
		activity = Robolectric.buildActivity(AnsprechDetailsActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listViewAnsprechDetails);
		assertEquals("Handy | 0170", rows(list).get(2));

		// Rows 1 and 2 start ACTION_CALL with a tel: URI built from telefon1 or telefon2. Row 3
		// starts a chooser that wraps an ACTION_SEND intent holding the EMail and a salutation
		// built from anrede, vorname and name.
		Intent call = tap(activity, list, 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0123", call.getDataString());
		assertEquals("tel:0170", tap(activity, list, 2).getDataString());
		Intent mail = tap(activity, list, 3).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("erika@muster.de", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Sehr geehrte Frau Erika Muster", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Both menu items only start their screens; the edit screen then finds its contact through
		// 'ansprech_zaehler'.
		shadowOf(activity).clickMenuItem(R.id.action_ansprech_edit);
		assertEquals(AnsprechAendernActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_ansprech_new_ansprech);
		assertEquals(NewAnsprechActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editSavesOnlyTheFilledFieldsAndAnEmptyFormFails() {
		zaehler("1");
		AnsprechAendernActivity activity = Robolectric.buildActivity(AnsprechAendernActivity.class).setup().get();
		String[] filled = new String[EDIT_FIELDS.length];
		for (int i = 0; i < EDIT_FIELDS.length; i++) {
			filled[i] = ((EditText) activity.findViewById(EDIT_FIELDS[i])).getText().toString();
		}
		assertEquals("[Frau, Muster, Erika, 0123, 0170, erika@muster.de]", java.util.Arrays.toString(filled));

		((EditText) activity.findViewById(R.id.editTextAnsprechVorname)).setText("");
		((EditText) activity.findViewById(R.id.editTextAnsprechTelefon)).setText("0999");
		activity.findViewById(R.id.buttonAenderungspeichern).performClick();
		assertEquals("Erika|0999|1", localValue("select vorname || '|' || telefon1 || '|' || aenderung from ansprechpartner where Zaehler=1"));
		assertEquals("Erolgreich gespeichert", ShadowToast.getTextOfLatestToast());

		// aenderung is cleared so the failed save below can show that it is not set again.
		local("update ansprechpartner set aenderung='' where Zaehler=1");
		for (int field : EDIT_FIELDS) {
			((EditText) activity.findViewById(field)).setText("");
		}
		// With all six fields empty, the save fails with the failure toast and changes nothing.
		activity.findViewById(R.id.buttonAenderungspeichern).performClick();
		assertEquals("Misserfolg beim speichern", ShadowToast.getTextOfLatestToast());
		assertEquals("Muster|0999|", localValue("select name || '|' || telefon1 || '|' || aenderung from ansprechpartner where Zaehler=1"));
	}

	@Test
	public void editOpensAContactWithoutAMobileNumber() {
		// An explicit NULL in telefon2 overrides the column default '', so the form must also open
		// a contact without a mobile number.
		local("insert into ansprechpartner (Zaehler, Adresse, name, telefon2) values (4, '5', 'Ohne Handy', NULL)");
		zaehler("4");
		AnsprechAendernActivity activity = Robolectric.buildActivity(AnsprechAendernActivity.class).setup().get();
		assertEquals("Ohne Handy", ((EditText) activity.findViewById(R.id.editTextAnsprechName)).getText().toString());
	}

	@Test
	public void newContactThatCannotBeStoredShowsOnlyTheError() {
		NewAnsprechActivity activity = Robolectric.buildActivity(NewAnsprechActivity.class).setup().get();
		// The table is dropped after the screen is built, so the insert fails only on save. Then
		// only the error toast shows and no screen is started.
		local("drop table ansprechpartner");
		activity.findViewById(R.id.buttonNewAnsprechspeichern).performClick();

		assertEquals("Fehler!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backFromTheContactListAndTheNewContactGoesToTheAddressList() {
		// Back from either screen finishes it and starts the address list.
		for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(AnsprechListeActivity.class, NewAnsprechActivity.class)) {
			android.app.Activity activity = Robolectric.buildActivity(screen).setup().get();
			activity.onBackPressed();
			assertTrue(activity.isFinishing());
			assertEquals(AdressenListeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void newContactIsStoredForTheAddress() {
		NewAnsprechActivity activity = Robolectric.buildActivity(NewAnsprechActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.editTextNewAnsprechAnrede)).setText("Frau");
		((EditText) activity.findViewById(R.id.editTextNewAnsprechName)).setText("Neu");
		((EditText) activity.findViewById(R.id.editTextNewAnsprechVorname)).setText("Nina");
		((EditText) activity.findViewById(R.id.editTextNewAnsprechEmail)).setText("nina@neu.de");
		activity.findViewById(R.id.buttonNewAnsprechspeichern).performClick();

		// The new contact is tied to the address id in 'Pref' ('5') and gets aenderung '2', as a
		// new address does.
		assertEquals("5|Frau|Nina|nina@neu.de|2",
				localValue("select Adresse || '|' || anrede || '|' || vorname || '|' || EMail || '|' || aenderung from ansprechpartner where name='Neu'"));
		assertEquals("Erfolgreich!", ShadowToast.getTextOfLatestToast());
	}
}
