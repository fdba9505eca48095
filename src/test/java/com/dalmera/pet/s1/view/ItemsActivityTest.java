/*
 * Covers the item shelf, opened with a "type" extra that names a shelf by a button id. The present
 * shelf charges hearts and the glass shelf charges gold. A first purchase records the item, raises
 * stats and plays its movie. Owned items play with no dialog, and buy-all charges the unowned
 * items at a 20% discount, truncated. A purchase refused for level or cash records nothing and can
 * lead to the store.
 */
package com.dalmera.pet.s1.view;

import static com.dalmera.pet.s1.view.Screens.dialogShowing;
import static com.dalmera.pet.s1.view.Screens.message;
import static com.dalmera.pet.s1.view.Screens.press;
import static com.dalmera.pet.s1.view.Screens.started;
import static com.dalmera.pet.s1.view.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.ItemLockData;
import com.priterix.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemsActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The shelf's "type" extra is the id of the button that opened it, R.id.btnPresent or
	 * R.id.btnGlass.
	 */
	private ItemsActivity open(int type) {
		Intent intent = new Intent(context, ItemsActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(ItemsActivity.class, intent).setup().get();
	}

	private void tapItem(ItemsActivity items, int position) {
		tap((ListView) items.findViewById(R.id.list), position);
	}

	/**
	 * The helper pops the next started intent and checks that it plays the given movie and that
	 * the shelf closes behind it.
	 */
	private void assertPlays(ItemsActivity items, String movie) {
		Intent intent = started(items);
		assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(movie, intent.getStringExtra("movie"));
		assertTrue(items.isFinishing());
	}

	@Test
	public void aPresentIsBoughtOnceAndThenPlaysAtOnce() {
		// Present 0 costs 3 hearts: 10 − 3 = 7. Reopening the shelf then finds it owned, so it
		// plays with no dialog and the cash stays at 7.
		CashData.appendCash(context, 10);
		ItemsActivity items = open(R.id.btnPresent);
		tapItem(items, 0);
		press(R.id.btnPositive);
		assertEquals(7, CashData.getCash(context));
		assertEquals(10, ConditionData.getCute(context));
		assertEquals(5, ConditionData.getPopularity(context));
		assertPlays(items, "m_gift_0001");

		items = open(R.id.btnPresent);
		tapItem(items, 0);
		assertFalse(dialogShowing());
		assertPlays(items, "m_gift_0001");
		assertEquals(7, CashData.getCash(context));
	}

	@Test
	public void aGlassIsPaidInGoldAndRecorded() {
		// Glass 0 costs 500 gold: 600 − 500 = 100. The glass shelf also hides the buy-all button.
		GoldData.appendGold(context, 600);
		ItemsActivity items = open(R.id.btnGlass);
		assertEquals(View.GONE, items.findViewById(R.id.btnAllBuy).getVisibility());
		tapItem(items, 0);
		press(R.id.btnPositive);
		assertEquals(100, GoldData.getGold(context));
		assertEquals(10, ConditionData.getSmart(context));
		assertPlays(items, "m_glass_0001");

		items = open(R.id.btnGlass);
		tapItem(items, 0);
		assertPlays(items, "m_glass_0001");
		assertEquals(100, GoldData.getGold(context));
	}

	@Test
	public void buyAllPresentsChargesTheDiscountedTotalAndRecordsThemAll() {
		CashData.appendCash(context, 20);
		ItemsActivity items = open(R.id.btnPresent);
		items.findViewById(R.id.btnAllBuy).performClick();
		// The discounted charge here is 16 − 3 = 13 hearts, so 20 − 13 leaves 7.
		press(R.id.btnPositive);
		// 3 + 5 + 8 = 16, less 20% truncated to 3
		assertEquals(7, CashData.getCash(context));
		// Owned presents are kept as one string of movie codes, joined in buying order with no
		// separator.
		assertEquals("m_gift_0001m_gift_0002m_gift_0003", ItemLockData.getPresent(context));
	}

	@Test
	public void buyAllLeavesOwnedPresentsOutOfTheTotal() {
		CashData.appendCash(context, 20);
		// Owning the first present beforehand means buy-all prices only the other two.
		ItemLockData.appendPresent(context, "m_gift_0001");
		open(R.id.btnPresent).findViewById(R.id.btnAllBuy).performClick();
		press(R.id.btnPositive);
		// 5 + 8 = 13, less 20% truncated to 2
		assertEquals(9, CashData.getCash(context));
		assertEquals("m_gift_0001m_gift_0002m_gift_0003", ItemLockData.getPresent(context));
	}

	@Test
	public void belowItsLevelOrShortOfGoldNothingIsBoughtAndTheStoreIsOffered() {
		CashData.appendCash(context, 20);
		// Present 2 is refused on level before any cash check, even with 20 hearts.
		tapItem(open(R.id.btnPresent), 2);
		assertEquals(context.getString(R.string.level) + context.getString(R.string.buy_msg_fin_f), message());

		ItemsActivity items = open(R.id.btnGlass);
		// No gold has been added and the glass costs 500, so the gold message appears and its
		// positive button opens the store on the gold tab.
		tapItem(items, 0);
		assertEquals(context.getString(R.string.msg_47), message());
		press(R.id.btnPositive);
		assertEquals(R.id.txtGold, started(items).getIntExtra("tab", 0));
		assertEquals(20, CashData.getCash(context));
		// An empty concatenation proves neither a present nor a glass was recorded.
		assertEquals("", ItemLockData.getPresent(context) + ItemLockData.getGlassCode(context));
	}
}
