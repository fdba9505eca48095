/*
 * Records in SharedPreferences which minigames' how-to-play messages were accepted, as game keys
 * joined into one string under MSG. appendMsg adds a key, getMsgIndex tests for one by substring
 * search, and clear removes the whole record.
 */
package com.dalmera.pet.s1.minigame.data;

import android.content.Context;
import android.content.SharedPreferences;

public class HowToPlayData {
    
    private static final String TITLE = "howToPlayDataTitle";
    private static final String MSG = "MSG";
    
    public static final String BALLON = "ballon";
    public static final String CHARM = "charm";
    public static final String GLASS = "glass";
    public static final String ORDER = "order";
    public static final String PAPARAZZI = "paparazzi";
    
    public static void clear(Context context) {
        SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor configEditor = config.edit();
        configEditor.remove(MSG);
        configEditor.commit();
    }
    
    private static String getString(Context context, String key) {
        SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
        // An unset key reads as the empty string, so before any append getMsgIndex returns -1 for
        // every non-empty key.
        return config.getString(key, "");
    }
    
    private static void setString(Context context, String key, String value) {
        SharedPreferences config = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor configEditor = config.edit();
        configEditor.putString(key, value);
        // commit writes synchronously, so a getMsg right after sees the new value.
        configEditor.commit();
    }
    
    public static String getMsg(Context context) {
        return getString(context, MSG);
    }
    
    public static int getMsgIndex(Context context, String value) {
        return getMsg(context).indexOf(value);
    }
    
    public static void appendMsg(Context context, String value) {
        // Appending a key that is already present stores it twice; lookups still succeed because
        // they only need its first position.
        setString(context, MSG, getMsg(context) + value);
    }
    
}
