/*
 * Checks the map screens: the single-address map, the radius searches, the route start and the map
 * of the device's own position. writeAddresses stores six addresses; four lie at growing distances
 * from address 5 and one has no coordinates. As the expected strings show, laenge ends up as the
 * marker latitude and breite as the longitude. The fake device position is set through the shadow
 * LocationManager before a screen that reads it is built. Marker checks use the map's recorded
 * marker list, and menu returns only the markers that one menu click added.
 */
package de.talvelio;

import static de.talvelio.TestSupport.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import de.talvelio.afsadressapp.AdressenListeActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.details.DetailsInformationActivity;
import de.talvelio.map.AdresseMapActivity;
import de.talvelio.map.PersonMapActivity;
import de.talvelio.map.RouteBerechnenActivity;
import de.talvelio.map.Umkreis100Activity;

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
public class MapTest {

	@Before
	public void writeAddresses() {
		local("insert into adressen (_ID, firma1, strasse, plz, ort, laenge, breite) values (5, 'Muster GmbH', 'Weg 1', '12345', 'Musterstadt', 50.0, 8.0)",
				"insert into adressen (_ID, firma1, laenge, breite) values (6, 'Nah AG', 50.5, 8.5)",
				"insert into adressen (_ID, firma1, laenge, breite) values (7, 'Mittel KG', 52.0, 9.9)",
				"insert into adressen (_ID, firma1, laenge, breite) values (8, 'Weit GmbH', 54.0, 12.0)",
				"insert into adressen (_ID, firma1, laenge, breite) values (9, 'Fern AG', 60.0, 20.0)",
				"insert into adressen (_ID, firma1) values (10, 'Ohne Ort')");
		// Address 5 becomes the current address that the details and route screens read.
		RuntimeEnvironment.getApplication().getSharedPreferences("Pref", 0).edit().putString("id", "5").commit();
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Sends one GPS fix through the shadow location manager. It must run before the screen that
	 * asks for the position is created.
	 */
	private static void devicePosition(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(locationManager()).simulateLocation(location);
	}

	private static GoogleMap map(Activity activity, int id) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(id)).getMap();
	}

	/** The markers added since the first "from", as "title hue@lat,lng". */
	private static List<String> markers(GoogleMap map, int from) {
		List<String> markers = new ArrayList<String>();
		for (MarkerOptions marker : map.markers.subList(from, map.markers.size())) {
			// The hue is truncated to an int, and a marker without an icon prints "-", so the
			// expected strings separate plain markers from coloured ones.
			markers.add(marker.title + " " + (marker.icon == null ? "-" : String.valueOf((int) marker.icon.hue))
					+ "@" + marker.position.latitude + "," + marker.position.longitude);
		}
		return markers;
	}

	private static List<String> menu(Activity activity, GoogleMap map, int item) {
		// The marker list only grows, so the size taken before the click marks where the new
		// markers begin.
		int before = map.markers.size();
		shadowOf(activity).clickMenuItem(item);
		return markers(map, before);
	}

	/**
	 * The map is reached by tapping the address row on the details screen, so the map_suche value
	 * and the intent come from the app itself and are not built by the test.
	 */
	private AdresseMapActivity adresseMap() {
		DetailsInformationActivity details = Robolectric.buildActivity(DetailsInformationActivity.class).setup().get();
		ListView list = details.findViewById(R.id.listViewDetailFirma);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent intent = shadowOf(details).getNextStartedActivity();
		return Robolectric.buildActivity(AdresseMapActivity.class, intent).setup().get();
	}

	@Test
	public void addressMapShowsTheAddressAndTheNeighboursOfEachRadius() {
		AdresseMapActivity activity = adresseMap();
		GoogleMap map = map(activity, R.id.map);
		// Opening the screen adds exactly one marker, for the address itself and without an icon.
		assertEquals("[Muster GmbH -@50.0,8.0]", markers(map, 0).toString());
		// The snippet is "plz ort", the platform line separator, then strasse.
		assertEquals("12345 Musterstadt" + System.getProperty("line.separator") + "Weg 1", map.markers.get(0).snippet);
		assertEquals(50.0, map.cameraTarget.latitude, 0);
		// The camera centres on the address at zoom 10.
		assertEquals(10f, map.cameraZoom, 0);

		// Each radius redraw adds the address again with hue 0 and then every address in range
		// with hue 210, the address itself included. Each larger radius adds one more neighbour.
		// Fern AG never appears, and Ohne Ort, which has no coordinates, never appears either.
		assertEquals("[Muster GmbH 0@50.0,8.0, Muster GmbH 210@50.0,8.0, Nah AG 210@50.5,8.5]",
				menu(activity, map, R.id.action_umkreis_100).toString());
		assertEquals("[Muster GmbH 0@50.0,8.0, Muster GmbH 210@50.0,8.0, Nah AG 210@50.5,8.5, Mittel KG 210@52.0,9.9]",
				menu(activity, map, R.id.action_umkreis_250).toString());
		assertEquals("[Muster GmbH 0@50.0,8.0, Muster GmbH 210@50.0,8.0, Nah AG 210@50.5,8.5, Mittel KG 210@52.0,9.9,"
				+ " Weit GmbH 210@54.0,12.0]", menu(activity, map, R.id.action_umkreis_500).toString());
	}

	@Test
	public void routePlanenOpensTheRouteFromTheDevicesPosition() {
		AdresseMapActivity map = adresseMap();
		shadowOf(map).clickMenuItem(R.id.action_route_planen);
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(RouteBerechnenActivity.class.getName(), intent.getComponent().getClassName());

		// The position is set after the intent is taken but before the route screen is built,
		// which is the point where that screen reads it.
		devicePosition(51.0, 9.0);
		RouteBerechnenActivity activity = Robolectric.buildActivity(RouteBerechnenActivity.class, intent).setup().get();
		activity.findViewById(R.id.buttonGpsLaunch).performClick();
		Intent route = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The start is the device's position and the destination is address 5's stored
		// coordinates.
		assertEquals("http://maps.google.com/maps?saddr=51.0,9.0&daddr=50.0,8.0", route.getDataString());

		// Address 10 has no coordinates. The screen is built again so that it reads the changed
		// id.
		activity.getSharedPreferences("Pref", 0).edit().putString("id", "10").commit();
		activity = Robolectric.buildActivity(RouteBerechnenActivity.class, intent).setup().get();
		activity.findViewById(R.id.buttonGpsLaunch).performClick();
		assertEquals("Keine Koordinaten hinterlegt", ShadowToast.getTextOfLatestToast());
		// Only a toast appears and no route is opened.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void listMenuKarteShowsTheOwnPositionAndTheNeighbours() {
		devicePosition(50.2, 8.2);
		AdressenListeActivity list = Robolectric.buildActivity(AdressenListeActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_map);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(PersonMapActivity.class.getName(), intent.getComponent().getClassName());

		PersonMapActivity activity = Robolectric.buildActivity(PersonMapActivity.class, intent).setup().get();
		GoogleMap map = map(activity, R.id.PersonMap);
		// The own-position marker is titled Ich and has no icon.
		assertEquals("[Ich -@50.2,8.2]", markers(map, 0).toString());
		// Here the radius is centred on the device position. Address 5 therefore shows up only as
		// a hue-210 neighbour, and no hue-0 centre marker is added.
		assertEquals("[Ich -@50.2,8.2, Muster GmbH 210@50.0,8.0, Nah AG 210@50.5,8.5]",
				menu(activity, map, R.id.action_umkreis_100).toString());
		assertEquals("[Ich -@50.2,8.2, Muster GmbH 210@50.0,8.0, Nah AG 210@50.5,8.5, Mittel KG 210@52.0,9.9]",
				menu(activity, map, R.id.action_umkreis_250).toString());
		assertEquals("[Ich -@50.2,8.2, Muster GmbH 210@50.0,8.0, Nah AG 210@50.5,8.5, Mittel KG 210@52.0,9.9, Weit GmbH 210@54.0,12.0]",
				menu(activity, map, R.id.action_umkreis_500).toString());
	}

	@Test
	public void withLocationOffTheSettingsAlertShowsAndNoMapOpens() {
		// With location switched off, the map menu opens an alert instead of the map.
		shadowOf(locationManager()).setLocationEnabled(false);
		AdressenListeActivity list = Robolectric.buildActivity(AdressenListeActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_map);
		assertNull(shadowOf(list).getNextStartedActivity());

		// The alert's positive button leads to the system location settings. Idling lets the click
		// handler's start go through before the check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
	}

	@Test
	public void umkreis100ShowsTheStoredAddressAndItsNeighbours() {
		// Umkreis100Activity gets its centre and labels from the map_* preference strings, not
		// from the stored address id. The coordinates are therefore written as text.
		RuntimeEnvironment.getApplication().getSharedPreferences("Pref", 0).edit().putString("map_firma", "Muster GmbH")
				.putString("map_strasse", "Weg 1").putString("map_ort", "12345 Musterstadt")
				.putString("map_laenge", "50.0").putString("map_breite", "8.0").commit();
		Umkreis100Activity activity = Robolectric.buildActivity(Umkreis100Activity.class).setup().get();
		assertEquals("[Muster GmbH 0@50.0,8.0, Muster GmbH 210@50.0,8.0, Nah AG 210@50.5,8.5]",
				markers(map(activity, R.id.mapUmkreis), 0).toString());
	}
}
