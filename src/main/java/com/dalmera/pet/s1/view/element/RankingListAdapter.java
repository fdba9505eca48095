/*
 * Lists ranking strings one per row, then adds a final 'more' row: getCount is the list size plus
 * one, and isMore marks the position equal to the size. That row has a null item, id -1 and view
 * type 1, so the ListView recycles its view apart from the ranking rows.
 */
package com.dalmera.pet.s1.view.element;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priterix.util.R;

import java.util.ArrayList;

/**
 * Ranking rows, followed by one 'more' row whose item id is -1.
 */
public class RankingListAdapter extends BaseAdapter
{
	private static final int MORE_ID = -1;

	private Activity context = null;
	private final ArrayList<String> itemList;

	public RankingListAdapter(Activity context, ArrayList<String> itemList)
	{
		this.context = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount()
	{
		// Never zero: an empty list still shows the more row at position 0.
		return itemList.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		return isMore(position) ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return isMore(position) ? MORE_ID : position;
	}

	@Override
	public int getViewTypeCount()
	{
		// With two types, a recycled item_more view is only passed back for the more row.
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return isMore(position) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (isMore(position))
		{
			return convertView != null ? convertView : context.getLayoutInflater().inflate(R.layout.item_more, parent, false);
		}

		View row = convertView;

		if (row == null)
		{
			row = context.getLayoutInflater().inflate(R.layout.adapter_ranking, parent, false);
		}

		((TextView) row.findViewById(R.id.txtTitle)).setText(itemList.get(position));

		return row;
	}

	private boolean isMore(int position)
	{
		// Read on each call, so with 3 items position 3 is the more row.
		return position == itemList.size();
	}
}
