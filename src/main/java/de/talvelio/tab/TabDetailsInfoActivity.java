/*
 * Hosts two tabs, Umsatz with DetailsUmsatzActivity and Weiteres with DetailsTimerActivity, each
 * running its own embedded activity started from an intent with no extras. Back always leaves to
 * the address list, and the options menu comes from tab_details_info.
 */
package de.talvelio.tab;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TabHost;

import de.talvelio.afsadressapp.AdressenListeActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.details.DetailsTimerActivity;
import de.talvelio.details.DetailsUmsatzActivity;

public class TabDetailsInfoActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_details_info);
		
		TabHost tabHost = getTabHost();
		
		//Tab for Umsatz
		TabHost.TabSpec umsatzspec = tabHost.newTabSpec("Umsatz");
        umsatzspec.setIndicator("Umsatz", null);
        Intent umsatzIntent = new Intent(this, DetailsUmsatzActivity.class);
        umsatzspec.setContent(umsatzIntent);
		
		// Tab for Information
		TabHost.TabSpec informationspec = tabHost.newTabSpec("Weiteres");
		informationspec.setIndicator("Weiteres", null);
		Intent informationIntent = new Intent(this, DetailsTimerActivity.class);
		informationspec.setContent(informationIntent);
		
		
		// Adding all TabSpec to TabHost
        tabHost.addTab(umsatzspec);
		// Umsatz is added first, so it is the tab shown when the screen opens.
		tabHost.addTab(informationspec); // Adding information tab
		
		
	}
	/**
	 * Makes sure that the Back button performs certain task when clicked
	 */
	@Override
	public void onBackPressed() {
	    Intent intent = new Intent(this, AdressenListeActivity.class);
	    // finish() only schedules this activity's end, so the next line still launches the address
	    // list, and this screen does not remain on the back stack.
	    finish();
	    startActivity(intent);
	    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tab_details_info, menu);
		return true;
	}

}
