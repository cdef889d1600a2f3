// Stand-in for the DataSnap client's reader: the rows of one result, walked with next().
package com.embarcadero.javaandroid;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TDBXReader {

	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private int row = -1;

	TDBXReader(ResultSet result) throws SQLException {
		if (result == null) {
			return;
		}
		ResultSetMetaData meta = result.getMetaData();
		while (result.next()) {
			Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				values.put(meta.getColumnLabel(i), result.getObject(i));
			}
			rows.add(values);
		}
	}

	public boolean next() {
		return ++row < rows.size();
	}

	public Value getValue(String column) {
		return new Value(rows.get(row).get(column));
	}

	/** One column of the current row; SQL NULL reads as "null". */
	public static class Value {

		private final Object value;

		Value(Object value) {
			this.value = value;
		}

		public int GetAsInt32() {
			return ((Number) value).intValue();
		}

		public double GetAsDouble() {
			return ((Number) value).doubleValue();
		}

		/** A java.sql date type, so that String.valueOf gives yyyy-MM-dd. */
		public Date GetAsDate() {
			return new java.sql.Date(((Date) value).getTime());
		}

		public String GetAsString() {
			return String.valueOf(value);
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}
}
