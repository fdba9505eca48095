/*
 * Tracks progress through a fixed list of movies parsed from the movie_secret XML resource,
 * keeping the current position as an int in private preferences. The list is parsed into a static
 * field on the first call to any public method, while the stored position survives restarts.
 * getNextMovie returns the entry at the stored position, plus advances that position by one, and
 * clear removes it so it reads as 0 again.
 */
package com.dalmera.pet.s1.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.dalmera.pet.s1.object.MovieObject;
import com.priterix.util.R;

import java.util.ArrayList;

public class SecretMovieData {
	private static final String TITLE = "secreMovieTitle";
	private static final String LAST = "last";
	/**
	 * Null until first parsed; once set it is not rebuilt while the process lives.
	 */
	private static ArrayList<MovieObject> movieList = null;
	
	public static void clear(Context context) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.remove(LAST);
		configEditor.commit();
	}
	
	/* ===============================================================================================
	 * private
	 */
	private static int getInt(Context context, String key) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		return config.getInt(key, 0);
	}
	
	private static void setInt(Context context, String key, int value) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putInt(key, value);
		configEditor.commit();
	}
	
	private static void initMovieList(Context context) {
		movieList = new ArrayList<MovieObject>();		
		
		XmlResourceParser xml = context.getResources().getXml(R.xml.movie_secret);
		
		MovieObject obj = null;
		try {
			while(xml.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if(xml.getEventType() == XmlResourceParser.START_TAG) {
					if(xml.getName().equals("item") == true) {
						// An item start tag begins a new object, movie and thumb children fill its
						// fields, and the object is added on the matching item end tag.
						obj = new MovieObject();
					}
					
					try {
						// If a movie or thumb tag comes before any item, obj is null, the
						// exception is caught and parsing stops, keeping the items already added.
						if(xml.getName().equals("movie") == true) obj.movie = xml.nextText();
						if(xml.getName().equals("thumb") == true) obj.thumb = xml.nextText();
					}
					catch (Exception e) {
						break;
					}
				}
				else if(xml.getEventType() == XmlResourceParser.END_TAG) {
					if(xml.getName().equals("item") == true) {
						movieList.add(obj);
					}
				}
				try {xml.next();}
				catch (Exception e) {break;}
			}
		}
		catch (Exception e) {}
		xml.close();
	}
	
	/* ===============================================================================================
	 * public
	 */
	public static int getLast(Context context) {
		if(movieList == null) initMovieList(context);
		return getInt(context, LAST);
	}
	
	public static void plus(Context context) {
		if(movieList == null) initMovieList(context);
		// The stored value defaults to 0, so the first call stores 1.
		setInt(context, LAST, getLast(context) + 1);
	}
	
	public static MovieObject getNextMovie(Context context) {
		if(movieList == null) initMovieList(context);
		int index = getLast(context);
		// Once the position reaches the list size, for example position 3 with 3 items, null is
		// returned instead of an index error.
		if(movieList.size() <= index) return null;
		return movieList.get(index);
	}
}
