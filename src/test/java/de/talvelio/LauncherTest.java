/*
 * Checks that the activity the launcher resolves lists addresses from the local database. One
 * address is written directly through StorageDBOpenHelper before the screen exists. The launcher
 * activity is then resolved from the package's launch intent and built with it, and its single
 * list row is read back. The city line joins plz and ort, then adds strasse after a comma.
 */
package de.talvelio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;


import de.talvelio.afsadressapp.R;
import de.talvelio.custom.searchresults;
import de.talvelio.sql.StorageDBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherActivityListsTheLocalAddresses() throws Exception {
		SQLiteDatabase db = new StorageDBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// The row is inserted before the activity is built because the list is filled when the
		// screen is created.
		db.execSQL("insert into adressen (firma1, strasse, plz, ort, art) values ('Muster GmbH', 'Weg 1', '12345', 'Musterstadt', '0')");

		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass fails at once if the manifest's launcher entry is not an Activity.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

		ListView list = activity.findViewById(R.id.listViewAdressen);
		assertEquals(1, list.getAdapter().getCount());
		searchresults row = (searchresults) list.getAdapter().getItem(0);
		assertEquals("Muster GmbH", row.getName());
		assertEquals("12345 Musterstadt, Weg 1", row.getCityState());
	}
}
