package com.dalmera.pet.s1.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.priterix.util.R;

import java.util.ArrayList;

/**
 * Keeps level, exp, the intro flag and the level of the last study in private preferences. The
 * exp at which each level starts comes from the level table in res/xml/level.xml.
 */
public class LevelData {
	// Data Title
	private static final String TITLE = "levelDataTitle";

	// Data Value
	private static final String LEVEL = "level";
	private static final String EXP = "exp";
	private static final String INTRO = "intro";
	private static final String STUDY_LEVEL = "studyLevel";

	/**
	 * Start exp of level 1, 2, 3 ... in table order, loaded once per process.
	 */
	private static ArrayList<Integer> expList = null;

	public static void clear(Context context) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.remove(LEVEL);
		configEditor.remove(EXP);
		configEditor.remove(INTRO);
		configEditor.remove(STUDY_LEVEL);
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

	private static void initExpList(Context context) {
		// The list is set before parsing. A parse failure keeps the entries read so far, and the
		// table is never reloaded.
		expList = new ArrayList<Integer>();
		XmlResourceParser xml = context.getResources().getXml(R.xml.level);
		try {
			while (xml.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xml.getEventType() == XmlResourceParser.START_TAG && xml.getName().equals("exp")) {
					expList.add(Integer.parseInt(xml.nextText()));
				}
				xml.next();
			}
		} catch (Exception e) {
			Log.e("PRITERIX", "level.xml: " + e);
		}
	}

	/**
	 * Start exp of the given level; past the table's end the last step repeats.
	 */
	private static int getLevelExp(Context context, int level) {
		if (expList == null) initExpList(context);
		int last = expList.size();
		// Level 1 is at index 0.
		if (level <= last) return expList.get(level - 1);
		// With a table of 0, 100, 250, the step is 150, so level 5 starts at 250 + 150 * 2 = 550.
		// Needs at least two entries.
		int step = expList.get(last - 1) - expList.get(last - 2);
		return expList.get(last - 1) + step * (level - last);
	}

	private static int getMaxLevel(Context context) {
		if (expList == null) initExpList(context);
		return expList.size();
	}

	/* ===============================================================================================
	 * public
	 */

	public static int getLevel(Context context) {
		return getInt(context, LEVEL, 1);
	}

	public static int getExp(Context context) {
		return getInt(context, EXP, 0);
	}

	public static int getStartExp(Context context) {
		// Start of the current level's bar. getNeedExp is its end.
		return getLevelExp(context, getLevel(context));
	}

	/**
	 * The exp at which the next level starts, always above getStartExp.
	 */
	public static int getNeedExp(Context context) {
		return getLevelExp(context, getLevel(context) + 1);
	}

	/**
	 * Adds exp and raises the level past every start it reaches, up to the table's last level,
	 * where exp stops at the full bar. The level-up dialogs are left for EventData.
	 */
	public static void addExp(Context context, int value) {
		int exp = getExp(context) + value;
		int level = getLevel(context);
		int max = getMaxLevel(context);
		while (level < max && exp >= getLevelExp(context, level + 1)) level++;
		// At the last level, exp stops at the extrapolated next start. With 0, 100, 250, level 3
		// caps at 400.
		if (level == max && exp > getLevelExp(context, level + 1)) exp = getLevelExp(context, level + 1);
		setInt(context, EXP, exp);
		// Exp and level are committed separately, exp first.
		setInt(context, LEVEL, level);
	}

	public static int getIntro(Context context) {
		return getInt(context, INTRO, 0);
	}

	public static void setIntro(Context context, int value) {
		setInt(context, INTRO, value);
	}

	public static int getStudyLevel(Context context) {
		return getInt(context, STUDY_LEVEL, 0);
	}

	public static void setStudyLevel(Context context, int value) {
		setInt(context, STUDY_LEVEL, value);
	}
}
