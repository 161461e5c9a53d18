/*
 * Supplies rows for a menu list, each pairing an HTML-formatted label with an icon taken from a
 * parallel list of drawable resource ids. Both constructors store the same state. getView reuses
 * or inflates a row, sizes the icon and padding from the given sizes, and colours the row at index
 * selected differently from the others.
 */
package com.meldatia.app.iplaypro;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class VideoArrayAdapterWithIcon extends ArrayAdapter<String> {
  private List<String> items;
  private List<Integer> images;
  private Context _context;
  /**
   * text_size only sets the label's side padding, half on each side. icon_size is the icon's
   * square edge, and selected is the row index that gets the green highlight.
   */
  private int text_size, icon_size, selected;

  public VideoArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images, int textSize, int iconSize, int selection) {
    super(context, android.R.layout.select_dialog_item, items);
    this.items = items;
    this.images = images;
    this._context = context;
    text_size = textSize;
    icon_size = iconSize;
    selected = selection;
  }

  public VideoArrayAdapterWithIcon(Context context, String[] items, Integer[] images, int textSize, int iconSize, int selection) {
    super(context, android.R.layout.select_dialog_item, items);
    this.items = Arrays.asList(items);
    this.images = Arrays.asList(images);
    this._context = context;
    text_size = textSize;
    icon_size = iconSize;
    selected = selection;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (convertView == null)
      convertView = mInflater.inflate(R.layout.video_menu_text_row, null);
    TextView tv = (TextView) convertView.findViewById(R.id.txtMenuRow);
    tv.setText(Html.fromHtml(items.get(position)));
    tv.setPadding(text_size/2, 0, text_size/2, 0);
    ImageView iv = (ImageView) convertView.findViewById(R.id.imgMenuRow);
    // position indexes both lists, so images needs at least as many entries as items.
    iv.setImageResource(images.get(position));
    // Icon padding is one twelfth of its edge: icon_size 96 gives 8 pixels per side, and any size
    // below 12 gives none.
    int p = icon_size/12;
    iv.setPadding(p, p, p, p);
    ViewGroup.LayoutParams params = iv.getLayoutParams();
    params.width = params.height = icon_size;
    iv.setLayoutParams(params);
    iv.setBackgroundColor(position != selected? 0xFF666666 : 0xFF009900);
    tv.setBackgroundColor(position != selected? 0xFFFFFFFF : 0xFFEEFFEE);
    return convertView;
  }
}
