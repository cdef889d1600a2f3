/*
 * Starts the app the way the launcher would and prints every row of its address list with its art,
 * name and city line. When the server.host property is set, it first fills the server fields on
 * the settings screen, finishes that screen, opens a fresh one and runs the download from its
 * menu. The port falls back to 3306 when no server.port property is given.
 * TestSupport.waitForProgressDialog blocks until the download's progress dialog is gone, so the
 * list is only read after the data has arrived.
 */
package de.talvelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.ListView;

import de.talvelio.afsadressapp.R;
import de.talvelio.custom.searchresults;
import de.talvelio.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: runs the app in Robolectric from its launcher entry and prints the address
 * list. With -Dserver.host and -Dserver.port it first enters them in the settings screen, as a
 * user's first run does, and runs that screen's full download. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Without this property the method skips the settings screen entirely and lists whatever
		// the local database already holds.
		String host = System.getProperty("server.host");
		if (host != null) {
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			((EditTextPreference) settings.findPreference("pfad")).setText(host);
			((EditTextPreference) settings.findPreference("port")).setText(System.getProperty("server.port", "3306"));
			((CheckBoxPreference) settings.findPreference("mysql")).setChecked(true);
			((CheckBoxPreference) settings.findPreference("komplett")).setChecked(true);
			// Finishing the first screen matters: the new values only take effect in a screen
			// created afterwards, which is why a second one is built before the menu click.
			settings.finish();

			// The screen reads the server kind when it opens, so the download runs from it anew.
			settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			shadowOf(settings).clickMenuItem(R.id.action_abgleich_download);
			TestSupport.waitForProgressDialog();
			System.out.println("Download from " + host + " finished.");
		}

		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity is looked up from the manifest and not named in code, so this
		// keeps working if the entry activity changes.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();

		ListView list = activity.findViewById(R.id.listViewAdressen);
		// The count is read through the adapter, so it covers every row, including any that are
		// not laid out on screen.
		System.out.println(activity.getTitle() + ": " + list.getAdapter().getCount() + " addresses");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			searchresults row = (searchresults) list.getAdapter().getItem(i);
			System.out.println("  [art " + row.getImage() + "] " + row.getName() + " | " + row.getCityState());
		}
	}
}
