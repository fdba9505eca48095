package com.dalmera.pet.s1.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.dalmera.pet.s1.object.DateObject;
import com.dalmera.pet.s1.object.LevelUpObject;
import com.dalmera.pet.s1.object.RandomEventObject;
import com.priterix.util.R;

/**
 * Hands out the stage's events: each level-up once, each reached date movie once, and the random
 * event row of the current level. Keeps the last announced level and the count of dates offered.
 */
public class EventData {
	// Data Title
	private static final String TITLE = "eventDataTitle";

	// Data Value
	private static final String LEVEL_UP = "levelUp";
	private static final String DATE = "date";

	public static void clear(Context context) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		// Only these two keys go. Other entries in the file stay.
		configEditor.remove(LEVEL_UP);
		configEditor.remove(DATE);
		configEditor.commit();
	}

	/* ===============================================================================================
	 * private
	 */
	private static int getInt(Context context, String key, int value) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		return config.getInt(key, value);
	}

	private static void setInt(Context context, String key, int value) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putInt(key, value);
		configEditor.commit();
	}

	/* ===============================================================================================
	 * public
	 */
	/**
	 * The next level-up not yet announced, one level per call, or null. A level with an event in
	 * level.xml gives its level, event, title and msg; any other gives level 0 and the free-heart
	 * texts.
	 */
	public static LevelUpObject getLevelUpEvent(Context context) {
		// Defaults to 1 because level 1 is never announced.
		int shown = getInt(context, LEVEL_UP, 1);
		// Null once every reached level has been announced.
		if (shown >= LevelData.getLevel(context)) return null;

		int level = shown + 1;
		// The level is marked as announced before parsing, so a broken level.xml still counts it
		// and never offers it again.
		setInt(context, LEVEL_UP, level);

		LevelUpObject object = new LevelUpObject();
		object.title = context.getString(R.string.free_heart);
		object.msg = context.getString(R.string.free_heart_msg_1);

		XmlResourceParser xml = context.getResources().getXml(R.xml.level);
		try {
			boolean found = false;
			while (xml.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xml.getEventType() == XmlResourceParser.START_TAG) {
					String name = xml.getName();
					// found is reset at every level tag, so event, title and msg after another
					// level's tag are ignored.
					if (name.equals("level")) found = Integer.parseInt(xml.nextText()) == level;
					else if (found && name.equals("event")) {
						object.level = level;
						object.event = Integer.parseInt(xml.nextText());
					}
					else if (found && name.equals("title")) object.title = xml.nextText();
					else if (found && name.equals("msg")) object.msg = xml.nextText();
				}
				// nextText leaves the parser on the end tag. next() moves past it.
				xml.next();
			}
		} catch (Exception e) {
			Log.e("PRITERIX", "level.xml: " + e);
		}
		return object;
	}

	/**
	 * The next date movie of movie_date.xml (in level order) whose level is reached and that was
	 * not offered yet, or null. Each one is offered once.
	 */
	public static DateObject getDate(Context context) {
		int offered = getInt(context, DATE, 0);
		int level = LevelData.getLevel(context);
		int index = -1;
		DateObject object = null;

		XmlResourceParser xml = context.getResources().getXml(R.xml.movie_date);
		try {
			while (xml.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xml.getEventType() == XmlResourceParser.START_TAG) {
					// ++index only runs for item tags, thanks to the short-circuit, so index
					// counts items. The item at 0-based position offered is read.
					if (xml.getName().equals("item") && ++index == offered) object = new DateObject();
					else if (object != null && xml.getName().equals("movie")) object.movie = xml.nextText();
					else if (object != null && xml.getName().equals("level")) object.level = Integer.parseInt(xml.nextText());
				}
				else if (object != null && xml.getEventType() == XmlResourceParser.END_TAG && xml.getName().equals("item")) {
					// Stop at the end of the chosen item, so later items can't overwrite its
					// fields.
					break;
				}
				xml.next();
			}
		} catch (Exception e) {
			Log.e("PRITERIX", "movie_date.xml: " + e);
			// A parse failure offers nothing and consumes no date.
			return null;
		}

		// A date whose level is not reached stays unoffered. It also holds back every later date
		// until then.
		if (object == null || object.level > level) return null;
		setInt(context, DATE, offered + 1);
		return object;
	}

	/**
	 * The random_event.xml row whose level span holds the current level, or null.
	 */
	public static RandomEventObject getRandomEvent(Context context) {
		int level = LevelData.getLevel(context);
		RandomEventObject object = null;

		XmlResourceParser xml = context.getResources().getXml(R.xml.random_event);
		try {
			while (xml.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xml.getEventType() == XmlResourceParser.START_TAG) {
					String name = xml.getName();
					// Each item tag starts a new row. Every child's text must be a number.
					if (name.equals("item")) object = new RandomEventObject();
					else if (object != null) {
						int value = Integer.parseInt(xml.nextText());
						if (name.equals("minLevel")) object.minLevel = value;
						else if (name.equals("maxLevel")) object.maxLevel = value;
						else if (name.equals("none")) object.none = value;
						else if (name.equals("movie")) object.movie = value;
						else if (name.equals("train")) object.train = value;
						else if (name.equals("star")) object.star = value;
						else if (name.equals("club")) object.club = value;
						else if (name.equals("ball")) object.ball = value;
					}
				}
				else if (xml.getEventType() == XmlResourceParser.END_TAG && xml.getName().equals("item")) {
					// The first row whose span holds the level wins, so overlapping spans follow
					// file order.
					if (object.minLevel <= level && level <= object.maxLevel) return object;
				}
				xml.next();
			}
		} catch (Exception e) {
			Log.e("PRITERIX", "random_event.xml: " + e);
		}
		return null;
	}
}
