package com.dalmera.pet.s1.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalmera.pet.s1.object.HealthObject;

/**
 * Keeps the four needs (tried, hunger, boring, dirty; higher is worse), their maximums and the
 * five stats (smart, sexy, pure, cute, popularity) in private preferences.
 */
public class ConditionData {
	// Data Title
	private static final String TITLE = "conditionDataTitle";

	// Data Value
	public static final int MAX_BASE = 100;
	/**
	 * appendMax never lifts a need's maximum above this. For example, 280 + 50 stores 300.
	 */
	public static final int MAX_LIMIT = 300;
	/**
	 * The ending starts once smart, sexy, pure or cute reaches this value.
	 */
	public static final int ENDING_STAT = 300;

	private static final String TRIED = "tried";
	private static final String HUNGER = "hunger";
	private static final String BORING = "boring";
	private static final String DIRTY = "dirty";
	/**
	 * Each maximum is stored under its need's key plus this suffix, e.g. "hungerMax".
	 */
	private static final String MAX = "Max";
	private static final String SMART = "smart";
	private static final String SEXY = "sexy";
	private static final String PURE = "pure";
	private static final String CUTE = "cute";
	private static final String POPULARITY = "popularity";

	/**
	 * This order gives the category numbers 1 to 4 used by getTopHealth.
	 */
	private static final String[] NEEDS = { TRIED, HUNGER, BORING, DIRTY };

	public static void clear(Context context) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		// Clearing everything makes needs read 0, maximums 100 and stats 0 again.
		configEditor.clear();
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

	private static int getNeed(Context context, String key) {
		return getInt(context, key, 0);
	}

	private static int getMax(Context context, String key) {
		return getInt(context, key + MAX, MAX_BASE);
	}

	/**
	 * Adds a delta to a need, kept within 0 and its maximum.
	 */
	private static void appendNeed(Context context, String key, int value) {
		int need = getNeed(context, key) + value;
		if (need < 0) need = 0;
		// For example, a need of 90 + 30 with maximum 100 stores 100. A delta of -120 stores 0.
		if (need > getMax(context, key)) need = getMax(context, key);
		setInt(context, key, need);
	}

	/**
	 * Raises a maximum, at most to MAX_LIMIT, and returns the new maximum.
	 */
	private static int appendMax(Context context, String key, int value) {
		// With the default maximum, a +50 gives 150. Four more +50 steps stop at 300.
		int max = Math.min(getMax(context, key) + value, MAX_LIMIT);
		setInt(context, key + MAX, max);
		return max;
	}

	/**
	 * Adds a delta to a stat; stats never go below zero.
	 */
	private static void appendStat(Context context, String key, int value) {
		// There is no upper bound here. Only needs are capped by a maximum.
		setInt(context, key, Math.max(getInt(context, key, 0) + value, 0));
	}

	/* ===============================================================================================
	 * public
	 */
	public static int getTried(Context context) { return getNeed(context, TRIED); }
	public static int getHunger(Context context) { return getNeed(context, HUNGER); }
	public static int getBoring(Context context) { return getNeed(context, BORING); }
	public static int getDirty(Context context) { return getNeed(context, DIRTY); }

	public static void appendTried(Context context, int value) { appendNeed(context, TRIED, value); }
	public static void appendHunger(Context context, int value) { appendNeed(context, HUNGER, value); }
	public static void appendBoring(Context context, int value) { appendNeed(context, BORING, value); }
	public static void appendDirty(Context context, int value) { appendNeed(context, DIRTY, value); }

	public static int getTriedMax(Context context) { return getMax(context, TRIED); }
	public static int getHungerMax(Context context) { return getMax(context, HUNGER); }
	public static int getBoringMax(Context context) { return getMax(context, BORING); }
	public static int getDirtyMax(Context context) { return getMax(context, DIRTY); }

	public static int appendTriedMax(Context context, int value) { return appendMax(context, TRIED, value); }
	public static int appendHungerMax(Context context, int value) { return appendMax(context, HUNGER, value); }
	public static int appendBoringMax(Context context, int value) { return appendMax(context, BORING, value); }
	public static int appendDirtyMax(Context context, int value) { return appendMax(context, DIRTY, value); }

	public static int getSmart(Context context) { return getInt(context, SMART, 0); }
	public static int getSexy(Context context) { return getInt(context, SEXY, 0); }
	public static int getPure(Context context) { return getInt(context, PURE, 0); }
	public static int getCute(Context context) { return getInt(context, CUTE, 0); }
	public static int getPopularity(Context context) { return getInt(context, POPULARITY, 0); }

	public static void appendSmart(Context context, int value) { appendStat(context, SMART, value); }
	public static void appendSexy(Context context, int value) { appendStat(context, SEXY, value); }
	public static void appendPure(Context context, int value) { appendStat(context, PURE, value); }
	public static void appendCute(Context context, int value) { appendStat(context, CUTE, value); }
	public static void appendPopularity(Context context, int value) { appendStat(context, POPULARITY, value); }

	/**
	 * Sets the four needs to 0; their maximums stay.
	 */
	public static void resetFourCondition(Context context) {
		// Each need is committed on its own. The "Max" keys are not touched.
		for (String key : NEEDS) setInt(context, key, 0);
	}

	/**
	 * The worst need as its category (1 tried, 2 hunger, 3 boring, 4 dirty; ties keep the first)
	 * and its value in percent of its maximum.
	 */
	public static HealthObject getTopHealth(Context context) {
		HealthObject object = new HealthObject();
		object.category = 1;
		// Starting at -1 lets the first need win even at 0%, so all-zero needs give category 1
		// with value 0.
		object.value = -1;
		for (int i = 0; i < NEEDS.length; i++) {
			// The percent is rounded down, e.g. 45 of 150 gives 30 and 99 of 100 gives 99.
			int value = getNeed(context, NEEDS[i]) * 100 / getMax(context, NEEDS[i]);
			if (value > object.value) {
				object.category = i + 1;
				object.value = value;
			}
		}
		return object;
	}

	/**
	 * The ending movie the stats lead to, or null while no stat of smart, sexy, pure and cute has
	 * reached ENDING_STAT. The highest of the four decides (ties keep that order): smart gives the
	 * announcer (popularity at least half of smart) or the nurse, sexy the model (popularity at least
	 * half of sexy) or the bartender, pure the housewife, cute the singer.
	 */
	public static String getEnding(Context context) {
		int smart = getSmart(context);
		int sexy = getSexy(context);
		int pure = getPure(context);
		int cute = getCute(context);
		int popularity = getPopularity(context);
		// For example, smart 320, sexy 310 and popularity 160: smart is top and 160 * 2 >= 320, so
		// the announcer plays.
		int top = Math.max(Math.max(smart, sexy), Math.max(pure, cute));

		if (top < ENDING_STAT) return null;
		// Smart is checked first, so it also wins a tie with sexy, pure or cute.
		if (smart == top) return popularity * 2 >= smart ? "m_ending_0007" : "m_ending_0001";
		if (sexy == top) return popularity * 2 >= sexy ? "m_ending_0004" : "m_ending_0005";
		if (pure == top) return "m_ending_0003";
		return "m_ending_0006";
	}
}
