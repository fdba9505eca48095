package com.dalmera.pet.s1.data;

import com.dalmera.pet.s1.config.DomainConfig;

/**
 * The catalogues of the store tabs, the dress room, presents, glasses and the six actions, as XML
 * text in the tags their screens parse. Each item's fields sit inside its own item tag; thumbs are
 * "drawable/name" resource names. The int argument is the catalogue version; there is only 1.
 */
public class XMLStorage {

	private static String list(String items) {
		// Every catalogue has a single list root around its item rows.
		return "<list>" + items + "</list>";
	}

	// A paid row's carrier ids are its id behind the game's id in that store (4 TTP, 5 KT olleh, 6 LG U+).
	private static String store(String title, String inAppId, String msg, int value, int thumb, int cash, String real, int category) {
		// Rows without an in-app id get no carrier tags. For example, "gold_1000" gives inAppIdTTP
		// "ttp_pets1_gold_1000".
		String carriers = inAppId.length() == 0 ? "" : "<inAppIdTTP>" + DomainConfig.APP_ID(4) + "_" + inAppId + "</inAppIdTTP><inAppIdKT>"
				+ DomainConfig.APP_ID(5) + "_" + inAppId + "</inAppIdKT><inAppIdLG>" + DomainConfig.APP_ID(6) + "_" + inAppId + "</inAppIdLG>";
		// Fields are joined as raw text, so titles and messages can't contain '<' or '&' without
		// breaking the XML.
		return "<item><title>" + title + "</title><inAppId>" + inAppId + "</inAppId>" + carriers + "<msg>" + msg + "</msg><value>" + value
				+ "</value><thumb>drawable/store_thumb_" + thumb + "</thumb><cash>" + cash + "</cash><real>" + real
				+ "</real><category>" + category + "</category></item>";
	}

	private static String gallery(String title, String msg, String key, String thumb, int level, int categoryOne, int valueOne,
			int categoryTwo, int valueTwo, int cash, int gold) {
		// Gallery fields: required level, two stat effects as category/value pairs, then the price
		// in hearts (cash) and gold.
		return "<item><title>" + title + "</title><msg>" + msg + "</msg><key>" + key + "</key><thumb>drawable/" + thumb
				+ "</thumb><level>" + level + "</level><categoryOne>" + categoryOne + "</categoryOne><valueOne>" + valueOne
				+ "</valueOne><categoryTwo>" + categoryTwo + "</categoryTwo><valueTwo>" + valueTwo + "</valueTwo><cash>" + cash
				+ "</cash><gold>" + gold + "</gold></item>";
	}

	private static String action(String title, String key, String msg, int thumb, int gold, int plusCategory, int plusValue,
			int minusCategory, int minusValue, int time) {
		// Action fields: thumb n names action_thumb_n, gold, a plus pair and a minus pair of
		// category/value, and time.
		return "<item><title>" + title + "</title><key>" + key + "</key><msg>" + msg + "</msg><thumb>drawable/action_thumb_" + thumb
				+ "</thumb><gold>" + gold + "</gold><plusCategory>" + plusCategory + "</plusCategory><plusValue>" + plusValue
				+ "</plusValue><minusCategory>" + minusCategory + "</minusCategory><minusValue>" + minusValue
				+ "</minusValue><time>" + time + "</time></item>";
	}

	// Store: value is the gold or hearts granted, real the price text.
	public static String StoreGold(int version) {
		// In-app rows cost no hearts (cash 0). They are bought with the real price, and value is
		// the gold granted.
		return list(store("1,000 Gold", "gold_1000", "A small bag of gold.", 1000, 0, 0, "0.99", 0)
				+ store("5,000 Gold", "gold_5000", "A big bag of gold.", 5000, 1, 0, "3.99", 0));
	}

	public static String StoreCash(int version) {
		// value is the number of hearts granted.
		return list(store("10 Hearts", "heart_10", "A handful of hearts.", 10, 2, 0, "0.99", 0)
				+ store("50 Hearts", "heart_50", "A box of hearts.", 50, 3, 0, "3.99", 0));
	}

	// Condition: categories 1 to 4 raise that need's maximum by value; any other resets the needs.
	public static String StoreCondition(int version) {
		// These rows have no in-app id and cost hearts: 5 for each limit, 10 for the recovery. Its
		// category 5 falls to the reset.
		return list(store("Stamina +50", "", "Raises the tiredness limit by 50 (up to 300).", 50, 4, 5, "", 1)
				+ store("Appetite +50", "", "Raises the hunger limit by 50 (up to 300).", 50, 5, 5, "", 2)
				+ store("Patience +50", "", "Raises the boredom limit by 50 (up to 300).", 50, 6, 5, "", 3)
				+ store("Neatness +50", "", "Raises the dirtiness limit by 50 (up to 300).", 50, 7, 5, "", 4)
				+ store("Full Recovery", "", "Sets all four needs back to 0.", 0, 8, 10, "", 5));
	}

	// Etc: 1 unlocks the glasses, 2 sets the gold timer's seconds, 3 the gold per tick.
	public static String StoreEtc(int version) {
		// For category 2 value is seconds, for 3 gold per tick. The glasses row needs no value.
		return list(store("Glasses", "", "Unlocks the glasses shop.", 0, 9, 20, "", 1)
				+ store("Quick Gold", "", "Gold comes every 5 seconds.", 5, 10, 15, "", 2)
				+ store("Rich Gold", "", "20 gold comes each time.", 20, 11, 15, "", 3));
	}

