/*
 * Builds list rows for ActionObject items from the adapter_action layout, showing each item's
 * title, its msg parsed as HTML, and a thumbnail found by the name in thumb. A recycled row is
 * reused, and the ItemWrapper in its tag keeps child lookups to once per row.
 */
package com.dalmera.pet.s1.view.element;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dalmera.pet.s1.object.ActionObject;
import com.priterix.util.R;

import java.util.ArrayList;

public class ActionListAdapter extends ArrayAdapter<ActionObject>
{
	private Activity context = null;
	private final ArrayList<ActionObject> itemList;

	public ActionListAdapter(Activity context, ArrayList<ActionObject> itemList)
	{
		super(context, R.layout.adapter_action, itemList);
		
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
			row = inflater.inflate(R.layout.adapter_action, null);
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

	private void viewContents(ItemWrapper wrapper, ActionObject obj)
	{
		wrapper.getTitle().setText( obj.title );
		wrapper.getMsg().setText( Html.fromHtml( obj.msg ) );
		// With no default type, thumb must carry its type, as in "drawable/icon"; a name that is
		// not found gives resource ID 0.
		wrapper.getThumb().setImageResource( context.getResources().getIdentifier(obj.thumb, null, context.getPackageName()) );
	}
}
