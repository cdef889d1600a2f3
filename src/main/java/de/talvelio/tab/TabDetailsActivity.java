package de.talvelio.tab;

import android.app.ActionBar;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import de.talvelio.aenderungen.EditAdresseActivity;
import de.talvelio.aenderungen.NewAnsprechActivity;
import de.talvelio.aenderungen.NewCustomerActivity;
import de.talvelio.aenderungen.NewVorgangActivity;
import de.talvelio.afsadressapp.AdressenListeActivity;
import de.talvelio.afsadressapp.AnsprechListeActivity;
import de.talvelio.afsadressapp.R;
import de.talvelio.details.DetailsInformationActivity;

/**
 * Hosts three tabs, each running its own activity: the details, a nested tab screen for further
 * info, and the list of contact persons.
 */
public class  TabDetailsActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_details);

		
		// If getActionBar returns null because the theme has no action bar, the exception is
		// caught and logged here, so the tabs already added stay usable.
		try{
		TabHost tabHost = getTabHost();

		// Tab for Information
		TabHost.TabSpec informationspec = tabHost.newTabSpec("Details");
		// setting Title and Icon for the Tab
		informationspec.setIndicator("Details", null);
		Intent informationIntent = new Intent(this, DetailsInformationActivity.class);
		informationspec.setContent(informationIntent);
		
		
		// Tab for Umsatz
        TabHost.TabSpec umsatzspec = tabHost.newTabSpec("Infos");
        umsatzspec.setIndicator("Infos", null);
        Intent umsatzIntent = new Intent(this, TabDetailsInfoActivity.class);
        umsatzspec.setContent(umsatzIntent);
        
        //Tab for Ansprechpartner
        TabHost.TabSpec ansprechspec = tabHost.newTabSpec("Ansprechpartner");
        ansprechspec.setIndicator("Ansprechpartner", null);
        Intent ansprechIntent = new Intent(this, AnsprechListeActivity.class);
        ansprechspec.setContent(ansprechIntent);
		
		// Adding all TabSpec to TabHost
		tabHost.addTab(informationspec); // Adding information tab
		// Tabs appear in the order they are added, and the first one added is shown when the
		// screen opens.
		tabHost.addTab(umsatzspec);
        tabHost.addTab(ansprechspec);
        
        //Library für verhalten auf Backbutton
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
		}catch (Exception e) {
			Log.e("Fehler beim Main Tab: ", e.toString());
		}
	}
	
	/**
	 * Enables action for back button to perform action when user 
	 * presses the button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {
	    case android.R.id.home:
	        Intent intent = new Intent(this, AdressenListeActivity.class);
	        // CLEAR_TOP removes any activities above an existing AdressenListeActivity in the
	        // task, so Up returns to that list instead of stacking another copy.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(intent);
	        break;
	    case R.id.menu_search: 
	    	openSearch();
	    	break;
	    case R.id.action_edit:
	    	openEdit();
	    	break;
	    case R.id.action_ansprech_new_details:
	    	openNewAnsprech();
	    	break;
	    case R.id.action_kunde_new_details:
	    	openNewKunde();
	    	break;
	    case R.id.action_vorgang_new:
	    	openNewVorgang();
	    	break;
	    default:
	    	break;
	    }

	    // Returns true for every item, unknown ids included, so every selection is reported as
	    // handled.
	    return true;
	}
	/**
	 * 
	 * Opens Searchoptions from the DetailsActivity with Infotab clicked
	 */
	private void openSearch() {
		Intent intent = new Intent(this, AdressenListeActivity.class);
		startActivity(intent);
		// finish() takes this screen off the back stack, so Back from the opened screen does not
		// return here.
		finish();	
	}
	/**
	 * 
	 * Opens Edit from the DetailsActivity with the Infotab clicked
	 */
	private void openEdit() {
		Intent intent = new Intent(this, EditAdresseActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * 
	 * Opens new Ansprechpartner from the DetailsActivity with the Ansprechtab clicked
	 */
	private void openNewAnsprech() {
		Intent intent = new Intent(this, NewAnsprechActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Makes sure that the Back button performs certain task when clicked
	 */
	@Override
	public void onBackPressed() {
	    Intent intent = new Intent(this, AdressenListeActivity.class);
	    // Back never pops to the previous activity. It always closes this screen and opens the
	    // address list.
	    finish();
	    startActivity(intent);
	    }
	/**
	 * 
	 * Opens NewCustomerActivity in the right framework 
	 */
	private void openNewKunde() {
		Intent intent = new Intent(this, NewCustomerActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * 
	 * Opens NewVorgangActivity in the right framework 
	 */
	private void openNewVorgang() {
		Intent intent = new Intent(this, NewVorgangActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items in tab_details must use the ids handled in onOptionsItemSelected. Any other id
		// falls to the default case and does nothing.
		getMenuInflater().inflate(R.menu.tab_details, menu);
		return true;
	}
}
