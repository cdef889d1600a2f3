/*
 * Robolectric tests that drive the address screens through their views and check both what the
 * screens show and what they write to the local database through TestSupport. Each test starts
 * from three addresses with _ID 1 to 3 and art 0, 1 and 2. The shared preferences 'Pref' carry the
 * selected address id from screen to screen. The rows helper flattens the list adapter's items so
 * that a whole list can be compared as one string.
 */
package de.talvelio;

import static de.talvelio.TestSupport.local;
import static de.talvelio.TestSupport.localValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import de.talvelio.aenderungen.EditAdresseActivity;
import de.talvelio.aenderungen.NewCustomerActivity;
import de.talvelio.afsadressapp.AdressenListeActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.custom.searchresults;
import de.talvelio.tab.TabDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdressenListeTest {

	@Before
	public void writeAddresses() {
		// Row 2 has an empty strasse and row 3 adds anrede, vorname, name and telefon1, so the
		// short address and the edit form each get more than one case.
		local("insert into adressen (_ID, art, firma1, strasse, plz, ort) values (1, '0', 'Muster GmbH', 'Weg 1', '12345', 'Musterstadt')",
				"insert into adressen (_ID, art, firma1, strasse, plz, ort) values (2, '1', 'Beispiel AG', '', '55116', 'Mainz')",
				"insert into adressen (_ID, art, firma1, anrede, vorname, name, telefon1, strasse, plz, ort) "
						+ "values (3, '2', 'Musterhaus KG', 'Herr', 'Karl', 'Neu', '0123', 'Allee 2', '10115', 'Berlin')");
	}

	/**
	 * Each item is formatted as image code, name and cityState; the items carry the same texts the
	 * row views show.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			searchresults row = (searchresults) list.getAdapter().getItem(i);
			rows.add(row.getImage() + " " + row.getName() + " | " + row.getCityState());
		}
		return rows;
	}

	@Test
	public void listShowsTheAddressesWithTheirShortAddressAndArt() {
		AdressenListeActivity activity = Robolectric.buildActivity(AdressenListeActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listViewAdressen);

		// The short address is plz and ort, then a comma and strasse when strasse is set. Without
		// a street it is plz and ort followed by a single space, as for _ID 2.
		assertEquals("[0 Muster GmbH | 12345 Musterstadt, Weg 1, 1 Beispiel AG | 55116 Mainz , 2 Musterhaus KG | 10115 Berlin, Allee 2]",
				rows(list).toString());
		// getView is called without a recycled view, so the icon comes straight from the art '1'
		// mapping to art_lieferant.
		assertEquals(R.drawable.art_lieferant, shadowOf(((android.widget.ImageView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.imageViewDetailsBild)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchFindsTheTrimmedTermInFirma1AndAnEmptyTermFindsAll() {
		AdressenListeActivity activity = Robolectric.buildActivity(AdressenListeActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listViewAdressen);
		EditText suche = activity.findViewById(R.id.editTextSuche);

		// Leading and trailing spaces are dropped: 'ster' matches _ID 1 and 3 but not 2.
		suche.setText("  ster  ");
		// The keyboard's search action and the search button both run the search, and the next
		// step uses the button.
		suche.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("[0 Muster GmbH | 12345 Musterstadt, Weg 1, 2 Musterhaus KG | 10115 Berlin, Allee 2]", rows(list).toString());

		// A lower-case term matches the capitalised company, so the match ignores case.
		suche.setText("beispiel");
		activity.findViewById(R.id.imageButtonSuche).performClick();
		assertEquals("[1 Beispiel AG | 55116 Mainz ]", rows(list).toString());

		// An empty term matches all three rows.
		suche.setText("");
		activity.findViewById(R.id.imageButtonSuche).performClick();
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void tapStoresIdAndFirmaAndOpensTheDetails() {
		AdressenListeActivity activity = Robolectric.buildActivity(AdressenListeActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listViewAdressen);

		// Position 1 holds _ID 2. The tap stores the row's _ID, not its position, together with
		// the company name, and then starts the details tab screen.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		SharedPreferences pref = activity.getSharedPreferences("Pref", 0);
		assertEquals("2", pref.getString("id", null));
		assertEquals("Beispiel AG", pref.getString("adresse_firma", null));
		assertEquals(TabDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newCustomerIsStoredWithItsArtAndShownInTheList() {
		AdressenListeActivity list = Robolectric.buildActivity(AdressenListeActivity.class).setup().get();
		// The menu item starts NewCustomerActivity, and the test builds that screen from the
		// started intent so it follows the real navigation.
		shadowOf(list).clickMenuItem(R.id.action_create_new_costumer);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(NewCustomerActivity.class.getName(), intent.getComponent().getClassName());

		NewCustomerActivity activity = Robolectric.buildActivity(NewCustomerActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.editTextEditFirma)).setText("Neu AG");
		((EditText) activity.findViewById(R.id.editTextEditOrt)).setText("Berlin");
		((EditText) activity.findViewById(R.id.editTextEditPLZ)).setText("10115");
		((Spinner) activity.findViewById(R.id.spinnerNewCostumer)).setSelection(2);
		// Idling the main looper lets queued work, such as the spinner's selection callback, run
		// before the save.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.buttonEditSpeichern).performClick();

		// A new address gets aenderung '2', while the edit test below expects '1'.
		assertEquals("2|2|Berlin", localValue("select aenderung || '|' || art || '|' || ort from adressen where firma1='Neu AG'"));
		Intent back = shadowOf(activity).getNextStartedActivity();
		// The intent that saving starts is used to open the list again. The new row must be in it,
		// ending in a space because no street was entered.
		AdressenListeActivity shown = Robolectric.buildActivity(AdressenListeActivity.class, back).setup().get();
		assertTrue(rows((ListView) shown.findViewById(R.id.listViewAdressen)).contains("2 Neu AG | 10115 Berlin "));
	}

	@Test
	public void editWritesTheFilledFieldsAndAnEmptyFormFails() {
		// EditAdresseActivity reads the address to edit from the 'id' entry of 'Pref', so that
		// entry is set before the screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("Pref", 0).edit().putString("id", "3").commit();
		EditAdresseActivity activity = Robolectric.buildActivity(EditAdresseActivity.class).setup().get();
		EditText firma = activity.findViewById(R.id.editTextEditFirma);
		EditText telefon = activity.findViewById(R.id.editTextEditTelefon);
		assertEquals("Musterhaus KG", firma.getText().toString());
		assertEquals("0123", telefon.getText().toString());
		// The spinner position follows art: _ID 3 has art '2'.
		assertEquals(2, ((Spinner) activity.findViewById(R.id.spinnerEditCostumer)).getSelectedItemPosition());

		firma.setText("Musterhaus Neu KG");
		// Emptying a field keeps its stored value, so telefon1 stays '0123' while the new EMail is
		// stored trimmed.
		telefon.setText("");
		((EditText) activity.findViewById(R.id.editTextEditEmail)).setText(" neu@musterhaus.de ");
		activity.findViewById(R.id.buttonEditSpeichern).performClick();
		assertEquals("Musterhaus Neu KG|0123|neu@musterhaus.de|1",
				localValue("select firma1 || '|' || telefon1 || '|' || EMail || '|' || aenderung from adressen where _ID=3"));
		assertEquals("Erolgreich gespeichert", ShadowToast.getTextOfLatestToast());

		// aenderung is cleared so the failed save below can show that it is not set again.
		local("update adressen set aenderung='' where _ID=3");
		int[] fields = {R.id.editTextEditFirma, R.id.editTextEditAnrede, R.id.editTextEditName, R.id.editTextEditVorname,
				R.id.editTextEditOrt, R.id.editTextEditPLZ, R.id.editTextEditStrasse, R.id.editTextEditTelefon,
				R.id.editTextEditHandy, R.id.editTextEditEmail};
		for (int field : fields) {
			((EditText) activity.findViewById(field)).setText("");
		}
		// With every field empty, nothing is written. The failure toast shows, firma1 and anrede
		// keep their values, and aenderung stays ''.
		activity.findViewById(R.id.buttonEditSpeichern).performClick();
		assertEquals("Misserfolg beim speichern", ShadowToast.getTextOfLatestToast());
		assertEquals("Musterhaus Neu KG|Herr|", localValue("select firma1 || '|' || anrede || '|' || aenderung from adressen where _ID=3"));
	}

	@Test
	public void editFillsTheFormOfARowWithoutArtOrSecondPhone() {
		// The explicit NULL overrides the column default '', so the form must also load a row with
		// a value the schema defaults never produce, and with an empty art.
		local("insert into adressen (_ID, art, firma1, telefon2) values (4, '', 'Ohne Art', NULL)");
		RuntimeEnvironment.getApplication().getSharedPreferences("Pref", 0).edit().putString("id", "4").commit();
		EditAdresseActivity activity = Robolectric.buildActivity(EditAdresseActivity.class).setup().get();
		assertEquals("Ohne Art", ((EditText) activity.findViewById(R.id.editTextEditFirma)).getText().toString());
	}

	@Test
	public void searchKeepsRowsWithoutStreetAndATapOnOneWithoutCompanyOpensIt() {
		// _ID 5 has a NULL strasse and _ID 6 an empty firma1. They come after the three base rows,
		// so they show at positions 3 and 4.
		local("insert into adressen (_ID, art, firma1, strasse, plz, ort) values (5, '0', 'Ohne Strasse', NULL, '1', 'A')",
				"insert into adressen (_ID, art, firma1, anrede, vorname, name, plz, ort) values (6, '0', '', 'Frau', 'Anna', 'Privat', '2', 'B')");
		AdressenListeActivity activity = Robolectric.buildActivity(AdressenListeActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listViewAdressen);
		// The search button with an empty field lists every row, including the one whose street is
		// NULL.
		activity.findViewById(R.id.imageButtonSuche).performClick();
		List<String> shown = rows(list);
		// With no company, the name is anrede, vorname and name joined by spaces.
		assertEquals("[0 Ohne Strasse | 1 A , 0 Frau Anna Privat | 2 B ]", shown.subList(3, 5).toString());

		// The tap on position 4 stores _ID '6' even though that row has no company.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		assertEquals("6", activity.getSharedPreferences("Pref", 0).getString("id", null));
	}

	@Test
	public void backAsksFirstAndJaClosesTheAppToTheHomeScreen() {
		AdressenListeActivity activity = Robolectric.buildActivity(AdressenListeActivity.class).setup().get();

		// The first back press only shows a confirm dialog, and its negative button leaves the
		// activity running.
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		// The positive button finishes the activity and starts the home screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