	// Dresses cost hearts; categories: 5 smart, 6 sexy, 7 pure, 8 cute, 9 popularity.
	public static String Dress(int version) {
		// For example, Fresh needs level 1, gives pure +20 and cute +10, and costs 5 hearts.
		return list(gallery("Fresh", "A light summer dress.", DressData.CODE_FRESH_NAME, "dressup_thumb_1", 1, 7, 20, 8, 10, 5, 0)
				+ gallery("Cute", "A frilly pink dress.", DressData.CODE_CUTE_NAME, "dressup_thumb_2", 1, 8, 20, 9, 10, 5, 0)
				+ gallery("Sexy", "A tight black dress.", DressData.CODE_SEXY_NAME, "dressup_thumb_3", 5, 6, 20, 9, 10, 10, 0)
				+ gallery("Coy", "A modest school uniform.", DressData.CODE_COY_NAME, "dressup_thumb_4", 10, 7, 10, 6, 10, 15, 0)
				+ gallery("Bikini", "A bikini for the beach.", DressData.CODE_BIKINI_NAME, "dressup_thumb_5", 20, 6, 30, 9, 20, 20, 0));
	}

	// Presents cost hearts; the key is the movie they play.
	public static String Present(int version) {
		// For example, the Teddy Bear needs level 5, gives cute +15 and pure +10, and costs 5
		// hearts.
		return list(gallery("Flowers", "A bunch of roses.", "m_gift_0001", "gift_thumb_1", 1, 8, 10, 9, 5, 3, 0)
				+ gallery("Teddy Bear", "A soft teddy bear.", "m_gift_0002", "gift_thumb_2", 5, 8, 15, 7, 10, 5, 0)
				+ gallery("Necklace", "A shiny necklace.", "m_gift_0003", "gift_thumb_3", 10, 6, 15, 9, 15, 8, 0));
	}

	// Glasses cost gold; the key is the movie they play.
	public static String Glass(int version) {
		// Glasses cost gold, not hearts (cash 0). For example, Sunglasses needs level 5, gives
		// sexy +10 and popularity +10, and costs 1000 gold.
		return list(gallery("Round Glasses", "Round glasses for reading.", "m_glass_0001", "glass_thumb_1", 1, 5, 10, 8, 5, 0, 500)
				+ gallery("Sunglasses", "Dark glasses for the sun.", "m_glass_0002", "glass_thumb_2", 5, 6, 10, 9, 10, 0, 1000)
				+ gallery("Gold Frames", "Frames of gold.", "m_glass_0003", "glass_thumb_3", 10, 5, 15, 9, 15, 0, 2000));
	}

	// Actions: the plus and minus pairs are effects (categories 1 tried, 2 hunger, 3 boring, 4 dirty).
	public static String ActionPlay(int version) {
		// The plus pairs here are stat categories 8 and 9. For example, the Charm Game gives gold
		// 100, cute +5 and boring -30.
		return list(action("Charm Game", "", "Guess where she turns: left, middle or right.", 1, 100, 8, 5, 3, -30, 0)
				+ action("Balloon Game", "", "Pop the balloons.", 2, 100, 9, 5, 3, -30, 0));
	}

	// Study plays key + "0" or key + "1".
	public static String ActionStudy(int version) {
		// The trailing underscore lets the suffix form m_study_0001_0 or m_study_0001_1.
		return list(action("Study", "m_study_0001_", "Read books together.", 3, 200, 5, 10, 1, 10, 0));
	}

	public static String ActionWash(int version) {
		return list(action("Shower", "m_wash_0001", "Take a warm shower.", 4, 50, 6, 3, 4, -40, 0));
	}

	public static String ActionEat(int version) {
		return list(action("Meal", "m_eat_0001", "Eat a good meal.", 5, 50, 8, 3, 2, -40, 0));
	}

	// Work: positions 0 to 2 start the order, paparazzo and glass games.
	public static String ActionWork(int version) {
		// Each job gives popularity +5 and tried +10. Row order matches the game positions.
		return list(action("Waitress", "", "Take the orders.", 6, 0, 9, 5, 1, 10, 0)
				+ action("Paparazzo", "", "Catch the stars on camera.", 7, 0, 9, 5, 1, 10, 0)
				+ action("Glass Shop", "", "Clean the windows.", 8, 0, 9, 5, 1, 10, 0));
	}

	// Rest: plusValue is the hunger and minusValue the tiredness change after sleeping time minutes;
	// position N plays m_game_rest_000(N+1).
	public static String ActionRest(int version) {
		// For example, the Nap takes 10 minutes, then hunger goes up 5 and tiredness down 30.
		return list(action("Nap", "", "Sleep for 10 minutes.", 9, 0, 2, 5, 1, -30, 10)
				+ action("Sleep", "", "Sleep for an hour.", 10, 0, 2, 15, 1, -100, 60)
				+ action("Long Sleep", "", "Sleep for two hours.", 11, 0, 2, 30, 1, -200, 120));
	}
}
