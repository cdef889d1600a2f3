/*
 * Binds searchresults rows to the label row layout: firmaText goes into the label view and name
 * into the value view. It stores the caller's list directly and uses the position as the item id,
 * and MyCustomBaseAdapterZeiten reuses it without changes.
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

/**
 * A label (firmaText) and its value (name) per row.
 */
public class MyCustomBaseAdapterAnsprech extends BaseAdapter {
	private ArrayList<searchresults> searchArrayList;

	private LayoutInflater mInflater;

	public MyCustomBaseAdapterAnsprech(Context context, ArrayList<searchresults> results) {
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
		// AnsprechDetailsActivity acts on the ids 1, 2 and 3 (Telefon, Handy, E-Mail).
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and the two lookups happen only for a new view; a recycled view brings its
		// holder in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_label_row, null);
			holder = new ViewHolder();
			holder.txtFirma = (TextView) convertView.findViewById(R.id.textViewLabel);
			holder.txtName = (TextView) convertView.findViewById(R.id.textViewWert);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both texts are written on every call, so a recycled row never keeps another row's label
		// or value.
		holder.txtFirma.setText(searchArrayList.get(position).getFirmaText());
		holder.txtName.setText(searchArrayList.get(position).getName());
		return convertView;
	}

	/**
	 * Cached label and value views of one row view, stored as its tag.
	 */
	static class ViewHolder {
		TextView txtFirma;
		TextView txtName;
	}
}
