/*
 * Supplies toolbar grid cells from three parallel arrays: a label, an icon resource id and a
 * highlight flag for each position. getView reuses or inflates a cell and tints the icon yellow
 * when highlighted and white otherwise. It hides the label or the icon entirely when show_text or
 * show_icon is false.
 */
package com.meldatia.app.iplaypro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class VideoToolbarAdapter extends ArrayAdapter<String> {
  private Context context;
  private String[] texts;
  private int[] icons;
  private boolean[] hilites;
  private boolean show_text, show_icon;

  public VideoToolbarAdapter(Context context, String[] texts, int[] icons, boolean[] hilites, boolean show_text, boolean show_icon) {
    super(context, android.R.layout.select_dialog_item, texts);
    this.context = context;
    this.texts = texts;
    this.icons = icons;
    this.hilites = hilites;
    this.show_text = show_text;
    this.show_icon = show_icon;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = mInflater.inflate(R.layout.video_toolbar_grid_cell, null);
      }
      TextView tv = (TextView) convertView.findViewById(R.id.text);
      tv.setText(texts[position]);
      ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
      iv.setImageResource(icons[position]);
      // With MULTIPLY, white leaves the icon's colours unchanged, while yellow zeroes the blue
      // channel, so a white icon shows up yellow.
      iv.setColorFilter(hilites[position]? Color.YELLOW : Color.WHITE, PorterDuff.Mode.MULTIPLY);
      tv.setVisibility(show_text? View.VISIBLE : View.GONE);
      iv.setVisibility(show_icon? View.VISIBLE : View.GONE);
      return convertView;
  }

}
