/*
 * Wraps one inflated row and hands out its child views, finding each by ID on first request and
 * caching it in a field. The adapters keep one instance in each row's tag, so a recycled row does
 * not repeat findViewById. A getter returns null when the row has no view with that ID, and it
 * looks again on every later call because only non-null results are kept.
 */
package com.dalmera.pet.s1.view.element;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterix.util.R;

public class ItemWrapper
{
	/**
	 * Every lookup searches this row's subtree, so a wrapper stays valid only for the row it was
	 * created with.
	 */
	private final View base;
	
	public ItemWrapper(View base)
	{
		this.base = base;
	}

	/**
	 * Each cache field starts null and is filled by its getter; the cast expects the view with
	 * that ID to be of the matching widget type.
	 */
	private TextView title = null;
	public TextView getTitle()
	{
		if (title == null)
		{
			title = (TextView) base.findViewById( R.id.txtTitle );
		}
		return title;
	}
	private TextView msg = null;
	public TextView getMsg()
	{
		if (msg == null)
		{
			msg = (TextView) base.findViewById( R.id.txtMsg );
		}
		return msg;
	}
	private TextView has = null;
	public TextView getHas()
	{
		if (has == null)
		{
			has = (TextView) base.findViewById( R.id.txtHas );
		}
		return has;
	}
	private ImageView thumb = null;
	public ImageView getThumb()
	{
		if( thumb == null )
		{
			thumb = (ImageView) base.findViewById( R.id.imgThumb );
		}
		return thumb;
	}
	private TextView price = null;
	public TextView getPrice() {
		if( price == null ) {
			price = (TextView) base.findViewById( R.id.txtPrice );
		}
		return price;
	}
	private TextView level = null;
	public TextView getLevel() {
		if( level == null ) {
			level = (TextView) base.findViewById( R.id.txtLevel );
		}
		return level;
	}
	private TextView txtCate1 = null;
	public TextView getCate1() {
		if( txtCate1 == null ) {
			txtCate1 = (TextView) base.findViewById( R.id.txtCate1 );
		}
		return txtCate1;
	}
	private TextView txtCate2 = null;
	public TextView getCate2() {
		if( txtCate2 == null ) {
			txtCate2 = (TextView) base.findViewById( R.id.txtCate2 );
		}
		return txtCate2;
	}
	private TextView txtValue1 = null;
	public TextView getValue1() {
		if( txtValue1 == null ) {
			txtValue1 = (TextView) base.findViewById( R.id.txtValue1 );
		}
		return txtValue1;
	}
	private TextView txtValue2 = null;
	public TextView getValue2() {
		if( txtValue2 == null ) {
			txtValue2 = (TextView) base.findViewById( R.id.txtValue2 );
		}
		return txtValue2;
	}
	private LinearLayout layoutPriceAndEffect = null;
	public LinearLayout getLayoutPriceAndEffect() {
		if( layoutPriceAndEffect == null ) {
			// The cast requires this ID to be on a LinearLayout in the row's layout, or the getter
			// throws ClassCastException.
			layoutPriceAndEffect = (LinearLayout) base.findViewById( R.id.layoutPriceAndEffect );
		}
		return layoutPriceAndEffect;
	}
	private ImageView imgBuy = null;
	public ImageView getImgBuy() {
		if( imgBuy == null ) {
			imgBuy = (ImageView) base.findViewById( R.id.imgBuy ); 
		}
		return imgBuy;
	}
}
