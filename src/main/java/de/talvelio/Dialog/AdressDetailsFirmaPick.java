/*
 * Shows a two-item list dialog and starts one of two screens for the chosen item. The intents
 * carry no extras, so the started screens find the current address elsewhere; the tests give the
 * edit screen its address through the 'id' entry of the 'Pref' shared preferences.
 */
package de.talvelio.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import de.talvelio.aenderungen.EditAdresseActivity;
import de.talvelio.aenderungen.NewAnsprechActivity;

/**
 * Offered on the company row of the details: edit the address or add a contact to it.
 */
public class AdressDetailsFirmaPick extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
		.setTitle("Firma")
		.setItems(new String[] {"Adresse bearbeiten", "Neuer Ansprechpartner"}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into the items array: 0 edits the address, and any other
				// index (here only 1) adds a contact.
				if (which == 0) {
					startActivity(new Intent(getActivity(), EditAdresseActivity.class));
				} else {
					startActivity(new Intent(getActivity(), NewAnsprechActivity.class));
				}
			}
		})
		.create();
	}
}
