// Stand-in for the DataSnap server methods: each call runs the given SQL on the MariaDB server
// that the connection names.
package com.embarcadero.javaandroid;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DSProxy {

	public static class TServerMethods1 {

		private final DSRESTConnection conn;

		public TServerMethods1(DSRESTConnection conn) {
			this.conn = conn;
		}

		/** Runs sql; a query's rows come back in the reader, any other statement gives none. */
		public TDBXReader GetSQLDataSet(String geraetId, String sql) throws SQLException {
			// geraetId goes unused here, while a generated DataSnap proxy sends every argument to
			// the server.
			Connection connection = conn.open();
			try {
				Statement statement = connection.createStatement();
				return new TDBXReader(statement.execute(sql) ? statement.getResultSet() : null);
			} finally {
				connection.close();
			}
		}

		public void SetSQLDataSet(String geraetId, String sql) throws SQLException {
			GetSQLDataSet(geraetId, sql);
		}
	}
}
