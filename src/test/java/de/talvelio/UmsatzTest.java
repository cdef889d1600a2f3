/*
 * Checks the revenue screens against data seeded before each test: address 5 with four revenue
 * columns, three of its orders dated this year, last year and two years ago, and one order of
 * customer 6 that must never appear. DetailsUmsatzActivity lists the amounts with trend arrows and
 * stores the tapped period in the umsatz preference. ShowUmsatzActivity lists that period's orders
 * and, on a tap, stores auftrags_id and opens VorgaengeActivity. The Vorgaenge screens then show
 * that order's header and positions.
 */
package de.talvelio;

import static de.talvelio.TestSupport.local;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.talvelio.afsadressapp.R;
import de.talvelio.custom.searchresults;
import de.talvelio.details.DetailsUmsatzActivity;
import de.talvelio.details.ShowUmsatzActivity;
import de.talvelio.tab.VorgaengeActivity;
import de.talvelio.vorgaenge.VorgaengeAllgemeinActivity;
import de.talvelio.vorgaenge.VorgaengeArtikelActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UmsatzTest {

	/**
	 * Shared by the seed and the expected strings, so both use the same year in any year the tests
	 * run.
	 */
	private final int year = new GregorianCalendar().get(Calendar.YEAR);

	@Before
	public void writeRevenueAndOrders() {
		// Amounts are stored as text, and order 1 uses a decimal comma: '1234,5' is listed as
		// 1,234.50€.
		local("insert into adressen (_ID, firma1, Umsatz, Umsatz_Jahr, Umsatz_VorJahr, Umsatz_VorVorjahr)"
						+ " values (5, 'Muster GmbH', '1000.5', '300', '200', '250')",
				"insert into auftrag (auftrag, kunde, betrag, offen, datum) values ('1', '5', '1234,5', '0', '" + year + "-03-01')",
				"insert into auftrag (auftrag, kunde, betrag, offen, datum, vorgangsnummer, bestellart, zahlungsart, lieferart, art)"
						+ " values ('2', '5', '200', '50', '" + (year - 1) + "-06-15', 'R-2', '1', '2', '3', '4')",
				"insert into auftrag (auftrag, kunde, betrag, offen, datum) values ('3', '5', '300', '0', '" + (year - 2) + "-02-02')",
				"insert into auftrag (auftrag, kunde, betrag, offen, datum) values ('4', '6', '999', '0', '" + year + "-01-05')");
		RuntimeEnvironment.getApplication().getSharedPreferences("Pref", 0).edit().putString("id", "5").commit();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			searchresults row = (searchresults) list.getAdapter().getItem(i);
			rows.add(row.getFirmaText() + " " + row.getName());
		}
		return rows;
	}

	private static int arrow(ListView list, int row) {
		// Builds a fresh row view and reads which drawable resource its trend image was created
		// from.
		ImageView view = list.getAdapter().getView(row, null, list).findViewById(R.id.imageViewUmsatzEntwicklung);
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private ShowUmsatzActivity period(String umsatz) {
		// The period code, as eachPeriodListsOnlyItsOwnOrders shows: 0 all, 1 this year, 2 last
		// year, 3 two years ago. It is committed before the activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("Pref", 0).edit().putString("umsatz", umsatz).commit();
		return Robolectric.buildActivity(ShowUmsatzActivity.class).setup().get();
	}

	@Test
	public void revenueShowsFourFormattedAmountsWithTheirTrend() {
		ActivityController<DetailsUmsatzActivity> controller = Robolectric.buildActivity(DetailsUmsatzActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.listViewDetailFirma);
		// Two decimals with a grouping comma: 1000.5 shows as 1,000.50 €.
		assertEquals("[Umsatz Gesamt 1,000.50 €, Umsatz dieses Jahr 300.00 €, Umsatz letztes Jahr 200.00 €, Umsatz vor 2 Jahren 250.00 €]",
				rows(list).toString());
		// Rows 1 and 2 compare each year with the one before: 300 over 200 gives up, and 200 under
		// 250 gives down. Row 3 shows mid here.
		assertEquals(R.drawable.arrow_up, arrow(list, 1));
		assertEquals(R.drawable.arrow_down, arrow(list, 2));
		assertEquals(R.drawable.arrow_mid, arrow(list, 3));

		local("update adressen set Umsatz_Jahr='200' where _ID=5");
		controller.pause().resume();
		list = controller.get().findViewById(R.id.listViewDetailFirma);
		// With this year also at 200, equal to last year, the arrow turns mid.
		assertEquals(R.drawable.arrow_mid, arrow(list, 1));

		// Row 2 is last year and is stored as period "2" for ShowUmsatzActivity.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals("2", controller.get().getSharedPreferences("Pref", 0).getString("umsatz", null));
		assertEquals(ShowUmsatzActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachPeriodListsOnlyItsOwnOrders() {
		// Moves order 2 to 31 December, the last day of its year, so that day must still count as
		// last year.
		local("update auftrag set datum='" + (year - 1) + "-12-31' where auftrag='2'");
		// Period 0 lists all three of customer 5's orders, newest date first, and leaves out
		// customer 6's order.
		assertEquals("[" + year + "-03-01 Betrag: 1,234.50€ Offen: 0.00€, " + (year - 1) + "-12-31 Betrag: 200.00€ Offen: 50.00€, "
				+ (year - 2) + "-02-02 Betrag: 300.00€ Offen: 0.00€]",
				rows((ListView) period("0").findViewById(R.id.listViewShowUmsatz)).toString());
		assertEquals("[" + year + "-03-01 Betrag: 1,234.50€ Offen: 0.00€]",
				rows((ListView) period("1").findViewById(R.id.listViewShowUmsatz)).toString());
		assertEquals("[" + (year - 1) + "-12-31 Betrag: 200.00€ Offen: 50.00€]",
				rows((ListView) period("2").findViewById(R.id.listViewShowUmsatz)).toString());
		assertEquals("[" + (year - 2) + "-02-02 Betrag: 300.00€ Offen: 0.00€]",
				rows((ListView) period("3").findViewById(R.id.listViewShowUmsatz)).toString());
	}

	@Test
	public void tappingAnOrderStoresItAndOpensTheVorgang() {
		// Each case is period, tapped position and expected auftrags_id: in period 0 the second
		// row is order 2, and in period 3 the only row is order 3.
		for (String[] c : new String[][] {{"0", "1", "2"}, {"3", "0", "3"}}) {
			ShowUmsatzActivity activity = period(c[0]);
			ListView list = activity.findViewById(R.id.listViewShowUmsatz);
			int position = Integer.parseInt(c[1]);
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

			assertEquals(c[2], activity.getSharedPreferences("Pref", 0).getString("auftrags_id", null));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(VorgaengeActivity.class.getName(), intent.getComponent().getClassName());
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void allgemeinShowsTheHeaderWithTheNamesOfItsIds() {
		// Each lookup table also holds 'Falsch' under another id, so a wrong id or column would
		// show it. Order 2 has zahlungsart 2 (Bar) and bestellart 1 (Telefon).
		local("insert into zahlart (zahlungsart, art) values ('2', 'Bar'), ('1', 'Falsch')",
				"insert into bestellart (bestellart, art) values ('1', 'Telefon'), ('2', 'Falsch')",
				"insert into auftrag_art (art, bezeichnung) values ('4', 'Rechnung')");
		RuntimeEnvironment.getApplication().getSharedPreferences("Pref", 0).edit().putString("auftrags_id", "2").commit();

		VorgaengeAllgemeinActivity activity = Robolectric.buildActivity(VorgaengeAllgemeinActivity.class).setup().get();
		assertEquals("Muster GmbH", text(activity, R.id.textViewArtikelBezeichnung));
		// Amounts appear as stored, "200" and "50", without the lists' formatting.
		assertEquals("200", text(activity, R.id.textViewArtikelBetrag));
		assertEquals("50", text(activity, R.id.textViewArtikelOffen));
		assertEquals((year - 1) + "-06-15", text(activity, R.id.textViewArtikelArt));
		assertEquals("R-2", text(activity, R.id.textViewArtikelEan));
		assertEquals("Bar", text(activity, R.id.textViewArtikelBestand));
		assertEquals("Telefon", text(activity, R.id.textViewArtikelBestellt));
		assertEquals("Rechnung", text(activity, R.id.textViewArtikelArt2));

		// Ids with no lookup row show the id itself: art 9 gives "9", and zahlungsart 7 gives "7".
		local("update auftrag set art='9', zahlungsart='7' where auftrag='2'");
		activity = Robolectric.buildActivity(VorgaengeAllgemeinActivity.class).setup().get();
		assertEquals("9", text(activity, R.id.textViewArtikelArt2));
		assertEquals("7", text(activity, R.id.textViewArtikelBestand));
	}

	@Test
	public void postenListsThePositionsByPosWithTheirRabattCode() {
		// Inserted out of pos order, with one empty rabatt and one position of order 1 that must
		// not be listed.
		local("insert into position (auftrag, pbezeichnung, anzahl, preis, rabatt, pos) values ('2', 'Mutter', '4', '0.5', '0', 2)",
				"insert into position (auftrag, pbezeichnung, anzahl, preis, rabatt, pos) values ('2', 'Scheibe', '9', '0.1', '', 10)",
				"insert into position (auftrag, pbezeichnung, anzahl, preis, rabatt, pos) values ('2', 'Schraube', '2', '3.5', '10', 1)",
				"insert into position (auftrag, pbezeichnung, anzahl, preis, rabatt, pos) values ('1', 'Fremd', '1', '1', '0', 1)");
		RuntimeEnvironment.getApplication().getSharedPreferences("Pref", 0).edit().putString("auftrags_id", "2").commit();

		VorgaengeArtikelActivity activity = Robolectric.buildActivity(VorgaengeArtikelActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listViewVorgaengeArtikel);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			searchresults row = (searchresults) list.getAdapter().getItem(i);
			rows.add(row.getImage() + " " + row.getName());
		}
		// Sorted by pos as a number, 1, 2, 10, where text order would give 1, 10, 2. getImage
		// holds the rabatt code: 10 for rabatt '10', and 20 for both '0' and the empty rabatt.
		assertEquals("[10 Schraube, 20 Mutter, 20 Scheibe]", rows.toString());
		assertEquals("Anzahl: 2                    Preis: 3.5", ((searchresults) list.getAdapter().getItem(0)).getCityState());
		ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewDetailsBild);
		// The first row, with rabatt 10, shows the rabatt drawable.
		assertEquals(R.drawable.rabatt, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
