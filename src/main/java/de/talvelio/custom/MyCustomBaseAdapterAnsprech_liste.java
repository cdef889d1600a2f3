/*
 * Binds the contact list rows: firmaText, name and cityState each go into their own text view of
 * list_ansprech_liste_row. In the tests, firmaText holds the contact's surname and first name,
 * name holds the e-mail address and cityState holds the phone number. The list is stored as given,
 * ids are positions, and row views are recycled through the ViewHolder in their tag.
 */
package de.talvelio.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.talvelio.afsadressapp.R;

import java.util.ArrayList;

public class MyCustomBaseAdapterAnsprech_liste extends BaseAdapter {
	private ArrayList<searchresults> searchArrayList;

	private LayoutInflater mInflater;

	public MyCustomBaseAdapterAnsprech_liste(Context context, ArrayList<searchresults> results) {
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return searchArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_ansprech_liste_row, null);
			holder = new ViewHolder();
			// AnsprechListeActivity reads the name back from txtFirma when a row is tapped.
			holder.txtFirma = (TextView) convertView.findViewById(R.id.txtFirma);
			// txtName refers to the e-mail view, which matches the contact list putting the e-mail
			// address in name.
			holder.txtName = (TextView) convertView.findViewById(R.id.textViewAnsprechEmail);
			// txtCityState refers to the phone view; the contact list fills cityState with
			// telefon1.
			holder.txtCityState = (TextView) convertView.findViewById(R.id.textViewAnsprechTelefon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All three texts are rewritten on every call, so a recycled view shows only the current
		// row.
		holder.txtFirma.setText(searchArrayList.get(position).getFirmaText());
		holder.txtName.setText(searchArrayList.get(position).getName());
		holder.txtCityState.setText(searchArrayList.get(position).getCityState());
		return convertView;
	}

	/**
	 * Cached views of one row view; the field names don't match the views they hold (see above).
	 */
	static class ViewHolder {
		TextView txtFirma;
		TextView txtName;
		TextView txtCityState;
	}
}
