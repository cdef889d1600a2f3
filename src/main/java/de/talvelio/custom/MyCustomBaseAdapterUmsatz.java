/*
 * Adapter that draws each searchresults entry in a list_umsatz_row: a name and a value text plus
 * an arrow showing the trend. The trend comes as a digit code in the entry's image field. Views
 * are recycled through a ViewHolder kept in each row's tag.
 */
package de.talvelio.custom;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.talvelio.afsadressapp.R;

import java.util.ArrayList;

public class MyCustomBaseAdapterUmsatz extends BaseAdapter {
	/**
	 * Static, so all instances share one list and each new adapter replaces it.
	 */
	private static ArrayList<searchresults> searchArrayList;

	private LayoutInflater mInflater;

	public MyCustomBaseAdapterUmsatz(Context context, ArrayList<searchresults> results) {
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
			convertView = mInflater.inflate(R.layout.list_umsatz_row, null);
			holder = new ViewHolder();
			holder.txtFirma = (TextView) convertView.findViewById(R.id.textViewUmsatzName);
			holder.txtName = (TextView) convertView.findViewById(R.id.textViewUmsatzWert);
			holder.viewumsatz = (ImageView) convertView.findViewById(R.id.imageViewUmsatzEntwicklung);
			// The tag keeps the holder so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// firmaText fills the name view, and getName fills the value view.
		holder.txtFirma.setText(searchArrayList.get(position).getFirmaText());
		holder.txtName.setText(searchArrayList.get(position).getName());
	
		// Tendenz: 0 = gleichbleibend, 1 = steigend, 2 = fallend
		try{
		String tendenz = searchArrayList.get(position).getImage();

		// For example "1" shows arrow_up. Other codes set no image, so a recycled row keeps its
		// earlier arrow. Any exception, such as a null code, is logged, and the row is still
		// returned.
		if(tendenz.equals("0")){
			holder.viewumsatz.setImageResource(R.drawable.arrow_mid);
		}
		else if(tendenz.equals("1")){
			holder.viewumsatz.setImageResource(R.drawable.arrow_up);
		}
		else if(tendenz.equals("2")){
			holder.viewumsatz.setImageResource(R.drawable.arrow_down);
		}	
		} catch (Exception e) {
			Log.e("Log-Tag", "Error by converting: " + e.toString());
		}	
	
		return convertView;
	}

	static class ViewHolder {
		TextView txtFirma;
		TextView txtName;
		ImageView viewumsatz;
	}
}
