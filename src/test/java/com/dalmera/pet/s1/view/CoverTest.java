/*
 * Drives CoverActivity in each of its modes, built from an intent whose extras give the mode,
 * title, message, cash and gold prices and movie name. Taps click Yes, No or Ok and idle the main
 * looper. The tests then check the cash, gold, exp and condition stores, the text shown and the
 * dialogs raised, and use StageTest's started helper to see which activity was launched. When the
 * player is short, assertStoreOffered checks the store dialog and that its positive button opens
 * StoreActivity on the matching tab.
 */
package com.dalmera.pet.s1.view;

import static com.dalmera.pet.s1.view.StageTest.click;
import static com.dalmera.pet.s1.view.StageTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.data.SecretMovieData;
import com.dalmera.pet.s1.eng.PetS1Activity;
import com.priterix.util.FormatHelper;
import com.priterix.util.R;

import net.robotmedia.billing.BillingController;

@RunWith(RobolectricTestRunner.class)
public class CoverTest {
	private Context ctx;
	private CoverActivity cover;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	/**
	 * Every cover gets the same title, an empty message and the same movie; only the mode and the
	 * two prices vary.
	 */
	private void open(int mode, int cash, int gold) {
		Intent intent = new Intent(ctx, CoverActivity.class).putExtra("mode", mode).putExtra("title", "t").putExtra("msg", "")
				.putExtra("cash", cash).putExtra("gold", gold).putExtra("movie", "m_secret_0001");
		cover = Robolectric.buildActivity(CoverActivity.class, intent).setup().get();
	}

	private void tap(int id) {
		cover.findViewById(id).performClick();
		// Idling lets work posted by the click, such as starting activities and showing dialogs,
		// finish before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) cover.findViewById(id)).getText().toString();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
	}

	/** Short of money: the store dialog names what is missing and opens the store on that tab. */
	private void assertStoreOffered(int msg, int tab) {
		Dialog store = ShadowDialog.getLatestDialog();
		assertEquals(cover.getString(msg), message(store));
		click(store, R.id.btnPositive);
		// The tab extra holds a view id, R.id.txtCash or R.id.txtGold as the callers pass it.
		assertEquals(tab, started(StoreActivity.class).getIntExtra("tab", 0));
	}

	@Test
	public void aFreeCoverHasOnlyOkAndItsMoviePlays() {
		open(CoverActivity.MODE_MOVIE, 0, 0);
		assertEquals(View.VISIBLE, cover.findViewById(R.id.btnOk).getVisibility());
		assertEquals(View.GONE, cover.findViewById(R.id.btnYes).getVisibility());
		assertEquals(View.GONE, cover.findViewById(R.id.btnNo).getVisibility());
		// Back does not close a free cover; only Ok does, and here Ok also plays the movie.
		cover.onBackPressed();
		assertFalse(cover.isFinishing());
		tap(R.id.btnOk);
		assertEquals("m_secret_0001", started(VideoViewActivity.class).getStringExtra("movie"));
		assertTrue(cover.isFinishing());

		// With MODE_NONE, Ok just finishes, and no VideoViewActivity is started.
		open(CoverActivity.MODE_NONE, 0, 0);
		tap(R.id.btnOk);
		assertTrue(cover.isFinishing());
		assertEquals(null, started(VideoViewActivity.class));
	}

	@Test
	public void secretCostsTenHeartsAndPlaysTheNextSecret() {
		// 9 cash against a price of 10 offers the store on the cash tab. One more makes exactly
		// 10, which is all spent, and secret 1 becomes the last played.
		CashData.appendCash(ctx, 9);
		open(CoverActivity.MODE_SECRET, 10, 0);
		tap(R.id.btnYes);
		assertStoreOffered(R.string.msg_48, R.id.txtCash);

		CashData.appendCash(ctx, 1);
		tap(R.id.btnYes);
		assertEquals(0, CashData.getCash(ctx));
		assertEquals(1, SecretMovieData.getLast(ctx));
		assertEquals("m_secret_0001", started(VideoViewActivity.class).getStringExtra("movie"));
	}

	@Test
	public void trainCostsGoldAndGivesExpOrNothing() {
		// 1500 gold less the 1000 price leaves 500. The exp gained varies: either 0, shown as
		// msg_37, or 10 to 49, shown between msg_38 and msg_39.
		GoldData.appendGold(ctx, 1500);
		open(CoverActivity.MODE_TRAIN, 0, 1000);
		tap(R.id.btnYes);
		assertEquals(500, GoldData.getGold(ctx));
		int exp = LevelData.getExp(ctx);
		if (exp == 0) {
			assertEquals(cover.getString(R.string.msg_37), text(R.id.txtMsg));
		} else {
			assertTrue(exp >= 10 && exp < 50);
			assertEquals(cover.getString(R.string.msg_38) + exp + cover.getString(R.string.msg_39), text(R.id.txtMsg));
		}
		assertEquals(View.VISIBLE, cover.findViewById(R.id.btnOk).getVisibility());
		tap(R.id.btnOk);
		assertTrue(cover.isFinishing());
	}

