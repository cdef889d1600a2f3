/*
 * Binds rows that have an icon and two text lines, and the address list uses it. In the tests name
 * is the company and cityState the short address. The image string of each row selects one of five
 * drawables. The caller's list is stored directly, ids are positions, and row views are recycled
 * with the ViewHolder kept in their tag.
 */
package de.talvelio.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.talvelio.afsadressapp.R;

import java.util.ArrayList;

public class MyCustomBaseAdapterListe extends BaseAdapter {
	private ArrayList<searchresults> searchArrayList;

	private LayoutInflater mInflater;

	public MyCustomBaseAdapterListe(Context context, ArrayList<searchresults> results) {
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
			// The image view is looked up once per inflated view together with the two text lines.
			convertView = mInflater.inflate(R.layout.list_details_row, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewDetailsBild);
			holder.txtName = (TextView) convertView.findViewById(R.id.textViewDetailsZeile1);
			holder.txtCityState = (TextView) convertView.findViewById(R.id.textViewDetailsZeile2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both text lines are set on every call because the view may be recycled.
		holder.txtName.setText(searchArrayList.get(position).getName());
		holder.txtCityState.setText(searchArrayList.get(position).getCityState());

		// Adressen: art 0 Kunde, 1 Lieferant, 2 Interessent; Positionen: 10 Rabatt, 20 kein Rabatt
		String bild = searchArrayList.get(position).getImage();

		// bild.equals is called on the row's code, so every row shown here must have a non-null
		// image, or getView throws. For example, art '1' maps to art_lieferant (the test checks
		// this), and the code '10' maps to rabatt.
		if(bild.equals("0")){
			holder.imageView.setImageResource(R.drawable.art_kunde);
		}
		else if(bild.equals("1")){
			holder.imageView.setImageResource(R.drawable.art_lieferant);
		}
		else if(bild.equals("2")){
			holder.imageView.setImageResource(R.drawable.art_interessent);
		}
		else if(bild.equals("10")){
			holder.imageView.setImageResource(R.drawable.rabatt);
		}
		else if(bild.equals("20")){
			// Codes other than these five set no image.
			holder.imageView.setImageResource(R.drawable.kein_rabatt);
		}
		return convertView;
	}

	/**
	 * Cached icon and two line views of one row view, stored as its tag.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView txtName;
		TextView txtCityState;
	}
}
