/*
 * Binds a list of searchresults rows to the email row layout, with name, cityState and phone each
 * in its own text view. The adapter stores the caller's list itself, not a copy, so later changes
 * to that list show once the list view redraws. Item ids are just positions, and row views are
 * recycled through the ViewHolder kept in each view's tag.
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

public class MyCustomBaseAdapter extends BaseAdapter {
	private ArrayList<searchresults> searchArrayList;

	private LayoutInflater mInflater;

	public MyCustomBaseAdapter(Context context, ArrayList<searchresults> results) {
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
		// A row view is inflated only when the list has none to recycle; the holder caches the
		// three lookups, and a recycled view gets its holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_emails_row, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.textViewEmailsTitel);
			holder.txtCityState = (TextView) convertView.findViewById(R.id.textViewEmailsMitarbeiter);
			holder.txtPhone = (TextView) convertView.findViewById(R.id.textViewEmailsDatum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// All three texts are set on every call, because a recycled view still shows the values of
		// the row it held before.
		holder.txtName.setText(searchArrayList.get(position).getName());
		holder.txtCityState.setText(searchArrayList.get(position).getCityState());
		holder.txtPhone.setText(searchArrayList.get(position).getPhone());
		return convertView;
	}

	/**
	 * The cached text views of one row view, kept as its tag so that findViewById runs once per
	 * inflated view.
	 */
	static class ViewHolder {
		TextView txtName;
		TextView txtCityState;
		TextView txtPhone;
	}
}
