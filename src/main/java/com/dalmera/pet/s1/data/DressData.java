/*
 * Keeps the chosen dress name in private SharedPreferences, passing both key and value through
 * SimpleCrypto and falling back to plain text when that throws. getDressNo maps the name to a
 * number, and dressUp uses that number to pick an XML resource. dressUp then refills the two
 * static cue lists from that resource's start and end tags, so the cue getters return empty lists
 * until dressUp has run.
 */
package com.dalmera.pet.s1.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.dalmera.pet.s1.crypto.SimpleCrypto;
import com.priterix.util.R;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class DressData {
  private static final String CODE  = "code";
  
  /**
   * getDressNo compares the stored name with each of these names and returns the number paired
   * with it, or 0 when none matches.
   */
  public  static final int    CODE_COY_NO = 4;
  public  static final String CODE_COY_NAME = "m_main_coy";
  public  static final int    CODE_BIKINI_NO = 5;
  public  static final String CODE_BIKINI_NAME = "m_main_bikini";
  public  static final int    CODE_CUTE_NO = 2;
  public  static final String CODE_CUTE_NAME = "m_main_cute";
  public  static final int    CODE_FRESH_NO = 1;
  public  static final String CODE_FRESH_NAME = "m_main_fresh";
  public  static final int    CODE_SEXY_NO = 3;
  public  static final String CODE_SEXY_NAME = "m_main_sexy";
  
  /**
   * dressUp fills these lists in the order their tags appear, and every caller in the process
   * shares them.
   */
  static ArrayList<Integer> cueStartPoints  = new ArrayList<Integer>();
  static ArrayList<Integer> cueEndPoints    = new ArrayList<Integer>();

  private static final String TITLE = "dressDataTitle";

  private static final String SECRET_KEY = "CHANGE_ME_SECRET_KEY";
  
  public static void clear(Context context) {
    SharedPreferences config
      = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
    Editor configEditor = config.edit();
    
    try {
      // The key is encrypted so that it matches the entry name setString writes; if encryption
      // throws, the plain key is removed instead.
      String encryptKey = SimpleCrypto.encrypt(SECRET_KEY, CODE);
      configEditor.remove(encryptKey);
    } catch (Exception e) {
      configEditor.remove(CODE);
      e.printStackTrace();
    }
    
    configEditor.commit();
  }
  
  private static void clear(Context context, String key) {
    SharedPreferences config
      = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
    Editor configEditor = config.edit();
    configEditor.remove(key);
    configEditor.commit();
  }

  private static String getString(Context context, String key) {
    SharedPreferences config
      = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
    // This value serves both as the default dress and as the sign that no encrypted entry was
    // found.
    String value = "m_main_cute";
    
    try {
      String encryptKey = SimpleCrypto.encrypt(SECRET_KEY, key);
      String encryptValue = config.getString(encryptKey, value);
      
      // Any stored value other than the marker is treated as ciphertext.
      if (!encryptValue.equals(value))
        return SimpleCrypto.decrypt(SECRET_KEY, encryptValue);
      
      // No encrypted entry yet: move a plain-text entry to the encrypted form
      value = config.getString(key, value);
      // Writing through setString stores the entry encrypted, and the plain key is then dropped.
      // When neither entry exists, this stores the encrypted default "m_main_cute".
      setString(context, key, value);
      clear(context, key);
      return value;
    } catch (Exception e) {
      e.printStackTrace();
      // If encryption or decryption throws, the plain-text entry is read with the same default.
      return config.getString(key, value);
    }
  }

  private static void setString(Context context, String key, String value) {
    String strKey;
    String strValue;
    try {
      // If either call throws, both key and value are stored in plain form, which getString's
      // fallback can still read.
      strKey = SimpleCrypto.encrypt(SECRET_KEY, key);
      strValue = SimpleCrypto.encrypt(SECRET_KEY, value);
    } catch (Exception e) { 
      strKey = key;
      strValue = value;
      e.printStackTrace();
    }
    
    SharedPreferences config
      = context.getSharedPreferences(TITLE, Context.MODE_PRIVATE);
    Editor configEditor = config.edit();
    configEditor.putString(strKey, strValue);
    configEditor.commit();
  }

  @SuppressWarnings("unchecked")
  static public ArrayList<Integer> getCueStartPoints() {
    // The copy is shallow, so callers cannot change the shared list through it.
    return (ArrayList<Integer>) cueStartPoints.clone();
  }
  
  static public void clearCueStartPoints() {
    cueStartPoints.clear();
  }
  
  static public void pushCueStartPoint(int sec) {
    cueStartPoints.add(sec);
  }  
  
  @SuppressWarnings("unchecked")
  static public ArrayList<Integer> getCueEndPoints() {
    return (ArrayList<Integer>) cueEndPoints.clone();
  }
  
  static public void clearCueEndPoints() {
    cueEndPoints.clear();
  }
  
  static public void pushCueEndPoint(int sec) {
    cueEndPoints.add(sec);
  }  

  static public String getDressName(Context context) {
    return DressData.getString(context, CODE); 
  }
  
  /**
   * For example, a stored "m_main_sexy" gives 3, and an unknown name gives 0.
   */
  static public int getDressNo(Context context) {
    int code = 0;
    String dress = getDressName(context);
    
    if (dress.equals(CODE_BIKINI_NAME))
      code = CODE_BIKINI_NO;
    else if (dress.equals(CODE_COY_NAME))
      code = CODE_COY_NO;
    else if (dress.equals(CODE_CUTE_NAME))
      code = CODE_CUTE_NO;
    else if (dress.equals(CODE_FRESH_NAME))
      code = CODE_FRESH_NO;
    else if (dress.equals(CODE_SEXY_NAME))
      code = CODE_SEXY_NO;
    
    return code;
  }
  
  
  static public void setDressName(Context context, String value) {
    DressData.setString(context, CODE, value);
  }

  static public void dressUp(Context context) {
    XmlResourceParser xml = null;
    
    // The number 0 matches no case, so xml stays null.
    switch (getDressNo(context)) {
    case DressData.CODE_FRESH_NO:
      xml = context.getResources().getXml(R.xml.dress_fresh);
      break;
    case DressData.CODE_CUTE_NO:
      xml = context.getResources().getXml(R.xml.dress_cute);
      break;
    case DressData.CODE_SEXY_NO:
      xml = context.getResources().getXml(R.xml.dress_sexy);
      break;
    case DressData.CODE_COY_NO:
      xml = context.getResources().getXml(R.xml.dress_coy);
      break;
    case DressData.CODE_BIKINI_NO:
      xml = context.getResources().getXml(R.xml.dress_bikini);
      break;
    default:
      break;
    }
    
    // The lists are cleared before parsing so that cues from an earlier dress never carry over.
    clearCueStartPoints();
    clearCueEndPoints();
    
    try {
      // A null parser or tag text that is not an integer throws, and the catch below handles it,
      // keeping only the points pushed so far. For example, <start>12</start> adds 12 to the start
      // list.
      while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
        if (xml.getEventType()== XmlPullParser.START_TAG) {
          if (xml.getName().equals("start")) {
            // nextText leaves the parser on the matching end tag, and next() below moves past it.
            pushCueStartPoint(Integer.parseInt(xml.nextText()));
          }
          if (xml.getName().equals("end")) {
            pushCueEndPoint(Integer.parseInt(xml.nextText()));
          }
        }
        else if (xml.getEventType() == XmlPullParser.END_TAG) {
          
        }
        
        xml.next();
      }
    } catch (Throwable t) {
      Log.e("PRITERIX", "ERROR");
    }
    // The parser is closed only when a resource was chosen.
    if (xml != null) xml.close();
  }
}
