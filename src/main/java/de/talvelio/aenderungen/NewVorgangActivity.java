package de.talvelio.aenderungen;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.talvelio.afsadressapp.R;
import de.talvelio.sql.StorageDBOpenHelper;

/**
 * Screen for entering a new Vorgang; it opens the database and listens for clicks on the
 * add-position button.
 */
public class NewVorgangActivity extends Activity implements View.OnClickListener {

	private StorageDBOpenHelper dbhelper;
	private SQLiteDatabase db;
	private Button buttonPositionAdd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newvorgang);

		dbhelper = new StorageDBOpenHelper(this);
		// The writable database is opened once in onCreate and kept in a field for the life of the
		// activity; onDestroy closes it.
		db = dbhelper.getWritableDatabase();

		buttonPositionAdd = (Button) findViewById(R.id.buttonPositionAdd);
		buttonPositionAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}

}
