/*
 * Builds the order screen from two tabs: Allgemein hosts VorgaengeAllgemeinActivity and Posten
 * hosts VorgaengeArtikelActivity. The intents carry no extras, so both hosted activities read the
 * order id from the shared preferences instead. The action bar's up button leads back to
 * TabDetailsActivity.
 */
package de.talvelio.tab;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TabHost;

import de.talvelio.afsadressapp.R;
import de.talvelio.vorgaenge.VorgaengeAllgemeinActivity;
import de.talvelio.vorgaenge.VorgaengeArtikelActivity;

public class VorgaengeActivity extends TabActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_vorgaenge);
		
		// Any exception in building the tabs or the action bar is only logged. One example is
		// getActionBar() returning null for a theme without an action bar.
		try{
		TabHost tabHost = getTabHost();
		
		// Tab for Information
		TabHost.TabSpec informationspec = tabHost.newTabSpec("Allgemein");
		informationspec.setIndicator("Allgemein", null);
		Intent informationIntent = new Intent(this, VorgaengeAllgemeinActivity.class);
		informationspec.setContent(informationIntent);
		
		
		// Tab for Umsatz
        TabHost.TabSpec umsatzspec = tabHost.newTabSpec("Posten");
        umsatzspec.setIndicator("Posten", null);
        Intent umsatzIntent = new Intent(this, VorgaengeArtikelActivity.class);
        umsatzspec.setContent(umsatzIntent);
		
		// Adding all TabSpec to TabHost
		tabHost.addTab(informationspec); // Adding information tab
		tabHost.addTab(umsatzspec);
		
		//Library für verhalten auf Backbutton
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
		}catch (Exception e) {
			Log.e("TAG", "Error: " + e.toString());
		}
	}
	
	/**
	 * Enables action for back button to perform action when user 
	 * presses the button
	 * 
	 * @param item: is a button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {
	    case android.R.id.home:
	        Intent intent = new Intent(this, TabDetailsActivity.class);
	        // CLEAR_TOP removes the activities above an existing TabDetailsActivity in the task,
	        // this one included, instead of stacking a new screen on top.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(intent);
	        break;
	    default:
	    	break;
	    }

	    // Returns true for every item, so no selection is passed on to the default handling.
	    return true;
	}
}
