/*
 * Drives DetailsTimerActivity under Robolectric in real time. The timer counts by itself, so the
 * tests sleep and idle the main looper until the display moves. They check the notice posted on
 * Start and Stop, the preferences Stop writes and the TimerEintragenActivity it opens. They also
 * check the zeiten row saved there, the screen's list of it, and that no timer or location
 * listener outlives a second Start or the screen's end. Every test relies on address 5 being
 * chosen first.
 */
package de.talvelio;

import static de.talvelio.TestSupport.localValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.talvelio.aenderungen.TimerEintragenActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.custom.searchresults;
import de.talvelio.details.DetailsTimerActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

	@Before
	public void chooseAddress() {
		// The timer screens take the customer from the "id" preference, which is why the saved row
		// is found under kunde='5'; commit writes it before setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("Pref", 0).edit().putString("id", "5").commit();
	}

	private static Notification lastNotice() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		// The shadow keeps notices in posting order, so the last one is the newest; an empty list
		// throws.
		return all.get(all.size() - 1);
	}

	private static String notice(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void startStopNotifiesOpensTheEntryAndTheSavedTimeIsListed() throws Exception {
		ActivityController<DetailsTimerActivity> controller = Robolectric.buildActivity(DetailsTimerActivity.class).setup();
		DetailsTimerActivity activity = controller.get();
		TextView anzeige = activity.findViewById(R.id.textViewTimerAnfahrt);

		activity.findViewById(R.id.buttonAnfahrtStart).performClick();
		long end = System.currentTimeMillis() + 30000;
		// String comparison works because the display is zero-padded: "00:00:01" sorts before
		// "00:00:02". The loop gives up after 30 seconds.
		while (anzeige.getText().toString().compareTo("00:00:02") < 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Each tick shows the seconds counted before it, so Stop reports one second more.
		String shown = anzeige.getText().toString();
		// For example, shown "00:00:02": substring(6) is "02", and adding one gives "00:00:03".
		String zeit = String.format("00:00:%02d", Integer.parseInt(shown.substring(6)) + 1);
		// The last notice still says "gestartet" but carries the time now shown, so it is updated
		// with the ticks.
		assertEquals("Anfahrt Timer ist gestartet / Zeit: " + shown, notice(lastNotice()));
		activity.findViewById(R.id.buttonAnfahrtStop).performClick();

		assertEquals("Anfahrt Timer ist beendet / Zeit: " + zeit, notice(lastNotice()));
		SharedPreferences pref = activity.getSharedPreferences("Pref", 0);
		assertEquals(zeit, pref.getString("timerzeit", null));
		// 0 marks the Anfahrt timer; with spinner item 1 chosen, Stop writes 1 instead.
		assertEquals("0", pref.getString("timerfahrt", null));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TimerEintragenActivity.class.getName(), intent.getComponent().getClassName());

		// Started with Stop's own intent, as the system would start it.
		TimerEintragenActivity eintragen = Robolectric.buildActivity(TimerEintragenActivity.class, intent).setup().get();
		((EditText) eintragen.findViewById(R.id.editTextTimerMitarbeiter)).setText("mm");
		((EditText) eintragen.findViewById(R.id.editTextTimerAbteilung)).setText("Vertrieb");
		((EditText) eintragen.findViewById(R.id.editTextTimerKommentar)).setText("Stau");
		((EditText) eintragen.findViewById(R.id.editTextTimerBeschreibung)).setText("Besuch");
		eintragen.findViewById(R.id.buttonTimerSpeichern).performClick();
		// Exactly one row, so the save neither skipped nor repeated the insert.
		assertEquals("1", localValue("select count(*) from zeiten"));
		// datum is checked against the timerdatum that Stop saved, so the test needs no clock of
		// its own.
		assertEquals(zeit + "|0|mm|Vertrieb|Stau|Besuch|" + pref.getString("timerdatum", null),
				localValue("select zeit || '|' || fahrt || '|' || mitarbeiter || '|' || abteilung || '|' || kommentar || '|' || beschreibung"
						+ " || '|' || datum from zeiten where kunde='5'"));

		// After pause and resume, the screen shows the new row, which was saved after the screen
		// was set up.
		controller.pause().resume();
		ListView list = activity.findViewById(R.id.listViewAllgZeiten);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(zeit, ((searchresults) list.getAdapter().getItem(0)).getName());
		((Spinner) activity.findViewById(R.id.spinnerTimer)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Spinner item 1 is the Dienstleistung timer; the one saved row has fahrt 0, so this list
		// is empty.
		assertEquals(0, ((ListView) activity.findViewById(R.id.listViewAllgZeiten)).getAdapter().getCount());
	}

	@Test
	public void dienstleistungTimerNotifiesUnderItsName() {
		DetailsTimerActivity activity = Robolectric.buildActivity(DetailsTimerActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.spinnerTimer)).setSelection(1);
		// Idling delivers the spinner's selection before Start is pressed.
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.buttonAnfahrtStart).performClick();
		activity.findViewById(R.id.buttonAnfahrtStop).performClick();

		// Stop straight after Start, with no tick run, reports 00:00:00.
		assertEquals("Dienstleistungs Timer ist beendet / Zeit: 00:00:00", notice(lastNotice()));
		assertEquals("1", activity.getSharedPreferences("Pref", 0).getString("timerfahrt", null));
	}

	@Test
	public void aSecondStartReplacesTheTimerAndNoTimerOrListenerOutlivesTheScreen() throws Exception {
		ActivityController<DetailsTimerActivity> controller = Robolectric.buildActivity(DetailsTimerActivity.class).setup();
		DetailsTimerActivity activity = controller.get();
		TextView anzeige = activity.findViewById(R.id.textViewTimerAnfahrt);
		activity.findViewById(R.id.buttonAnfahrtStart).performClick();
		// Started twice: a first timer left running would keep ticking after Stop.
		activity.findViewById(R.id.buttonAnfahrtStart).performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.buttonAnfahrtStop).performClick();
		// 1.5 seconds is long enough for a one-second tick, so a timer still running would have
		// moved the display off 00:00:00.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:00:00", anzeige.getText().toString());

		LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Two Starts and a Stop still leave only one location listener registered.
		assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
		activity.findViewById(R.id.buttonAnfahrtStart).performClick();
		Thread.sleep(300);
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The notice is read right after destroy; it must stay the same through the next 1.5
		// seconds.
		String shown = notice(lastNotice());
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, notice(lastNotice()));
		assertEquals(0, shadowOf(location).getLocationUpdateListeners().size());
	}

	@Test
	public void stopWithoutStartOpensNoEntry() {
		DetailsTimerActivity activity = Robolectric.buildActivity(DetailsTimerActivity.class).setup().get();
		activity.findViewById(R.id.buttonAnfahrtStop).performClick();
		// With no timer running, Stop starts no activity at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
