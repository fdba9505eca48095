/*
 * Reads the item catalogues into lists of tag-to-text maps and checks every entry. The catalogues
 * are XML strings from XMLStorage for the store, dress, present and glass lists, and compiled XML
 * resources for the movie galleries. All three items overloads funnel into the pull-parser
 * version. The tests then check that each thumb name resolves to a resource, that text fields are
 * filled, that gold and heart items carry purchase fields, and that every movie key plus
 * ".mp4.rox" appears in movie_list.
 */
package com.dalmera.pet.s1.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.priterix.util.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The catalogues the store, dress room, items and movie screens read: every item is whole, its
 * thumbs exist, and every movie a screen plays is in movie_list.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class CataloguesTest {
	/**
	 * Robolectric's application, used for resource lookups and the package name.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each item start tag opens a new map, and every other start tag except list stores its name
	 * and text in the latest map. For example,
	 * "<list><item><key>a</key><gold>0</gold></item></list>" gives [{key=a, gold=0}]. A repeated
	 * tag in one item keeps its last text, and a field tag before the first item throws
	 * IndexOutOfBoundsException, which fails the test.
	 */
	private static List<Map<String, String>> items(XmlPullParser xml) throws Exception {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		// Starting from the current event type lets a fresh parser, still at START_DOCUMENT, be
		// read from its first event.
		for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
			if (event == XmlPullParser.START_TAG && xml.getName().equals("item")) items.add(new HashMap<String, String>());
			else if (event == XmlPullParser.START_TAG && !xml.getName().equals("list")) items.get(items.size() - 1).put(xml.getName(), xml.nextText());
		}
		return items;
	}

	/**
	 * Wraps a catalogue string in a default factory parser so it goes through the same walk as
	 * resources.
	 */
	private static List<Map<String, String>> items(String text) throws Exception {
		XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
		xml.setInput(new StringReader(text));
		return items(xml);
	}

	/**
	 * Compiled resource XML comes already as an XmlPullParser from getXml.
	 */
	private List<Map<String, String>> items(int xmlId) throws Exception {
		return items(context.getResources().getXml(xmlId));
	}

	/**
	 * No default type or package is passed, so the name must carry its own type for getIdentifier
	 * to find it; it returns 0 when nothing matches, and the name is the failure message.
	 */
	private void assertDrawable(String name) {
		assertNotEquals(name, 0, context.getResources().getIdentifier(name, null, context.getPackageName()));
	}

	/**
	 * Collects the name field of each movie_list item, in file order; the other checks compare
	 * against these names.
	 */
	private List<String> listedMovies() throws Exception {
		List<String> names = new ArrayList<String>();
		for (Map<String, String> item : items(R.xml.movie_list)) names.add(item.get("name"));
		return names;
	}

	@Test
	public void storeItemsAreWholeAndGoldAndHeartsHaveAPurchaseId() throws Exception {
		// All four store catalogues, each built with argument 1, must have a resolvable thumb and
		// a non-empty msg, with the title as the failure message.
		for (String text : new String[] { XMLStorage.StoreGold(1), XMLStorage.StoreCash(1), XMLStorage.StoreCondition(1), XMLStorage.StoreEtc(1) }) {
			for (Map<String, String> item : items(text)) {
				assertDrawable(item.get("thumb"));
				assertTrue(item.get("title"), item.get("msg").length() > 0);
			}
		}
		// The gold and cash strings are parsed as one input, so the items of both are checked in
		// one loop for an inAppId, a real field and a positive value.
		for (Map<String, String> item : items(XMLStorage.StoreGold(1) + XMLStorage.StoreCash(1))) {
			assertTrue(item.get("inAppId").length() > 0 && item.get("real").length() > 0 && Integer.parseInt(item.get("value")) > 0);
		}
	}

	@Test
	public void dressesWearAStageMovieAndPresentsAndGlassesPlayListedMovies() throws Exception {
		// Dress keys must be one of the five dress names, and dresses cost 0 gold.
		List<String> dresses = Arrays.asList(DressData.CODE_FRESH_NAME, DressData.CODE_CUTE_NAME, DressData.CODE_SEXY_NAME, DressData.CODE_COY_NAME,
				DressData.CODE_BIKINI_NAME);
		for (Map<String, String> item : items(XMLStorage.Dress(1))) {
			assertTrue(item.get("key"), dresses.contains(item.get("key")));
			assertEquals("0", item.get("gold"));
		}
		List<String> listed = listedMovies();
		// Presents are free and name a listed movie; glasses name a listed movie too but must cost
		// more than 0 gold.
		for (Map<String, String> item : items(XMLStorage.Present(1))) {
			assertTrue(item.get("key"), listed.contains(item.get("key") + ".mp4.rox"));
			assertEquals("0", item.get("gold"));
		}
		for (Map<String, String> item : items(XMLStorage.Glass(1))) {
			assertTrue(item.get("key"), listed.contains(item.get("key") + ".mp4.rox"));
			assertTrue(Integer.parseInt(item.get("gold")) > 0);
		}
		// One pass over all three catalogues checks the thumb and the msg of every item.
		for (Map<String, String> item : items(XMLStorage.Dress(1) + XMLStorage.Present(1) + XMLStorage.Glass(1))) {
			assertDrawable(item.get("thumb"));
			assertTrue(item.get("key"), item.get("msg").length() > 0);
		}
	}

	@Test
	public void everyGalleryMovieIsListedWithItsThumbAndLockedThumb() throws Exception {
		List<String> listed = listedMovies();
		// The date, secret and ending galleries each need a listed movie, a thumb, and the same
		// thumb with "_lock" added.
		for (int xml : new int[] { R.xml.movie_date, R.xml.movie_secret, R.xml.movie_ending }) {
			for (Map<String, String> item : items(xml)) {
				assertTrue(item.get("movie"), listed.contains(item.get("movie") + ".mp4.rox"));
				assertDrawable(item.get("thumb"));
				assertDrawable(item.get("thumb") + "_lock");
			}
		}
		// The two mode movies must be listed as well, though no gallery names them.
		for (String movie : new String[] { "m_mode_pet", "m_mode_sports" }) assertTrue(listed.contains(movie + ".mp4.rox"));
	}
}
