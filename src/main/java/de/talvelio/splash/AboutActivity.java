/*
 * Fills the version text with "Version " plus the versionName from the package manager's entry for
 * this app. If the lookup fails, the error is logged and the text view keeps whatever the layout
 * set.
 */
package de.talvelio.splash;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import de.talvelio.afsadressapp.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView textViewAboutVersion = (TextView) findViewById(R.id.textViewAboutVersion);
		try {
			textViewAboutVersion.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("log_tag", "Error: " + e.toString());
		}
	}
}