	@Test
	public void starFirstTryCostsHeartsAndNoTakesThePrizeTheScreenNames() {
		CashData.appendCash(ctx, 10);
		open(CoverActivity.MODE_STAR, 10, 0);
		tap(R.id.btnYes); // round 1 is always won
		assertEquals(0, CashData.getCash(ctx));
		// After round 1, the prize on offer is 1000 gold, formatted by FormatHelper as the screen
		// shows it.
		String prize = FormatHelper.intToUnitOfCurrency(1000);
		assertTrue(text(R.id.txtMsg), text(R.id.txtMsg).contains(prize + cover.getString(R.string.gold)));

		// No takes the prize: 1000 gold is paid, a dialog names the amount, and its positive
		// button returns to StageActivity.
		tap(R.id.btnNo);
		assertEquals(1000, GoldData.getGold(ctx));
		Dialog paid = ShadowDialog.getLatestDialog();
		assertEquals(cover.getString(R.string.msg_16) + prize + cover.getString(R.string.gold), message(paid));
		click(paid, R.id.btnPositive);
		assertTrue(started(StageActivity.class) != null);
		assertTrue(cover.isFinishing());

		open(CoverActivity.MODE_STAR, 10, 0); // No before any round: nothing paid
		tap(R.id.btnNo);
		assertEquals(1000, GoldData.getGold(ctx));
		assertTrue(started(StageActivity.class) != null);
	}

	@Test
	public void clubRaisesOneStatByFiftyToNinety() {
		GoldData.appendGold(ctx, 1000);
		open(CoverActivity.MODE_CLUB, 0, 1000);
		tap(R.id.btnYes);
		assertEquals(0, GoldData.getGold(ctx));
		// All four stats start at 0 in this test, so their sum is the single gain: 50 to 90 in
		// steps of 10, and equal to one stat.
		int gain = ConditionData.getSexy(ctx) + ConditionData.getSmart(ctx) + ConditionData.getCute(ctx) + ConditionData.getPure(ctx);
		assertTrue(gain >= 50 && gain <= 90 && gain % 10 == 0);
		assertTrue(gain == ConditionData.getSexy(ctx) || gain == ConditionData.getSmart(ctx)
				|| gain == ConditionData.getCute(ctx) || gain == ConditionData.getPure(ctx));
	}

	@Test
	public void ballCostsGoldAndNamesTheEndingJob() {
		// 999 gold is one short of 1000 and offers the store on the gold tab. With 1000 gold and
		// 300 smart, the gold is spent and the message names the nurse ending.
		GoldData.appendGold(ctx, 999);
		open(CoverActivity.MODE_BALL, 0, 1000);
		tap(R.id.btnYes);
		assertStoreOffered(R.string.msg_47, R.id.txtGold);

		GoldData.appendGold(ctx, 1);
		ConditionData.appendSmart(ctx, 300);
		tap(R.id.btnYes);
		assertEquals(0, GoldData.getGold(ctx));
		assertTrue(text(R.id.txtMsg).contains(cover.getString(R.string.ending_nurse)));
	}

	@Test
	public void hospitalRevivesOnlyWhenPaidAndNoStartsOver() {
		ConditionData.appendHunger(ctx, 100);
		open(CoverActivity.MODE_HOSPITAL, 1000, 0);
		tap(R.id.btnYes); // the billing stand-in answers unpaid
		// An unpaid purchase leaves hunger at 100 and Ok hidden; after payNextPurchase, the next
		// Yes revives with hunger 0, the msg_26 dialog, the restart text and Ok shown.
		assertEquals(100, ConditionData.getHunger(ctx));
		assertEquals(View.GONE, cover.findViewById(R.id.btnOk).getVisibility());

		BillingController.payNextPurchase();
		tap(R.id.btnYes);
		assertEquals(0, ConditionData.getHunger(ctx));
		assertEquals(cover.getString(R.string.msg_26), message(ShadowDialog.getLatestDialog()));
		assertEquals(cover.getString(R.string.gameover_restart), text(R.id.txtMsg));
		assertEquals(View.VISIBLE, cover.findViewById(R.id.btnOk).getVisibility());

		// No starts over: even after 500 exp, the level is 1 and hunger 0, and PetS1Activity
		// starts with intro false.
		LevelData.addExp(ctx, 500);
		ConditionData.appendHunger(ctx, 100);
		open(CoverActivity.MODE_HOSPITAL, 1000, 0);
		tap(R.id.btnNo);
		assertEquals(1, LevelData.getLevel(ctx));
		assertEquals(0, ConditionData.getHunger(ctx));
		assertFalse(started(PetS1Activity.class).getBooleanExtra("intro", true));
		assertTrue(cover.isFinishing());
	}

	@Test
	public void noOnAPaidCoverReturnsToTheStage() {
		// No on a paid cover goes back to StageActivity and finishes the cover.
		open(CoverActivity.MODE_TRAIN, 0, 1000);
		tap(R.id.btnNo);
		assertTrue(started(StageActivity.class) != null);
		assertTrue(cover.isFinishing());
	}
}
