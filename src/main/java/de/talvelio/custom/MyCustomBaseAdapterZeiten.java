/*
 * A subclass that only passes its arguments on, so rows bind exactly as in
 * MyCustomBaseAdapterAnsprech.
 */
package de.talvelio.custom;

import android.content.Context;

import java.util.ArrayList;

/**
 * The timer list: Datum (firmaText) and Zeit (name), shown like the contact rows.
 */
public class MyCustomBaseAdapterZeiten extends MyCustomBaseAdapterAnsprech {

	public MyCustomBaseAdapterZeiten(Context context, ArrayList<searchresults> results) {
		super(context, results);
	}
}
