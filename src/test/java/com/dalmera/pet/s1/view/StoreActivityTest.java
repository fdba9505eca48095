/*
 * Robolectric tests of the store screen, opened on the tab given by a tab view's id. buy taps a
 * row of the list and confirms with the positive button; the Screens helpers tap, press and
 * message are used to act and to read the text shown. Paid products add gold or hearts only when
 * BillingController.payNextPurchase was called before the purchase; the gold test also waits for
 * an invoice to reach a local game server. Heart-priced items are charged from CashData, and their
 * effects are checked in ConditionData, GoldData and ItemLockData.
 */
package com.dalmera.pet.s1.view;

import static com.dalmera.pet.s1.view.Screens.message;
import static com.dalmera.pet.s1.view.Screens.press;
import static com.dalmera.pet.s1.view.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dalmera.pet.s1.HostRun;
import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.ItemLockData;
import com.dalmera.pet.s1.data.UserData;
import com.dalmera.pet.s1.server.GameServer;
import com.priterix.util.R;

import java.lang.reflect.Method;
import java.util.Arrays;

import net.robotmedia.billing.BillingController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private StoreActivity open(int tab) {
		Intent intent = new Intent(context, StoreActivity.class).putExtra("tab", tab);
		// The tab extra holds a view id such as R.id.txtGold; setup() runs create, start and
		// resume.
		return Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
	}

	private void buy(StoreActivity store, int position) {
		tap((ListView) store.findViewById(R.id.list), position);
		press(R.id.btnPositive);
	}

	@Test
	public void goldIsAddedAndInvoicedOnlyWhenTheBillingAnswersPaid() throws Exception {
		GameServer server = HostRun.start();
		try {
			int user = server.register("device", DomainConfig.IME_CODE());
			UserData.setUserIdx(context, user);
			StoreActivity store = open(R.id.txtGold);
			buy(store, 0);
			// Without payNextPurchase the purchase is not answered as paid, so no gold is added.
			assertEquals(0, GoldData.getGold(context));

			BillingController.payNextPurchase();
			buy(store, 0);
			assertEquals(1000, GoldData.getGold(context));
			// The message is msg_16 followed by the amount added.
			assertEquals(context.getString(R.string.msg_16) + 1000, message());
			// The invoice reaches the server in the background, so it is polled for before its
			// text is checked.
			HostRun.until("the invoice", () -> server.invoices(user).size() > 0);
			assertEquals(Arrays.asList("1,000 Gold"), server.invoices(user));
		} finally {
			server.stop();
		}
	}

	@Test
	public void theHeartsTabAddsPaidHearts() {
		StoreActivity store = open(R.id.txtGold);
		store.findViewById(R.id.txtCash).performClick();
		BillingController.payNextPurchase();
		buy(store, 1);
		assertEquals(50, CashData.getCash(context));
		assertEquals(0, GoldData.getGold(context));
	}

	@Test
	public void theCarrierScreensGetTheRowsProductIdInTheirStore() throws Exception {
		StoreActivity store = open(R.id.txtGold);
		buy(store, 0); // the row bought; the game's billing mode is fixed to Google, so the carrier screens are called here
		// Each carrier method is called by its name and must start a screen whose PARAM_VALUE is
		// the bought row's product id in that carrier's store.
		String[][] screens = { { "inAppKT", "kt_pets1_gold_1000" }, { "inAppLG", "lg_pets1_gold_1000" }, { "inAppTTP", "ttp_pets1_gold_1000" } };
		for (String[] screen : screens) {
			Method inApp = StoreActivity.class.getDeclaredMethod(screen[0]);
			inApp.setAccessible(true);
			inApp.invoke(store);
			assertEquals(screen[1], shadowOf(store).getNextStartedActivity().getStringExtra("PARAM_VALUE"));
		}
	}

	@Test
	public void conditionItemsRaiseAMaxUpTo300OrResetTheNeeds() {
		CashData.appendCash(context, 30);
		ConditionData.appendTried(context, 40);
		StoreActivity store = open(R.id.txtCondition);

		buy(store, 0);
		// The first buy raises tiredness's max from 100 to 150; three more reach 300, and 30
		// hearts fall to 10, so each raise costs 5.
		assertEquals(150, ConditionData.getTriedMax(context));
		assertEquals(context.getString(R.string.msg_25) + 150, message());
		buy(store, 0);
		buy(store, 0);
		buy(store, 0);
		assertEquals(300, ConditionData.getTriedMax(context));
		assertEquals(10, CashData.getCash(context));

		buy(store, 0);
		// At 300 a fifth buy shows msg_24 and charges nothing.
		assertEquals(context.getString(R.string.msg_24), message());
		assertEquals(10, CashData.getCash(context));

		// Row 4 resets the needs, taking tiredness from 40 to 0 and the last 10 hearts.
		buy(store, 4);
		assertEquals(0, ConditionData.getTried(context));
		assertEquals(0, CashData.getCash(context));
	}

	@Test
	public void tooFewHeartsShowsTheMessageAndChargesNothing() {
		CashData.appendCash(context, 4);
		StoreActivity store = open(R.id.txtCondition);
		tap((ListView) store.findViewById(R.id.list), 0);
		// With 4 hearts, below the row's price of 5, the tap alone shows the message; no
		// confirmation follows, and nothing changes.
		assertEquals(context.getString(R.string.cash) + context.getString(R.string.buy_msg_fin_f), message());
		assertEquals(100, ConditionData.getTriedMax(context));
		assertEquals(4, CashData.getCash(context));
	}

	@Test
	public void etcItemsWorkOnceEach() {
		CashData.appendCash(context, 100);
		StoreActivity store = open(R.id.txtEtc);
		// Each of the three rows is bought twice; only the first round charges, 100 hearts falling
		// to 50, and the repeats end on the msg_27 message.
		for (int i = 0; i < 2; i++) {
			buy(store, 0);
			buy(store, 1);
			buy(store, 2);
		}
		assertTrue(ItemLockData.getGlass(context));
		assertEquals(5, GoldData.getSec(context));
		assertEquals(20, GoldData.getValue(context));
		assertEquals(context.getString(R.string.msg_27), message());
		assertEquals(50, CashData.getCash(context));
		assertFalse(store.isFinishing());
	}
}
