/*
 * Drives the dress room through Robolectric and checks the data stores after each tap or dialog
 * press. Hearts are read from CashData, bought dresses from ItemLockData, stats from
 * ConditionData, and the worn dress from DressData. Each test seeds cash first, opens a fresh
 * room, and taps gallery positions 0 to 4. It then reads the last dialog or the started intent
 * through the Screens helpers. Position 1 holds the cute dress, which the tests treat as owned
 * from the start.
 */
package com.dalmera.pet.s1.view;

import static com.dalmera.pet.s1.view.Screens.message;
import static com.dalmera.pet.s1.view.Screens.press;
import static com.dalmera.pet.s1.view.Screens.started;
import static com.dalmera.pet.s1.view.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Gallery;

import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.DressData;
import com.dalmera.pet.s1.data.ItemLockData;
import com.priterix.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DressRoomActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs the room through create, start and resume, so the gallery and its listeners
	 * exist before any tap.
	 */
	private DressRoomActivity open() {
		return Robolectric.buildActivity(DressRoomActivity.class).setup().get();
	}

	/**
	 * The helper goes through Screens.tap, which also idles the main looper so the purchase dialog
	 * is showing when the test calls press.
	 */
	private void tapDress(DressRoomActivity room, int position) {
		tap((Gallery) room.findViewById(R.id.gallery), position);
	}

	@Test
	public void buyingADressChargesRecordsAppliesWearsAndDressesUp() {
		// Dress 0 costs 5 hearts: 20 − 5 leaves the 15 checked below, and the purchase also sets
		// the pure and cute stats and makes this dress the one worn.
		CashData.appendCash(context, 20);
		DressRoomActivity room = open();
		tapDress(room, 0);
		press(R.id.btnPositive);

		assertEquals(15, CashData.getCash(context));
		assertTrue(ItemLockData.getDressIndex(context, DressData.CODE_FRESH_NAME) >= 0);
		assertEquals(20, ConditionData.getPure(context));
		assertEquals(10, ConditionData.getCute(context));
		assertEquals(DressData.CODE_FRESH_NAME, DressData.getDressName(context));
		Intent dressUp = started(room);
		assertEquals(DressUpActivity.class.getName(), dressUp.getComponent().getClassName());

		// whatever the dress-up answers closes the room
		shadowOf(room).receiveResult(dressUp, Activity.RESULT_CANCELED, null);
		assertTrue(room.isFinishing());
	}

	@Test
	public void anOwnedDressIsWornAtOnce() {
		// An owned dress skips the buy dialog, so the tap alone changes the worn dress and opens
		// dress-up, and the 20 hearts stay untouched.
		CashData.appendCash(context, 20);
		DressRoomActivity room = open();
		tapDress(room, 1);
		assertEquals(DressData.CODE_CUTE_NAME, DressData.getDressName(context));
		assertEquals(DressUpActivity.class.getName(), started(room).getComponent().getClassName());
		assertEquals(20, CashData.getCash(context));
	}

	@Test
	public void buyAllChargesTheDiscountedTotalAndRecordsEveryDress() {
		// Exactly 50 hearts covers the discounted total of 40, leaving the 10 checked below.
		CashData.appendCash(context, 50);
		DressRoomActivity room = open();
		room.findViewById(R.id.btnAllBuy).performClick();
		press(R.id.btnPositive);
		// the cute dress is owned from the start: 5 + 10 + 15 + 20 = 50, less 20% = 10
		assertEquals(10, CashData.getCash(context));
		for (String key : new String[] { DressData.CODE_FRESH_NAME, DressData.CODE_SEXY_NAME, DressData.CODE_COY_NAME, DressData.CODE_BIKINI_NAME }) {
			assertTrue(key, ItemLockData.getDressIndex(context, key) >= 0);
		}
	}

	@Test
	public void belowItsLevelOrShortOfHeartsNothingIsBoughtAndTheStoreIsOffered() {
		// Four hearts is one short of dress 0's price of 5, and position 4 is refused on level
		// alone, whatever the cash.
		CashData.appendCash(context, 4);
		DressRoomActivity room = open();
		tapDress(room, 4);
		assertEquals(context.getString(R.string.level) + context.getString(R.string.buy_msg_fin_f), message());

		tapDress(room, 0);
		assertEquals(context.getString(R.string.msg_48), message());
		press(R.id.btnPositive);
		Intent store = started(room);
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		// The store is told which tab to open by passing the cash counter's view id as the "tab"
		// extra.
		assertEquals(R.id.txtCash, store.getIntExtra("tab", 0));
		assertEquals(4, CashData.getCash(context));
		assertEquals(-1, ItemLockData.getDressIndex(context, DressData.CODE_FRESH_NAME));
		// started pops intents one at a time, so null here shows the store was the only screen the
		// refusal opened.
		assertNull(started(room));
	}
}
