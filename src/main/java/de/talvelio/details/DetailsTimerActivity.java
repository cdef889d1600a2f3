/*
 * Runs a stopwatch for the address whose id is stored in the shared "Pref" preferences and lists
 * that address's recorded times below it. The spinner position picks one of two timer kinds: it
 * sets the filter for the rows loaded from the zeiten table and the wording of the notifications.
 * Start saves the current network location and begins a once-per-second tick that updates the
 * display and a notification. Stop writes the elapsed time, timestamp, kind and start and stop
 * coordinates to the preferences, reloads the list and opens TimerEintragenActivity. A location
 * listener keeps the latest coordinates in fields for both steps.
 */
package de.talvelio.details;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.talvelio.aenderungen.TimerEintragenActivity;
import de.talvelio.afsadressapp.AdressenListeActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.custom.MyCustomBaseAdapterZeiten;
import de.talvelio.custom.searchresults;
import de.talvelio.sql.StorageDBOpenHelper;
import de.talvelio.tab.TabDetailsActivity;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DetailsTimerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private StorageDBOpenHelper dbhelper;
	/**
	 * result and result2 hold the columns of the cursor row being read, and statement holds the
	 * query chosen by executeZeiten.
	 */
	private String id, result, result2, statement;
	public static final String PREF = "Pref";
	private static final String KEY_ADRESSE_ID = "id";
	/**
	 * Written by starteAnfahrtTimer and read back by stopAnfahrtTimer, which copies them into the
	 * KEY_TIMER_GPS_OLD keys.
	 */
	private static final String KEY_START_GPS1 = "start_gps1";
	private static final String KEY_START_GPS2 = "start_gps2";
	
	/**
	 * These keys describe the most recently stopped timer; each Stop overwrites all seven.
	 */
	private static final String KEY_TIMER_DATUM = "timerdatum";
	private static final String KEY_TIMER_ZEIT = "timerzeit";
	private static final String KEY_TIMER_FAHRT = "timerfahrt";
	private static final String KEY_TIMER_GPS1 = "timergps1";
	private static final String KEY_TIMER_GPS2 = "timergps2";
	private static final String KEY_TIMER_GPS_OLD1 = "timergpsold1";
	private static final String KEY_TIMER_GPS_OLD2 = "timergpsold2";
	
	/**
	 * The listener stores latitude in gps_laenge and longitude in gps_breite; both stay null until
	 * the first location arrives.
	 */
	private Double gps_laenge, gps_breite;
	Timer timerAnfahrt;
	Timer timerDienstleistung;
	/**
	 * Elapsed seconds of the running timer; it is reset only in starteAnfahrtTimer and incremented
	 * only on the UI thread.
	 */
	private int time;
	private Button buttonAnfahrtStart, buttonAnfahrtStop;
	private Spinner spinnerTimer;
	/**
	 * Spinner position: 0 selects rows with fahrt='0' and the Anfahrt notifications; any other
	 * position selects fahrt='1' rows, but only 1 also gets notifications.
	 */
	private int ausgewaehlterTimer;
	private LocationListener locationListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_timer);
		dbhelper = new StorageDBOpenHelper(this);
		buttonAnfahrtStart = (Button) findViewById(R.id.buttonAnfahrtStart);
		buttonAnfahrtStop = (Button) findViewById(R.id.buttonAnfahrtStop);
		spinnerTimer = (Spinner) findViewById(R.id.spinnerTimer);
		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		// With no stored id the empty string is bound as kunde, so the list simply comes back
		// empty.
		id=(shared.getString(KEY_ADRESSE_ID, ""));
		
		buttonAnfahrtStart.setOnClickListener(this);
		buttonAnfahrtStop.setOnClickListener(this);
		spinnerTimer.setOnItemSelectedListener(this);
		
		// --ListeView fuer Timer
		ArrayList<searchresults> searchResults = executeZeiten();
		ListView lv = (ListView) findViewById(R.id.listViewAllgZeiten);
		lv.setAdapter(new MyCustomBaseAdapterZeiten(this, searchResults));
		
		//--GPS abfragen
		final LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Registered below for the "network" provider with 0 ms and 0 m minimums, so every update
		// overwrites the coordinates; onDestroy unregisters it.
		locationListener = new LocationListener() {
		    public void onLocationChanged(Location location) {
		    	gps_laenge = location.getLatitude();
		        gps_breite = location.getLongitude();
		    }

		    public void onStatusChanged(String provider, int status, Bundle extras) {}
		    public void onProviderEnabled(String provider) {}
		    public void onProviderDisabled(String provider) {}
		  };
		  // Register the listener with the Location Manager to receive location
		  // updates
		 
		  locationManager.requestLocationUpdates("network", 0, 0, locationListener);
	}
	/**
	 * Returns up to 50 rows for the current address and timer kind, newest datum first, as
	 * searchresults with datum as firma text and zeit as name.
	 */
	private ArrayList<searchresults> executeZeiten() {
		ArrayList<searchresults> results = new ArrayList<searchresults>();
		if(ausgewaehlterTimer==0){
			statement = "select datum, zeit from zeiten WHERE fahrt='0' AND kunde=?"
						+ " ORDER BY datum DESC limit 50";
		}else{
			statement = "select datum, zeit from zeiten WHERE fahrt='1' AND kunde=?"
					+ " ORDER BY datum DESC limit 50";
		}
					
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			// The address id is bound as a query parameter instead of being concatenated into the
			// SQL.
			Cursor cursor = db.rawQuery(statement, new String[] {id});
			while (cursor.moveToNext()) {
				result = cursor.getString(0);
				result2 = cursor.getString(1);
										
				searchresults sr = new searchresults();
				sr.setFirmaText(result);
				sr.setName(result2);
				results.add(sr);
			}
			cursor.close();
			return results;
		} catch (Exception e) {
			// On any failure the rows gathered before the error are returned, so the caller always
			// gets a list, possibly empty.
			Log.e("Error by Database", e.toString());
			return results;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.details_timer, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.buttonAnfahrtStart:
			starteAnfahrtTimer();
			break;
		case R.id.buttonAnfahrtStop:
			stopAnfahrtTimer();
			break;
		
		default:
			break;
		}
	}
	/**
	 * Notifies, saves the run to the preferences, resets the display, stops the tick, reloads the
	 * list and opens TimerEintragenActivity, in that order.
	 */
	private void stopAnfahrtTimer() {
		// time counts seconds. For example, time=3725 gives hh=1, mm=(3725-3600)/60=2 and ss=5,
		// shown as "01:02:05". "00" pads to at least two digits, so 100 hours or more shows three
		// digits.
		int hh = time / 3600; // hour
		int mm = (time - hh*3600) / 60; // min
		int ss = time - mm*60 - hh*3600; //sec
		DecimalFormat format = new DecimalFormat("00");

		String beendet = format.format(hh) + ":" + format.format(mm) + ":" + format.format(ss);
		// Notification id 0 is the one the running tick posts, so this replaces the last
		// "gestartet" notice with the final time.
		if(ausgewaehlterTimer == 0){
			Intent intent = new Intent(this, TabDetailsActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	 
	        Notification noti = new Notification.Builder(this)
	        .setTicker("TimerAnfahrt")
	        .setContentTitle("Anfahrt Timer ist beendet")
	        .setContentText("Zeit: " + beendet).setSmallIcon(R.drawable.afs)
	        .setContentIntent(pIntent).getNotification();
	        noti.flags = Notification.FLAG_AUTO_CANCEL;
	        NotificationManager notificationManager = 
	        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        notificationManager.notify(0, noti);
		}else if(ausgewaehlterTimer ==1){
			Intent intent = new Intent(this, TabDetailsActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	 
	        Notification noti = new Notification.Builder(this)
	        .setTicker("TimerDienstleistung")
	        .setContentTitle("Dienstleistungs Timer ist beendet")
	        .setContentText("Zeit: " + beendet).setSmallIcon(R.drawable.afs)
	        .setContentIntent(pIntent).getNotification();
	        noti.flags = Notification.FLAG_AUTO_CANCEL;
	        NotificationManager notificationManager = 
	        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        notificationManager.notify(0, noti);
		}
		// With no location fix yet, String.valueOf on the null Double stores the text "null".
		String gps1 = String.valueOf(gps_laenge);
		String gps2 = String.valueOf(gps_breite);
		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		String gps_old1=(shared.getString(KEY_START_GPS1, ""));
		String gps_old2=(shared.getString(KEY_START_GPS2, ""));
		try{
			// Timestamp.toString gives the JDBC form yyyy-mm-dd hh:mm:ss.fffffffff.
			Timestamp timestamp= new Timestamp((new Date()).getTime());
			String fahrt = String.valueOf(this.ausgewaehlterTimer);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString(KEY_TIMER_DATUM, timestamp.toString());
			// Each put is written by its own commit, so every value is persisted before the next
			// is added.
			editor.commit();
			editor.putString(KEY_TIMER_ZEIT, beendet);
			editor.commit();
			editor.putString(KEY_TIMER_FAHRT, fahrt);
			editor.commit();
			editor.putString(KEY_TIMER_GPS1, gps1);
			editor.commit();
			editor.putString(KEY_TIMER_GPS2, gps2);
			editor.commit();
			editor.putString(KEY_TIMER_GPS_OLD1, gps_old1);
			editor.commit();
			editor.putString(KEY_TIMER_GPS_OLD2, gps_old2);
			editor.commit();
			TextView tv = (TextView)findViewById(R.id.textViewTimerAnfahrt);
			tv.setText("00:00:00");
			// If Stop is pressed before any Start, timerAnfahrt is null; the exception thrown here
			// is swallowed by the empty catch, so the preferences are already written but the list
			// reload and the next activity are skipped.
			timerAnfahrt.cancel();
			ArrayList<searchresults> searchResults = executeZeiten();
			ListView lv = (ListView) findViewById(R.id.listViewAllgZeiten);
			lv.setAdapter(new MyCustomBaseAdapterZeiten(this, searchResults));
			
			//--Go to Next activity
			Intent intent = new Intent(this, TimerEintragenActivity.class);
			startActivity(intent);
		}catch(Exception e){
			
		}
	}
	/**
	 * Saves the start coordinates, zeroes the counter and starts one fresh one-second tick.
	 */
	private void starteAnfahrtTimer() {
		String gps1 = String.valueOf(gps_laenge);
		String gps2 = String.valueOf(gps_breite);
		SharedPreferences shared = getSharedPreferences(PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(KEY_START_GPS1, gps1);
		editor.commit();
		editor.putString(KEY_START_GPS2, gps2);
		editor.commit();
		// Set before scheduling so the first tick, which fires immediately, shows 00:00:00.
		this.time = 0;
		// A timer still running from an earlier Start stops, so only one counts.
		if (timerAnfahrt != null) timerAnfahrt.cancel();
		timerAnfahrt = new Timer();
		// Delay 0 and period 1000 ms at fixed rate: after a stall the missed ticks run back to
		// back, so time keeps pace with wall-clock seconds.
		timerAnfahrt.scheduleAtFixedRate(new TimerTask() {

		@Override
			public void run() {


			// TimerTask runs on the Timer's own thread; posting to the UI thread keeps the view
			// update and the time counter on one thread.
			runOnUiThread(new Runnable() {
	        	public void run() {
					int hh = time / 3600; // hour
					int mm = (time - hh*3600) / 60; // min
					int ss = time - mm*60 - hh*3600; // sec
					
					DecimalFormat format = new DecimalFormat("00");
					TextView tv = (TextView)findViewById(R.id.textViewTimerAnfahrt);
					tv.setText(format.format(hh) + ":" + format.format(mm) + ":" + format.format(ss));
					// Reposted every second under id 0, so the single notification is replaced
					// rather than stacked.
					sendAnfahrtNotice(format.format(hh) + ":" + format.format(mm) + ":" + format.format(ss));
					// Incremented after display, so a tick shows the seconds completed before it;
					// after 3 ticks the screen read 00:00:02 and time is 3.
					time++;
	            }
	       });
	
		}
		}, 0, 1000);
	}
	/**
	 * Posts the running-time notice; positions other than 0 and 1 post nothing.
	 */
	private void sendAnfahrtNotice(String Zeit) {
		if(ausgewaehlterTimer == 0){
			Intent intent = new Intent(this, TabDetailsActivity.class);
			// ACTION_MAIN with CATEGORY_LAUNCHER plus CLEAR_TOP and SINGLE_TOP makes a tap bring
			// back the existing TabDetailsActivity instead of stacking a new one.
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	 
	        Notification noti = new Notification.Builder(this)
	        .setTicker("TimerAnfahrt")
	        .setContentTitle("Anfahrt Timer ist gestartet")
	        .setContentText("Zeit: " + Zeit).setSmallIcon(R.drawable.afs)
	        .setContentIntent(pIntent).getNotification();
	        noti.flags = Notification.FLAG_AUTO_CANCEL;
	        NotificationManager notificationManager = 
	        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        notificationManager.notify(0, noti);
		}else if(ausgewaehlterTimer==1){
			Intent intent = new Intent(this, TabDetailsActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	 
	        Notification noti = new Notification.Builder(this)
	        .setTicker("DienstleistungsTimer")
	        .setContentTitle("Dienstleistungs Timer ist gestartet")
	        .setContentText("Zeit: " + Zeit).setSmallIcon(R.drawable.afs)
	        .setContentIntent(pIntent).getNotification();
	        noti.flags = Notification.FLAG_AUTO_CANCEL;
	        NotificationManager notificationManager = 
	        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        notificationManager.notify(0, noti);
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Changing the kind resets the text and list but not a running timer, whose next tick
		// rewrites the display.
		this.ausgewaehlterTimer=pos;
		TextView tv = (TextView)findViewById(R.id.textViewTimerAnfahrt);
		tv.setText("00:00:00");
		ArrayList<searchresults> searchResults = executeZeiten();
		ListView lv = (ListView) findViewById(R.id.listViewAllgZeiten);
		lv.setAdapter(new MyCustomBaseAdapterZeiten(this, searchResults));
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	@Override
	public void onBackPressed()
	{
	    Intent intent = new Intent(this, AdressenListeActivity.class);
	    // finish runs first so this activity leaves the back stack and the address list takes its
	    // place.
	    finish();
		startActivity(intent);
		return;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// --ListeView fuer Timer
		ArrayList<searchresults> searchResults = executeZeiten();
		ListView lv = (ListView) findViewById(R.id.listViewAllgZeiten);
		lv.setAdapter(new MyCustomBaseAdapterZeiten(this, searchResults));
	}
	@Override
	protected void onDestroy() {
		// The running timer and the location updates end with the screen.
		if (timerAnfahrt != null) timerAnfahrt.cancel();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
	}

}
