/*
 * Fills gallery rows for GalleryObject items into a layout chosen by the caller, reusing recycled
 * rows through the ItemWrapper kept in each row's tag. viewContents first resets the views it may
 * later hide, because a recycled row still has the last item's visibility. The price comes from
 * gold when it is nonzero, otherwise from cash unless cash is -1. An item whose key is found by
 * any of three ItemLockData lookups is shown as owned, with a use button and no price.
 */
package com.dalmera.pet.s1.view.element;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalmera.pet.s1.data.ItemLockData;
import com.dalmera.pet.s1.object.GalleryObject;
import com.priterix.util.R;

import java.util.ArrayList;

public class GalleryAdapter extends ArrayAdapter<GalleryObject>
{
	private Activity context = null;
	private final ArrayList<GalleryObject> itemList;
	/**
	 * Used to inflate new rows; getHas returns null when this layout has no txtHas view, which is
	 * why that view is checked for null.
	 */
	private final int layout;

	public GalleryAdapter(Activity context, int layout, ArrayList<GalleryObject> itemList)
	{
		super(context, layout, itemList);
		
		this.context = context;
		this.layout = layout;
		this.itemList = itemList;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		ItemWrapper wrapper;

		if (row == null)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layout, null);
			wrapper = new ItemWrapper(row);
			row.setTag(wrapper);
		}
		else
		{
			wrapper = (ItemWrapper) row.getTag();
		}

		viewContents(wrapper, itemList.get(position));

		return row;
	}

	private void viewContents(ItemWrapper wrapper, GalleryObject obj)
	{
		wrapper.getTitle().setText( obj.title );
		wrapper.getMsg().setText( Html.fromHtml(obj.msg) );
		wrapper.getLevel().setText(" : " + String.valueOf(obj.level) );
		
		// Hidden by default; only owned items show it again below.
		if( wrapper.getHas() != null ) {
			wrapper.getHas().setVisibility( View.GONE );
		}
		
		wrapper.getLayoutPriceAndEffect().setVisibility( View.VISIBLE );
		wrapper.getImgBuy().setVisibility( View.VISIBLE );
		// Gold comes first: gold 100 with cash 5 shows only the gold price.
		if( obj.gold != 0 ) {
			wrapper.getPrice().setText(" : " + String.valueOf(obj.gold) + context.getString( R.string.gold ) );
		}
		else
		if( obj.cash != -1 ) {
			// Only -1 means there is no cash price, so cash 0 still shows " : 0" with the cash
			// label.
			wrapper.getPrice().setText(" : " + String.valueOf(obj.cash) + context.getString( R.string.cash ) );
		}
		else {
			// With gold 0 and cash -1, the price area and buy image are hidden; INVISIBLE keeps
			// their space in the row.
			wrapper.getLayoutPriceAndEffect().setVisibility( View.INVISIBLE );
			wrapper.getImgBuy().setVisibility( View.INVISIBLE );
		}
		
		// Codes outside 1 to 9 leave the text view unchanged.
		setCategory( wrapper.getCate1(), obj.categoryOne );
		setCategory( wrapper.getCate2(), obj.categoryTwo );
		wrapper.getValue1().setText( String.valueOf(obj.valueOne) );
		wrapper.getValue2().setText( String.valueOf(obj.valueTwo) );
		
		// Without a key, the buy image drawable is not set here.
		if( obj.key != null ) {
			// -1 from all three lookups means the key is in none of them, so the buy button is
			// shown; any other result marks the item as owned.
			if( ItemLockData.getDressIndex(context, obj.key) == -1
					&& ItemLockData.getPresentIndex(context, obj.key) == -1
					&& ItemLockData.getGlassCodeIndex(context, obj.key) == -1 ) {
				wrapper.getImgBuy().setImageResource( R.drawable.style_subpage_btn_buy );
			}
			
			else {
				// An owned item hides its price even when one was set above.
				wrapper.getLayoutPriceAndEffect().setVisibility( View.INVISIBLE );
				wrapper.getImgBuy().setImageResource( R.drawable.style_subpage_btn_use );
				
				if( wrapper.getHas() != null ) {
					wrapper.getHas().setVisibility( View.VISIBLE );
					wrapper.getHas().setText( Html.fromHtml( context.getString(R.string.msg_51) ) );
				}
			}
		}
		
		wrapper.getThumb().setImageResource( context.getResources().getIdentifier(obj.thumb, null, context.getPackageName()) );
	}
	
	private void setCategory( TextView txt, int cate ) {
		switch( cate ) {
		case 1: txt.setText( context.getString(R.string.condition_tried) );			break;
		case 2: txt.setText( context.getString(R.string.condition_hunger) );		break;
		case 3: txt.setText( context.getString(R.string.condition_boring) );		break;
		case 4: txt.setText( context.getString(R.string.condition_dirty) );			break;
		case 5: txt.setText( context.getString(R.string.condition_smart) );			break;
		case 6: txt.setText( context.getString(R.string.condition_sexy) );			break;
		case 7: txt.setText( context.getString(R.string.condition_pure) );			break;
		case 8: txt.setText( context.getString(R.string.condition_cute) );			break;
		case 9: txt.setText( context.getString(R.string.condition_popularity) );	break;
		}
	}
}
