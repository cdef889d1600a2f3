// Stand-in for the DataSnap REST client's connection (no registry serves the DataSnap client):
// instead of a DataSnap server it names a MariaDB server, which runs the SQL the app sends.
// The stand-in's own database, user and password: afs_server, afs, afs (stubs/server-schema.sql).
package com.embarcadero.javaandroid;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DSRESTConnection {

	static final String DATABASE = "afs_server";
	static final String USER = "afs";
	static final String PASSWORD = "afs";

	private String host;
	private int port;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	Connection open() throws SQLException {
		return DriverManager.getConnection("jdbc:mariadb://" + host + ":" + port + "/" + DATABASE, USER, PASSWORD);
	}
}
