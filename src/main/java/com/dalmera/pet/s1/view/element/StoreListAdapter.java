/*
 * Builds store list rows for StoreObject items from the adapter_store layout, each with a title, a
 * message parsed as HTML and a thumbnail found by name. Recycled rows are reused with the
 * ItemWrapper kept in their tag.
 */
package com.dalmera.pet.s1.view.element;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dalmera.pet.s1.object.StoreObject;
import com.priterix.util.R;

import java.util.ArrayList;

public class StoreListAdapter extends ArrayAdapter<StoreObject>
{
	private Activity context = null;
	private final ArrayList<StoreObject> itemList;

	public StoreListAdapter(Activity context, ArrayList<StoreObject> itemList)
	{
		super(context, R.layout.adapter_store, itemList);
		
		this.context = context;
		this.itemList = itemList;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		ItemWrapper wrapper;

		if (row == null)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.adapter_store, null);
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

	private void viewContents(ItemWrapper wrapper, StoreObject data)
	{
		wrapper.getTitle().setText( data.title );
		wrapper.getMsg().setText( Html.fromHtml( data.msg ) );
		// thumb needs its resource type in the name, as in "drawable/icon", because no default
		// type is given; an unknown name gives ID 0.
		wrapper.getThumb().setImageResource( context.getResources().getIdentifier(data.thumb, null, context.getPackageName()) );
	}
}
