// Stand-in for the DataSnap callback channel: the app registers no callback, so there is
// nothing to do.
package com.embarcadero.javaandroid;

import java.util.UUID;

public class DSCallbackChannelManager {

	public DSCallbackChannelManager(DSRESTConnection conn, String channelName, String managerId) {
	}

	public static String getNewManagerID() {
		return UUID.randomUUID().toString();
	}

	public void unregisterCallback(String callbackId) {
	}

	public void closeClientChannel() {
	}
}
