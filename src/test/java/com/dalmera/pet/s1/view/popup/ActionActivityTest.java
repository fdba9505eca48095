/*
 * Drives the action popup under Robolectric: each test opens ActionActivity with the "type" extra
 * set to one of the main screen's button ids, clicks cells of its grid, and checks which screen is
 * started, what is charged and which stored condition values change. The helpers open, tap and
 * started chain together, so that a click yields either the started intent or null. The assertions
 * take the stored gold, condition and level values to start at zero in each test, so every number
 * checked is a change from that start.
 */
package com.dalmera.pet.s1.view.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.data.SleepData;
import com.dalmera.pet.s1.minigame.balloon.BalloonActivity;
import com.dalmera.pet.s1.minigame.charm.CharmActivity;
import com.dalmera.pet.s1.minigame.glass.GlassActivity;
import com.dalmera.pet.s1.minigame.order.OrderActivity;
import com.dalmera.pet.s1.minigame.paparazzo.PaparazzoActivity;
import com.dalmera.pet.s1.view.SleepActivity;
import com.dalmera.pet.s1.view.StoreActivity;
import com.dalmera.pet.s1.view.VideoViewActivity;
import com.priterix.util.R;

@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds the popup through setup, so it is created, started, resumed and visible before any
	 * cell is clicked. The type is a button id such as R.id.btnPlay.
	 */
	private ActionActivity open(int type) {
		return Robolectric.buildActivity(ActionActivity.class, new Intent(app, ActionActivity.class).putExtra("type", type))
				.setup().get();
	}

	/**
	 * Clicks the grid cell at position, using the position as the item id too. It returns the next
	 * activity started for a result, or null when the click started none, as in the
	 * too-little-gold test.
	 */
	private static ShadowActivity.IntentForResult tap(ActionActivity a, int position) {
		GridView grid = (GridView) a.findViewById(R.id.grid);
		grid.performItemClick(null, position, position);
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static String started(ShadowActivity.IntentForResult i) {
		return i.intent.getComponent().getClassName();
	}

	@Test
	public void playChargesAppliesEffectsOpensCharmOrBalloonAndCreditsTheExp() {
		GoldData.appendGold(app, 1000);
		ConditionData.appendBoring(app, 50);
		ActionActivity a = open(R.id.btnPlay);
		assertEquals("Play", ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
		// Play offers two cells, at positions 0 and 1, and both are tapped below.
		assertEquals(2, ((GridView) a.findViewById(R.id.grid)).getAdapter().getCount());

		ShadowActivity.IntentForResult charm = tap(a, 0);
		assertEquals(CharmActivity.class.getName(), started(charm));
		assertEquals(1, charm.requestCode);
		// From 1000 gold and boredom 50, the Charm cell charges 100 (1000 to 900), lowers boredom
		// by 30 (50 to 20) and raises cuteness from zero to 5. The Balloon cell then charges
		// another 100, taking gold from 900 to 800.
		assertEquals(900, GoldData.getGold(app));
		assertEquals(20, ConditionData.getBoring(app));
		assertEquals(5, ConditionData.getCute(app));
		ShadowActivity.IntentForResult balloon = tap(a, 1);
		assertEquals(BalloonActivity.class.getName(), started(balloon));
		assertEquals(800, GoldData.getGold(app));

		// Handing the Balloon intent back with RESULT_OK and an "exp" extra of 12 credits 12
		// experience, counted from zero, and closes the popup.
		shadowOf(a).receiveResult(balloon.intent, Activity.RESULT_OK, new Intent().putExtra("exp", 12));
		assertEquals(12, LevelData.getExp(app));
		assertTrue(a.isFinishing());
	}

	@Test
	public void workOpensOrderPaparazzoGlassAndCreditsTheGold() {
		// No gold is added here, yet each of the three Work cells still starts its minigame.
		ActionActivity a = open(R.id.btnWork);
		assertEquals(OrderActivity.class.getName(), started(tap(a, 0)));
		assertEquals(PaparazzoActivity.class.getName(), started(tap(a, 1)));
		ShadowActivity.IntentForResult glass = tap(a, 2);
		assertEquals(GlassActivity.class.getName(), started(glass));
		// These are the totals after all three taps, counted from zero: tiredness 30 and
		// popularity 15.
		assertEquals(30, ConditionData.getTried(app));
		assertEquals(15, ConditionData.getPopularity(app));

		// The result's "gold" extra of 240 is credited as gold while experience stays 0, so a Work
		// result pays in gold where a Play result pays in experience.
		shadowOf(a).receiveResult(glass.intent, Activity.RESULT_OK, new Intent().putExtra("gold", 240));
		assertEquals(240, GoldData.getGold(app));
		assertEquals(0, LevelData.getExp(app));
		assertTrue(a.isFinishing());
	}

	@Test
	public void studyPlaysTheBonusMovieWhenTheLevelChangedElseMostlyTheBaseOne() {
		GoldData.appendGold(app, 1000);
		ActionActivity a = open(R.id.btnStudy);
		ShadowActivity.IntentForResult first = tap(a, 0);
		assertEquals(VideoViewActivity.class.getName(), started(first));
		// The first study moves the study level from 0 to 1, so the movie ending in "_0" plays and
		// smartness rises from zero to 25, the base 10 plus 15. It also charges 200 gold, taking
		// 1000 to 800.
		assertEquals("m_study_0001_0", first.intent.getStringExtra("movie"));
		assertEquals(25, ConditionData.getSmart(app));
		assertEquals(10, ConditionData.getTried(app));
		assertEquals(800, GoldData.getGold(app));
		assertEquals(1, LevelData.getStudyLevel(app));

		// same level again: the "1" movie with the base gain, or (1 in 10) the "0" movie with +15
		String movie = tap(a, 0).intent.getStringExtra("movie");
		// Starting from 25, the base gain gives 35 and the bonus gives 50.
		assertEquals(movie.endsWith("1") ? 35 : 50, ConditionData.getSmart(app));
	}

	@Test
	public void washAndEatChargeApplyTheirEffectsAndPlayTheirMovie() {
		GoldData.appendGold(app, 100);
		ConditionData.appendDirty(app, 60);
		ConditionData.appendHunger(app, 60);
		// Each action opens its own popup. From 60, washing lowers dirt to 20 and eating lowers
		// hunger to 20, 40 each, and the two together use up all 100 gold that was added.
		assertEquals("m_wash_0001", tap(open(R.id.btnWash), 0).intent.getStringExtra("movie"));
		assertEquals(20, ConditionData.getDirty(app));
		assertEquals("m_eat_0001", tap(open(R.id.btnEat), 0).intent.getStringExtra("movie"));
		assertEquals(20, ConditionData.getHunger(app));
		assertEquals(0, GoldData.getGold(app));
	}

	@Test
	public void restStoresTheSleepAndOpensTheSleepScreen() {
		ActionActivity a = open(R.id.btnRest);
		long before = System.currentTimeMillis();
		((GridView) a.findViewById(R.id.grid)).performItemClick(null, 1, 1);
		// Rest's second cell starts the sleep screen with a plain start rather than a start for a
		// result, so the test reads the next started activity directly.
		assertEquals(SleepActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The sleep record holds hunger 15, tiredness -100 and type 1 for this cell. Its end lies
		// exactly one hour (3,600,000 ms) after a start taken no earlier than the click.
		assertEquals(15, SleepData.getHunger(app));
		assertEquals(-100, SleepData.getTried(app));
		assertEquals(1, SleepData.getType(app));
		assertTrue(SleepData.getStart(app) >= before);
		assertEquals(60 * 60 * 1000, SleepData.getEnd(app) - SleepData.getStart(app));
		assertTrue(a.isFinishing());
	}

	@Test
	public void tooLittleGoldChargesNothingAndOffersTheGoldStore() {
		GoldData.appendGold(app, 99);
		ActionActivity a = open(R.id.btnPlay);
		// 99 gold is one short of Play's 100 charge, so the tap starts nothing and neither gold
		// nor cuteness changes.
		assertNull(tap(a, 0));
		assertEquals(99, GoldData.getGold(app));
		assertEquals(0, ConditionData.getCute(app));

		// The refusal shows a dialog whose positive button opens the store on the gold tab,
		// R.id.txtGold. The -1 is only the default used when the extra is absent.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(R.id.txtGold, store.getIntExtra("tab", -1));
	}
}
