// Stand-in for Google Maps' MapFragment (not served on Maven Central): an empty view whose
// GoogleMap records what the screen puts on the map instead of drawing it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	/**
	 * Never null here; Google Maps' getMap could return null.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
