/*
 * Adapter that draws each searchresults entry in a list_details_row: two text lines from name and
 * cityState, and an icon chosen by a digit code stored in firmaText. Views are recycled through a
 * ViewHolder kept in each row's tag.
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

public class MyCustomBaseAdapterDetails extends BaseAdapter {
	/**
	 * Static, so all instances share one list and each new adapter replaces it.
	 */
	private static ArrayList<searchresults> searchArrayList;

	private LayoutInflater mInflater;

	public MyCustomBaseAdapterDetails(Context context, ArrayList<searchresults> results) {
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_details_row, null);
			holder = new ViewHolder();
			holder.txtFirma = (ImageView) convertView.findViewById(R.id.imageViewDetailsBild);
			holder.txtName = (TextView) convertView.findViewById(R.id.textViewDetailsZeile1);
			holder.txtCityState = (TextView) convertView.findViewById(R.id.textViewDetailsZeile2);
			// The tag keeps the holder so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtName.setText(searchArrayList.get(position).getName());
		holder.txtCityState.setText(searchArrayList.get(position).getCityState());

		// Der Firmatext enthaelt hier die Nummer des anzuzeigenden Symbols
		String bild = searchArrayList.get(position).getFirmaText();

		// Codes "0" to "7" each pick one icon, e.g. "4" shows mail. Any other value sets no image,
		// so a recycled row keeps the icon it last showed.
		if(bild.equals("0")){
			holder.txtFirma.setImageResource(R.drawable.edit);
		}
		else if(bild.equals("1")){
			holder.txtFirma.setImageResource(R.drawable.karte);
		}
		else if(bild.equals("2")){
			holder.txtFirma.setImageResource(R.drawable.phone1);
		}
		else if(bild.equals("3")){
			holder.txtFirma.setImageResource(R.drawable.phone2);
		}	
		else if(bild.equals("4")){
			holder.txtFirma.setImageResource(R.drawable.mail);
		}
		else if(bild.equals("5")){
			holder.txtFirma.setImageResource(R.drawable.webseite);
		}
		else if(bild.equals("6")){
			holder.txtFirma.setImageResource(R.drawable.mailempty);
		}
		else if(bild.equals("7")){
			holder.txtFirma.setImageResource(R.drawable.mailisset);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views; txtFirma is the ImageView for the icon.
	 */
	static class ViewHolder {
		ImageView txtFirma;
		TextView txtName;
		TextView txtCityState;
	}
}
