/*
 * Seeds and reads the two databases the tests compare: the app's SQLite store, opened through
 * StorageDBOpenHelper, and the MariaDB database afs_server, reached over JDBC. Each helper opens
 * its own database or connection on every call, so the calls need no order and share only the
 * data. Reads give the first column of the first row as a string, or null. waitForProgressDialog
 * runs the main looper by hand, so a dialog that another thread dismisses can actually close.
 */
package de.talvelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import de.talvelio.sql.StorageDBOpenHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the tests: the local database, the stand-in server and the sync's progress dialog. */
public final class TestSupport {

	/** Where .ci/run starts MariaDB with stubs/server-schema.sql. */
	public static final String SERVER_HOST = System.getProperty("server.host", "127.0.0.1");
	public static final String SERVER_PORT = System.getProperty("server.port", "3306");

	private TestSupport() {
	}

	public static SQLiteDatabase local() {
		return new StorageDBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/** Runs each statement on the local database. */
	public static void local(String... sql) {
		SQLiteDatabase db = local();
		for (String statement : sql) {
			db.execSQL(statement);
		}
	}

	/** The first column of the local query's first row, or null without a row. */
	public static String localValue(String sql, String... args) {
		Cursor cursor = local().rawQuery(sql, args);
		try {
			// moveToFirst is false on an empty result; getString turns a number into text, so a
			// count(*) of 1 comes back as "1".
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Runs each statement on the stand-in server. */
	public static void server(String... sql) throws Exception {
		try (Connection connection = serverConnection(); Statement statement = connection.createStatement()) {
			for (String s : sql) {
				statement.execute(s);
			}
		}
	}

	public static String serverValue(String sql) throws Exception {
		try (Connection connection = serverConnection(); Statement statement = connection.createStatement()) {
			java.sql.ResultSet result = statement.executeQuery(sql);
			return result.next() ? result.getString(1) : null;
		}
	}

	private static Connection serverConnection() throws Exception {
		// Same database and account as DSRESTConnection uses, so the rows the app syncs are the
		// rows the tests read.
		return DriverManager.getConnection("jdbc:mariadb://" + SERVER_HOST + ":" + SERVER_PORT + "/afs_server", "afs", "afs");
	}

	/** Lets the main looper run until the sync thread has dismissed its progress dialog. */
	public static void waitForProgressDialog() throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// After two minutes it returns without failing and leaves the outcome to the caller's own
		// asserts.
		long end = System.currentTimeMillis() + 120000;
		while (dialog != null && dialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// Robolectric's paused main looper runs posted messages, such as the dismiss, only
			// when idled.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
