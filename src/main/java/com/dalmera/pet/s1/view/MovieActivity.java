/*
 * Shows a grid of movies under three tabs (date, secret, ending), each backed by its own XML
 * resource. currentPage holds the selected tab's view id. setGrid reloads the shared list from
 * that tab's XML, highlights the tab and passes the lock data to MovieGridAdapter. Tapping a grid
 * item either opens VideoViewActivity with the movie name or shows a locked-message dialog,
 * depending on the same currentPage and level that setGrid set.
 */
package com.dalmera.pet.s1.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.data.ItemLockData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.data.SecretMovieData;
import com.dalmera.pet.s1.object.MovieObject;
import com.dalmera.pet.s1.view.element.MovieGridAdapter;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class MovieActivity extends Activity implements View.OnClickListener{
	GridView grid = null;
	private TextView txtDate = null;
	private TextView txtSecret = null;
	private TextView txtEnding = null;
	
	/**
	 * Shared with the adapter: setGrid refills this same list in place, so the adapter created
	 * once keeps showing it.
	 */
	private ArrayList<MovieObject> currentList = null;
	private MovieGridAdapter adapter = null;
	/**
	 * Holds the view id of the selected tab (txtDate, txtSecret or txtEnding). It is -1 until
	 * onCreate sets it, and both setGrid and the item handler switch on it.
	 */
	private int currentPage = -1;
	/**
	 * Unlock level for the date and secret tabs, read in setGrid; the ending tab leaves it
	 * unchanged.
	 */
	private int level = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie);
		setUI();
		// Must be set before setGrid, whose switch picks the XML and tracker page from it, which
		// makes the date tab the default.
		currentPage = R.id.txtDate;
		setGrid();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			if(RootingHelper.isRooting()){
				Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	private void setUI(){
		((ImageButton)findViewById(R.id.btnBack)).setOnClickListener(this);
		((TextView)findViewById(R.id.txtTitle)).setText(getString(R.string.movie_title));
		
		grid = (GridView) findViewById(R.id.grid);
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtSecret = (TextView) findViewById(R.id.txtSecret);
		txtEnding = (TextView) findViewById(R.id.txtEnding);
		
		txtDate.setOnClickListener(this);
		txtSecret.setOnClickListener(this);
		txtEnding.setOnClickListener(this);
	}
	
	private void setGrid(){
		//1.GridView setting
		if( currentList == null ){
			// The first call builds the adapter over this list and wires the grid. Later calls
			// only clear it, so the adapter keeps the same list object.
			currentList = new ArrayList<MovieObject>();
			adapter = new MovieGridAdapter(this, currentList);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(itemHandler);
			grid.setSelector(R.drawable.ghost);
		} else {
			currentList.clear();
		}
		
		//2.Lock/Unlock
		XmlResourceParser xml = null;
		// Resets all three tabs to the inactive color; the chosen case below turns its own tab
		// white.
		txtDate.setTextColor(getResources().getColor(R.color.pink_light));
		txtSecret.setTextColor(getResources().getColor(R.color.pink_light));
		txtEnding.setTextColor(getResources().getColor(R.color.pink_light));
		
		switch (currentPage) {
		case R.id.txtDate:
			GoogleTracker.run(this, "UA-00000000-0", "MAIN/STAGE/MOVIE/DATE");
			level = LevelData.getLevel(this);
			adapter.setLevel(level);
			adapter.setIsEnding(false);
			txtDate.setTextColor(getResources().getColor(android.R.color.white));
			xml = getResources().getXml(R.xml.movie_date);
			break;
		case R.id.txtSecret:
			GoogleTracker.run(this, "UA-00000000-0", "MAIN/STAGE/MOVIE/SECRET");
			level = SecretMovieData.getLast(this);
			adapter.setLevel(level);
			adapter.setIsEnding(false);
			txtSecret.setTextColor(getResources().getColor(android.R.color.white));
			xml = getResources().getXml(R.xml.movie_secret);
			break;
		case R.id.txtEnding:
			GoogleTracker.run(this, "UA-00000000-0", "MAIN/STAGE/MOVIE/ENDING");
			adapter.setIsEnding(true);
			txtEnding.setTextColor(getResources().getColor(android.R.color.white));
			xml = getResources().getXml(R.xml.movie_ending);
			break;
		}

		//3.XML Parsing		
		MovieObject obj = null;

		// Walks the pull-parser events: an item start tag makes a new MovieObject, thumb, movie
		// and level fill it from their text, and the item end tag adds it. For example,
		// <item><thumb>a</thumb><movie>b</movie><level>3</level></item> adds one object with level
		// 3.
		try {
			while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xml.getEventType() == XmlPullParser.START_TAG) {
					if(xml.getName().equals("item")) 
						obj = new MovieObject();
					if(xml.getName().equals("thumb")) 
						obj.thumb = xml.nextText();
					if(xml.getName().equals("movie")) 
						obj.movie  = xml.nextText();
					if(xml.getName().equals("level")) 
						obj.level  = Integer.parseInt(xml.nextText());
				} 
				else if (xml.getEventType() == XmlPullParser.END_TAG) {
					if(xml.getName().equals("item")){
						currentList.add(obj);
					}
				} 
				xml.next();
			}
		} catch (Throwable t) {
			// Any failure, including a non-numeric level, stops parsing and is only logged; the
			// items added before it stay in the list.
			Log.e("PRITERIX", "ERROR");
		}
		xml.close();
		
		// Needed after the clear and refill so the grid redraws the shared list.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		SoundHelper.getInstance().playEft(this, R.raw.click);
		switch( v.getId() ){
		case R.id.btnBack:
			finish();
			break;
		case R.id.txtDate:
		case R.id.txtSecret:
		case R.id.txtEnding:
			// Switching tab stores its id and reloads the grid for it.
			currentPage = v.getId();
			setGrid();
			break;
		}
	}
	
	AdapterView.OnItemClickListener itemHandler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			SoundHelper.getInstance().playEft(MovieActivity.this, R.raw.click);
			CustomDialog.Builder dialog = null;
			switch (currentPage) {
			case R.id.txtDate:
				// Unlocked when the stored level reaches the item's level: with level 4, an item
				// of level 4 plays and one of level 5 shows the locked dialog.
				if( level >= currentList.get(position).level ){
					showVideo( currentList.get(position).movie );
				} else {
					dialog = new CustomDialog.Builder(MovieActivity.this);
					dialog.setTitle(getApplication().getString(R.string.menu_date));
					dialog.setMessage(Html.fromHtml(getApplication().getString(R.string.msg_42)).toString());
				}
				break;
			case R.id.txtSecret:
				if( level >= currentList.get(position).level ){
					showVideo( currentList.get(position).movie );
				} else {
					dialog = new CustomDialog.Builder(MovieActivity.this);
					dialog.setTitle(getApplication().getString(R.string.menu_secret));
					dialog.setMessage(Html.fromHtml(getApplication().getString(R.string.msg_43)).toString());
				}
				break;
			case R.id.txtEnding:
				// Ending items ignore the level and are unlocked only when ItemLockData returns a
				// non-negative index for the movie name.
				if( ItemLockData.getEndingIndex(MovieActivity.this, currentList.get(position).movie) >= 0 ){
					showVideo( currentList.get(position).movie );
				} else {
					dialog = new CustomDialog.Builder(MovieActivity.this);
					dialog.setTitle(getApplication().getString(R.string.menu_ending));
					dialog.setMessage(Html.fromHtml(getApplication().getString(R.string.msg_44)).toString());
				}
				break;
			}
			
			// Only the locked branches build a dialog, and its single button just dismisses it.
			if( dialog != null ){
				dialog.setPositiveButton(R.drawable.style_subpage_btn_ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				dialog.create().show();
			}
		}
	};
	
	/**
	 * Passes the movie name to VideoViewActivity as the "movie" extra.
	 */
	private void showVideo(String movie){
		Intent intent = new Intent(this, VideoViewActivity.class);
		intent.putExtra("movie", movie);
		startActivity(intent);
	}

}
