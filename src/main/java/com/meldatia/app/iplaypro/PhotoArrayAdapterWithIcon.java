/*
 * Supplies the rows of a list in which each row shows the HTML-formatted label from items and the
 * icon resource from images at the same position, sized from text_size and icon_size. getView
 * reuses convertView when one is given, otherwise it inflates photo_menu_text_row, and then
 * refills every row, drawing the row at selected in green tints and the others in grey and white.
 */
package com.meldatia.app.iplaypro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
*	Customised ArrayAdapter list of word items with an icon on the left; the selected item is highlighted
* 
*/
public class PhotoArrayAdapterWithIcon extends ArrayAdapter<String> {
  private int[] images;
  private String[] items;
  private int selected;
   
  private Context _context;
  private int text_size;
  private int icon_size;
   
  // selected is the position of the item to highlight
  public PhotoArrayAdapterWithIcon(Context context, String[] items, int[] images, int text_size, int icon_size, int selected)
  {
     // The base class gets android.R.layout.select_dialog_item and items only for counting;
     // getView inflates its own row layout instead.
     super(context, android.R.layout.select_dialog_item, items);
     this.items = items;
     // images needs at least as many entries as items, since getView indexes both with the same
     // position.
     this.images = images;
     
     this._context = context;
     this.text_size = text_size;
     this.icon_size = icon_size;
     this.selected = selected;
  }
   
  @SuppressWarnings("deprecation")
  @SuppressLint("ViewHolder")
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    LayoutInflater mInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A recycled row is refilled completely below, both background colors included, so a reused
    // highlighted row loses its highlight.
    if (convertView == null)
      convertView = mInflater.inflate(R.layout.photo_menu_text_row, null);
     
    TextView textView = (TextView)convertView.findViewById(R.id.txtMenuRow);
    textView.setText(Html.fromHtml(items[position]));
    
    // Horizontal padding is half the text size, e.g. 40 px text gives 20 px on each side.
    textView.setPadding(this.text_size/2, 0, this.text_size/2, 0);
    
    ImageView imgView = (ImageView)convertView.findViewById(R.id.imgMenuRow);
    imgView.setImageResource(images[position]);
    
    // Padding is a twelfth of the icon size, e.g. 48 px gives 4 px; integer division gives 0 below
    // 12 px.
    int padd = this.icon_size/12;
    imgView.setPadding(padd, padd, padd, padd);
    
    ViewGroup.LayoutParams params = imgView.getLayoutParams();
	params.width = icon_size;
	params.height = icon_size;
	imgView.setLayoutParams(params);
    
    imgView.setBackgroundColor((position==selected) ? 0xff009900 : 0xff666666);
	textView.setBackgroundColor((position==selected) ? 0xffeeffee : 0xffffffff);
    
    return convertView;
  }
}
