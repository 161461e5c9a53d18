/*
 * Supplies grid cells from three parallel arrays. Subtitles and image resource ids need at least
 * as many entries as titles, because titles is the list the base ArrayAdapter counts positions
 * from. Each cell shows the title with its icon drawn to its left, plus the subtitle.
 */
package com.meldatia.app.iplaypro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HomeArrayAdapterWithIcon
extends ArrayAdapter<String> {

	private String[] titles;
	private String[] subtitles;
	private int[] images;
	private Context context;
	private int text_size;
	
	public HomeArrayAdapterWithIcon( Context context, String[] titles, String[] subtitles, int[] images, int text_size) {
		super(context, android.R.layout.select_dialog_item, titles);
		this.titles = titles;
		this.subtitles = subtitles;
		this.images = images;
		this.context = context;
		this.text_size = text_size;
	}

	/**
	 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 * return the custom view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Only a null convertView is inflated and a recycled view is reused. Every field is set
		// again below, so content left from an earlier position is overwritten.
		if (convertView == null) {
			convertView = mInflater.inflate( R.layout.home_grid_cell, null);
		}
		
		TextView txtTitle = (TextView) convertView.findViewById( R.id.txtTitle);
		txtTitle.setText(titles[position]);

		TextView txtSubtitle = (TextView) convertView.findViewById( R.id.txtSubtitle);
		txtSubtitle.setText(subtitles[position]);

		txtTitle.setCompoundDrawablesWithIntrinsicBounds(images[position], 0, 0, 0);
		
		return convertView;
	}

}
