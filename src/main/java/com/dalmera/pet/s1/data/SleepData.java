/*
 * Keeps sleep-related long values (start, end, type, tried, hunger) in a private preferences file
 * and ties the sleep service to them. setStart saves the start value and then starts the service
 * by its action string, while clear stops that service before erasing stored values. Absent keys
 * read as 0.
 */
package com.dalmera.pet.s1.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class SleepData {
	private static final String TITLE = "sleepDataTitle";
	private static final String START = "start";
	private static final String END = "end";
	private static final String TYPE = "type";
	private static final String TRIED = "tried";
	private static final String HUNGER = "hunger";
	
	public static void clear(Context context) {
		// Uses the same action string that setStart starts the service with.
		context.stopService(new Intent("com.dalmera.pet.s1.service.SleepService"));
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		// Type is not among the removed keys, so it keeps its last value after clear.
		configEditor.remove(START);
		configEditor.remove(END);
		configEditor.remove(TRIED);
		configEditor.remove(HUNGER);
		configEditor.commit();
	}
	
	/* ===============================================================================================
	 * private
	 */
	private static long getLong(Context context, String key) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		// A missing key gives 0, so each getter but type's reads 0 after clear or before its first
		// set.
		return config.getLong(key, 0);
	}
	
	private static void setLong(Context context, String key, long value) {
		SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putLong(key, value);
		configEditor.commit();
	}
	
	/* ===============================================================================================
	 * public
	 */
	public static long getStart(Context context) {
		return getLong(context, START);
	}
	
	public static void setStart(Context context, long value) {
		setLong(context, START, value);
		// commit has already written the start value synchronously by the time the service is
		// started.
		context.startService(new Intent("com.dalmera.pet.s1.service.SleepService"));
	}
	
	public static long getEnd(Context context) {
		return getLong(context, END);
	}
	
	public static void setEnd(Context context, long value) {
		setLong(context, END, value);
	}
	
	public static long getType(Context context) {
		return getLong(context, TYPE);
	}
	
	public static void setType(Context context, long value) {
		setLong(context, TYPE, value);
	}
	
	public static long getTried(Context context) {
		return getLong(context, TRIED);
	}
	
	public static void setTried(Context context, long value) {
		setLong(context, TRIED, value);
	}
	
	public static long getHunger(Context context) {
		return getLong(context, HUNGER);
	}
	
	public static void setHunger(Context context, long value) {
		setLong(context, HUNGER, value);
	}
}
