/*
 * Shows a grid of movie thumbnails, drawing each MovieObject either with its thumb drawable or
 * with the same name plus "_lock". In ending mode a movie is unlocked when
 * ItemLockData.getEndingIndex finds it. Otherwise it is unlocked when the adapter's level is at
 * least the movie's level. Callers change the level and the mode through the two setters, and rows
 * drawn after that follow the new rule.
 */
package com.dalmera.pet.s1.view.element;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dalmera.pet.s1.data.ItemLockData;
import com.dalmera.pet.s1.object.MovieObject;
import com.priterix.util.R;

import java.util.ArrayList;

public class MovieGridAdapter extends ArrayAdapter<MovieObject>
{
	private Activity context = null;
	private final ArrayList<MovieObject> itemList;
	/**
	 * Starts at -1, so until setLevel is called every movie whose level is 0 or more shows locked.
	 */
	private int level = -1;
	private boolean isEnding = false;

	public MovieGridAdapter(Activity context, ArrayList<MovieObject> itemList)
	{
		super(context, R.layout.adapter_movie, itemList);
		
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
			row = inflater.inflate(R.layout.adapter_movie, null);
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

	private void viewContents(ItemWrapper wrapper, MovieObject obj)
	{
		if( isEnding ) {
			if( ItemLockData.getEndingIndex( context, obj.movie ) >= 0 ) {
				wrapper.getThumb().setImageResource( context.getResources().getIdentifier(obj.thumb, null, context.getPackageName()) );
			}
			else {
				// Example: thumb "drawable/m1" is looked up as "drawable/m1_lock".
				wrapper.getThumb().setImageResource( context.getResources().getIdentifier(obj.thumb + "_lock", null, context.getPackageName()) );
			}
		}
		else {
			// Example: level 3 unlocks movies of level 0 to 3 and locks level 4.
			if( level >= obj.level ) {
				wrapper.getThumb().setImageResource( context.getResources().getIdentifier(obj.thumb, null, context.getPackageName()) );
			}
			else {
				wrapper.getThumb().setImageResource( context.getResources().getIdentifier(obj.thumb + "_lock", null, context.getPackageName()) );
			}
		}
	}
	
	public void setLevel( int level ) {
		this.level = level;
	}
	public void setIsEnding( boolean mode ) {
		this.isEnding = mode;
	}
}
