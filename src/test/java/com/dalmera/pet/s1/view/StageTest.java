/*
 * Robolectric tests of the main stage screen: its gold and need timers, condition icon and SOS
 * dialog, movie cues played by touch, the sliding bottom menu, level-up dialogs and covers, random
 * events, buttons and server calls. open builds StageActivity and gives it window focus. Many of
 * the stage's checks run again whenever focus is called, which signals focus and runs what is
 * queued. Time is moved on with idle, which advances the paused main looper's clock and runs each
 * message due. Started activities are read off the application's queue with started, which skips
 * intents of other classes. Private members are reached by reflection.
 */
package com.dalmera.pet.s1.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalmera.pet.s1.HostRun;
import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.DressData;
import com.dalmera.pet.s1.data.EffectData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.HowToPlayData;
import com.dalmera.pet.s1.data.ItemLockData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.data.SecretMovieData;
import com.dalmera.pet.s1.data.UserData;
import com.dalmera.pet.s1.eng.PetS1Activity;
import com.dalmera.pet.s1.server.GameServer;
import com.dalmera.pet.s1.view.popup.ActionActivity;
import com.dalmera.pet.s1.view.popup.ConditionActivity;
import com.dalmera.pet.s1.view.popup.PetSelectActivity;
import com.priterix.util.R;

@RunWith(RobolectricTestRunner.class)
public class StageTest {
	private Context ctx;
	private ActivityController<StageActivity> controller;
	private StageActivity stage;

	@Before
	public void setUp() {
		// Each media file the player opens reports a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ctx = RuntimeEnvironment.getApplication();
		// After recording the stage's how-to-play message, setUp empties the EffectData
		// singleton's queue. The singleton outlives each activity, so without this, effects queued
		// by earlier tests would show.
		HowToPlayData.appendMsg(ctx, "stage");
		while (EffectData.getInstance().pop() != null) ;
	}

	private void open() {
		controller = Robolectric.buildActivity(StageActivity.class).setup();
		stage = controller.get();
		focus();
	}

	private void focus() {
		// Focus first, then a zero-length idle runs everything the stage posted for now.
		controller.windowFocusChanged(true);
		idle(0);
	}

	private static void idle(long ms) {
		// Every message due within ms is run, in order, as the looper's clock is moved on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The next started activity of that class; others (a random event's cover) are passed over. */
	static Intent started(Class<?> cls) {
		Intent i;
		// getNextStartedActivity removes each intent it returns, so intents of other classes are
		// dropped for good; null comes back once the queue is empty.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (i.getComponent().getClassName().equals(cls.getName())) return i;
		}
		return null;
	}

	static void click(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
		idle(0);
	}

	private int resId(ImageView img) {
		// The resource id the ImageView's drawable was loaded from, so icons can be compared with
		// R.drawable values.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	private VideoView video() {
		return (VideoView) stage.findViewById(R.id.video);
	}

	private void touch(int action, float x, float y) {
		// A one-pointer event with down time 0 and no meta state, sent straight to the video
		// view's touch handling.
		video().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Messages queued for the cue poll and the wait before an idle cue. */
	private int cuePolls() {
		// Reads the stage's two private handlers so queued messages can be matched to them by
		// target.
		Object poll = ReflectionHelpers.getField(stage, "secTimerHandler"), wait = ReflectionHelpers.getField(stage, "secTimerHandler2");
		int n = 0;
		// Walks the main queue's private linked list of pending messages (mMessages, then next)
		// and counts those aimed at either handler.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			if (m.getTarget() == poll || m.getTarget() == wait) n++;
		}
		return n;
	}

	@Test
	public void showsTheGameAndRunsTheGoldAndConditionTimers() {
		GoldData.appendGold(ctx, 500);
		LevelData.addExp(ctx, 25); // level 1 runs 0..50: half the bar
		open();
		assertEquals("1 ", ((TextView) stage.findViewById(R.id.txtLevel)).getText().toString());
		int bg = stage.findViewById(R.id.imgLoveBg).getWidth();
		assertTrue(bg > 0);
		assertEquals(bg / 2, stage.findViewById(R.id.imgLove).getWidth()); // laid out, not only asked for
		assertEquals(R.drawable.stage_left_condition_good, resId((ImageView) stage.findViewById(R.id.imgCondition)));

		// gold: +10 every 10 s; a need: +3 (level 1) every 30 s, shown as category / plus / digit
		idle(30000);
		// Three gold ticks in 30 s: 500 + 3 × 10 = 530.
		assertEquals(530, GoldData.getGold(ctx));
		// Only the sum of the four needs is checked, since the test does not fix which need
		// receives the +3.
		assertEquals(3, ConditionData.getTried(ctx) + ConditionData.getHunger(ctx) + ConditionData.getBoring(ctx) + ConditionData.getDirty(ctx));
		LinearLayout effect = (LinearLayout) stage.findViewById(R.id.layoutEffect);
		// One tick's effect is three images: the need's category, a plus and the digit.
		assertEquals(3, effect.getChildCount());
		assertEquals(R.drawable.effect_plus, resId((ImageView) effect.getChildAt(1)));
		assertEquals(R.drawable.effect_num_3, resId((ImageView) effect.getChildAt(2)));
		assertEquals(View.GONE, effect.getVisibility()); // faded out

		// the worst need decides the icon; at 80 % an SOS offers its action, at 100 % the game is over
		ConditionData.resetFourCondition(ctx);
		// With boring at 60 as the worst need, the icon is the middle one; hunger at 80 then makes
		// it the bad one and opens the SOS.
		ConditionData.appendBoring(ctx, 60);
		focus();
		assertEquals(R.drawable.stage_left_condition_nomal, resId((ImageView) stage.findViewById(R.id.imgCondition)));
		ConditionData.appendHunger(ctx, 80);
		focus();
		assertEquals(R.drawable.stage_left_condition_bad, resId((ImageView) stage.findViewById(R.id.imgCondition)));
		Dialog sos = ShadowDialog.getLatestDialog();
		assertEquals(stage.getString(R.string.sos_category_hunger_title), ((TextView) sos.findViewById(R.id.txtTitle)).getText().toString());
		click(sos, R.id.btnPositive);
		// Confirming the hunger SOS opens the action screen with the eat button's id as its type.
		assertEquals(R.id.btnEat, started(ActionActivity.class).getIntExtra("type", 0));
		ConditionData.appendHunger(ctx, 50);
		focus();
		// Hunger now reaches 130, past 100, so this focus ends the game; covers of other modes,
		// such as a random event's, are skipped until mode 7.
		Intent over = started(CoverActivity.class);
		while (over.getIntExtra("mode", -1) != 7) over = started(CoverActivity.class); // past a random event's cover
		// The game-over cover is handed a cash value of 1000, and the stage finishes.
		assertEquals(1000, over.getIntExtra("cash", 0));
		assertTrue(stage.isFinishing());
	}

	@Test
	public void playsIdleCuesAndTheTouchedCueUpToItsEnd() {
		DressData.setDressName(ctx, DressData.CODE_FRESH_NAME);
		// Dressing in the fresh dress makes the stage load the m_main_fresh movie, checked by its
		// path below.
		DressData.dressUp(ctx);
		open();
		VideoView video = video();
		assertEquals("/sdcard/data/com.dalmera.pet/s1/m_main_fresh.mp4.rox", shadowOf(video).getVideoPath());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		idle(3100); // an idle cue (6..11) starts 1 to 3 s after the last one stopped
		assertTrue(video.isPlaying());
		// A cue is identified by the index of its start point in DressData's list, since playback
		// sits there right after a seek.
		int idleCue = DressData.getCueStartPoints().indexOf(video.getCurrentPosition());
		assertTrue(idleCue >= 6 && idleCue <= 11);

		// a tap in the middle band plays the cue of its height: tenths 4-5 play cue 2
		int w = stage.getWindowManager().getDefaultDisplay().getWidth();
		int h = stage.getWindowManager().getDefaultDisplay().getHeight();
		// A height of 0.45 lies in the 0.4 to 0.5 tenth, so the tap plays cue 2.
		touch(MotionEvent.ACTION_DOWN, w / 2, h * 0.45f);
		touch(MotionEvent.ACTION_UP, w / 2, h * 0.45f);
		assertEquals((int) DressData.getCueStartPoints().get(2), video.getCurrentPosition());
		assertTrue(video.isPlaying());
		assertEquals(1, cuePolls()); // the touched cue's poll replaces the idle cue's
		idle(100);
		assertTrue(video.isPlaying());
		// Seeking to the cue's end point makes the next poll stop the video there.
		video.seekTo(DressData.getCueEndPoints().get(2));
		idle(100);
		assertFalse(video.isPlaying()); // stopped at the cue's end

		// a tap in the outer fifth is not taken; a swipe of more than a quarter plays cue 4 (right) or 5 (left)
		assertFalse(video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, h / 2, 0)));
		// A swipe from 0.3 to 0.7 of the width covers 0.4 of it, more than a quarter, so it plays
		// cue 4; the reverse swipe below plays cue 5.
		touch(MotionEvent.ACTION_DOWN, w * 0.3f, h / 2);
		touch(MotionEvent.ACTION_MOVE, w * 0.7f, h / 2);
		touch(MotionEvent.ACTION_UP, w * 0.7f, h / 2);
		assertEquals((int) DressData.getCueStartPoints().get(4), video.getCurrentPosition());
		touch(MotionEvent.ACTION_DOWN, w * 0.7f, h / 2);
		touch(MotionEvent.ACTION_MOVE, w * 0.3f, h / 2);
		touch(MotionEvent.ACTION_UP, w * 0.3f, h / 2);
		assertEquals((int) DressData.getCueStartPoints().get(5), video.getCurrentPosition());
	}

	@Test
	public void slidesTheBottomMenuAndOpensActionsOnlyWhileItShows() {
		open();
		View bottom = stage.findViewById(R.id.layoutBottom);
		// The menu shows at start, so a click opens the action screen at once.
		stage.findViewById(R.id.btnPlay).performClick();
		assertEquals(R.id.btnPlay, started(ActionActivity.class).getIntExtra("type", 0));

		stage.findViewById(R.id.imgIcon).performClick();
		// After the 400 ms slide, the menu has moved down by its height less the icon's, leaving
		// only the icon in view.
		idle(400);
		assertEquals(bottom.getHeight() - stage.findViewById(R.id.imgIcon).getHeight(), shift(bottom), 0.5f);
		stage.findViewById(R.id.btnEat).performClick(); // hidden: the tap brings the menu back
		// The tap while the menu is hidden opens nothing and starts the slide back, which ends at
		// a shift of 0.
		assertNull(started(ActionActivity.class));
		idle(400);
		assertEquals(0, shift(bottom), 0.5f);
		stage.findViewById(R.id.btnEat).performClick();
		assertEquals(R.id.btnEat, started(ActionActivity.class).getIntExtra("type", 0));

		// A touch on the video while the menu shows hides it again, so the wash button opens
		// nothing.
		touch(MotionEvent.ACTION_DOWN, 160, 200); // a touch on the video while the menu shows hides it
		idle(400);
		stage.findViewById(R.id.btnWash).performClick();
		assertNull(started(ActionActivity.class));
	}

	private static float shift(View v) {
		Animation ani = v.getAnimation();
		Transformation t = new Transformation();
		// The animation is read at a time far past any start, so the matrix holds its final state;
		// its Y translation is the shift.
		ani.getTransformation(Long.MAX_VALUE / 2, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[Matrix.MTRANS_Y];
	}

	@Test
	public void levelUpsShowTheirDialogOnceThenTheDateMovie() {
		LevelData.addExp(ctx, 150); // level 3: level 2 is plain, level 3 has event 630
		open();
		Dialog plain = ShadowDialog.getLatestDialog();
		assertEquals(stage.getString(R.string.free_heart_msg_1), ((TextView) plain.findViewById(R.id.txtMessage)).getText().toString());
		click(plain, R.id.btnPositive);
		// The plain level-up dialog grants 1 heart; the event dialog shown on the next focus takes
		// the total to 4 and opens the eat action.
		assertEquals(1, CashData.getCash(ctx));

		focus();
		Dialog event = ShadowDialog.getLatestDialog();
		assertTrue(event != plain);
		click(event, R.id.btnPositive);
		assertEquals(4, CashData.getCash(ctx));
		assertEquals(R.id.btnEat, started(ActionActivity.class).getIntExtra("type", 0));

		focus(); // no level-up left: the date movie of level 2, once
		Intent date = started(CoverActivity.class);
		// With no level-up left, this focus starts the date cover in mode 1 with the m_dating_0001
		// movie and shows no new dialog.
		assertEquals(1, date.getIntExtra("mode", -1));
		assertEquals("m_dating_0001", date.getStringExtra("movie"));
		assertEquals(event, ShadowDialog.getLatestDialog());
		focus();
		Intent next = started(CoverActivity.class);
		// A second focus must not start that date movie again.
		assertTrue(next == null || !"m_dating_0001".equals(next.getStringExtra("movie")));
	}

	@Test
	public void fromLevel185ALevelUpOpensTheEndingCover() {
		LevelData.addExp(ctx, 851000);
		open();
		Intent none = started(CoverActivity.class);
		// With no condition raised, the ending cover opens in mode 0 with the ending_none message.
		assertEquals(0, none.getIntExtra("mode", -1));
		assertEquals(stage.getString(R.string.ending_none), none.getStringExtra("msg"));

		ConditionData.appendSmart(ctx, 300);
		focus();
		// With smart at 300, the ending cover opens in mode 1 with the m_ending_0001 movie and
		// cover image, and the ending is recorded in ItemLockData.
		Intent nurse = started(CoverActivity.class);
		assertEquals(1, nurse.getIntExtra("mode", -1));
		assertEquals("m_ending_0001", nurse.getStringExtra("movie"));
		assertEquals(R.drawable.cover_ending_1, nurse.getIntExtra("img", 0));
		assertTrue(ItemLockData.getEndingIndex(ctx, "m_ending_0001") >= 0);
	}

	/**
	 * Rolls the stage's random event; each logged roll must open the mode of the band it falls in, the
	 * weights taken in the order none, movie, train, star, club, ball. Returns the count of each mode.
	 */
	private int[] rollRandomEvents(int times, int... weights) throws Exception {
		// randomEvent is private; it is invoked by reflection so each roll can be run and checked
		// on its own.
		Method random = StageActivity.class.getDeclaredMethod("randomEvent");
		random.setAccessible(true);
		// The cover mode expected for each band, in the weight order listed above.
		int[] bandModes = {0, 2, 3, 4, 5, 6};
		// Indexed by cover mode; eight entries leave room for modes 0 to 7.
		int[] modes = new int[8]; // [0] counts the rolls that open nothing
		int min = 100, max = -1;
		for (int i = 0; i < times; i++) {
			ShadowLog.clear();
			random.invoke(stage);
			// The roll is read from the first log line under the PRITERIX tag that starts with
			// "index : "; substring(8) drops that prefix.
			int index = ShadowLog.getLogsForTag("PRITERIX").stream().filter(l -> l.msg.startsWith("index : "))
					.mapToInt(l -> Integer.parseInt(l.msg.substring(8))).findFirst().getAsInt();
			Intent cover = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// No cover counts as mode 0. The loop below sums the weights until the roll falls
			// under the total: with 90, 0, 5, 0, 5, 0 a roll of 92 passes 90 and stops at 95, band
			// 2, mode 3.
			int mode = cover == null ? 0 : cover.getIntExtra("mode", 0), band = 0, top = weights[0];
			while (index >= top && ++band < weights.length) top += weights[band];
			// A roll at or above the sum of all weights falls in no band and must open nothing.
			assertEquals("roll " + index, band < weights.length ? bandModes[band] : 0, mode);
			modes[mode]++;
			min = Math.min(min, index);
			max = Math.max(max, index);
		}
		// Across all the rolls both 0 and 99 must come up, so the roll is expected to cover 0 to
		// 99.
		assertEquals(0, min);
		assertEquals(99, max);
		return modes;
	}

	@Test
	public void randomEventsFallInTheBandsOfTheLevelsRow() throws Exception {
		open();
		// No intent is of class Void, so this drains whatever open started before the rolls begin.
		started(Void.class);
		// level 1: none 90, train 5, club 5; a roll of 0 to 89 opens nothing, and the ball never opens
		int[] modes = rollRandomEvents(2000, 90, 0, 5, 0, 5, 0);
		// The ball's weight is 0 at level 1, so mode 6 must never open.
		assertEquals(0, modes[6]);

		// level 50: none 80, secret 5, train 5, star 3, club 5, ball 2
		LevelData.addExp(ctx, 61250);
		modes = rollRandomEvents(2000, 80, 5, 5, 3, 5, 2);
		// At level 50 every mode from 2 to 6 must open at least once in 2000 rolls.
		for (int mode = 2; mode <= 6; mode++) assertTrue("mode " + mode, modes[mode] > 0);
		// with no secret movie left its band falls through to the train
		for (int i = 0; i < 4; i++) SecretMovieData.plus(ctx);
		// Four SecretMovieData.plus calls leave no secret movie, so the movie band's 5 is added to
		// the train's.
		rollRandomEvents(2000, 80, 0, 10, 3, 5, 2);
	}

	@Test
	public void goldAndNeedsGoOnAfterADialogIsDismissed() {
		LevelData.addExp(ctx, 60); // level 2: a level-up dialog
		open();
		Dialog levelUp = ShadowDialog.getLatestDialog();
		controller.windowFocusChanged(false); // the dialog takes the focus: the pending ticks end their chains
		idle(30000);
		// While the stage lacks focus, no gold is added in 30 s.
		assertEquals(0, GoldData.getGold(ctx));
		click(levelUp, R.id.btnPositive);
		focus();
		idle(30000);
		// Once the dialog is confirmed and focus returns, the chains start again: 3 ticks of 10
		// gold give 30.
		assertEquals(30, GoldData.getGold(ctx));
		assertEquals(3, ConditionData.getTried(ctx) + ConditionData.getHunger(ctx) + ConditionData.getBoring(ctx) + ConditionData.getDirty(ctx));
	}

	@Test
	public void buttonsOpenTheirScreens() {
		open();
		// Under the default locale the ad button is gone, and the glass button is disabled until
		// the glass is unlocked.
		assertEquals(View.GONE, stage.findViewById(R.id.btnAd).getVisibility());
		assertFalse(stage.findViewById(R.id.btnGlass).isEnabled());
		int[] ids = {R.id.btnShop, R.id.btnCondition, R.id.btnPetMode, R.id.btnMovie, R.id.btnDressup, R.id.btnPresent};
		Class<?>[] screens = {StoreActivity.class, ConditionActivity.class, PetSelectActivity.class, MovieActivity.class,
				DressRoomActivity.class, ItemsActivity.class};
		for (int i = 0; i < ids.length; i++) {
			stage.findViewById(ids[i]).performClick();
			assertNotNull(screens[i].getSimpleName(), started(screens[i]));
		}
		ItemLockData.setGlass(ctx, true);
		focus();
		assertTrue(stage.findViewById(R.id.btnGlass).isEnabled());
		stage.findViewById(R.id.btnGlass).performClick();
		assertEquals(R.id.btnGlass, started(ItemsActivity.class).getIntExtra("type", 0));

		stage.findViewById(R.id.btnGift).performClick(); // half of level 1's 50 exp
		assertEquals(25, LevelData.getExp(ctx));

		stage.onBackPressed();
		// Back returns to the title activity without its intro, with FLAG_ACTIVITY_CLEAR_TOP set.
		Intent title = started(PetS1Activity.class);
		assertFalse(title.getBooleanExtra("intro", true));
		assertTrue((title.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void adButtonShowsOnlyWithTnkAndAsksBeforeTheOfferList() {
		Locale locale = Locale.getDefault();
		// The Korean locale makes the ad button show; the old locale is put back in finally so
		// later tests keep it.
		Locale.setDefault(Locale.KOREA);
		try {
			open();
			View ad = stage.findViewById(R.id.btnAd);
			assertEquals(View.VISIBLE, ad.getVisibility());
			ad.performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			ShadowLog.clear();
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(0);
			// Confirming the question is expected to log a line that mentions TnkSession.
			assertTrue(ShadowLog.getLogsForTag("PRITERIX").stream().anyMatch(l -> l.msg.contains("TnkSession")));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void launchOnCreateAndStatusOnFocusReachTheServer() throws Exception {
		// A local game server is started for this test and stopped in finally, even if an
		// assertion fails.
		GameServer server = HostRun.start();
		try {
			String ident = UserData.getUserIdent(ctx.getContentResolver());
			int user = server.register(ident, DomainConfig.IME_CODE());
			UserData.setUserIdx(ctx, user);
			LevelData.addExp(ctx, 60); // level 2
			controller = Robolectric.buildActivity(StageActivity.class).setup();
			// Waits until the server has one launch for this user, sent during creation; it still
			// records level 1 then, and only the status sent on focus raises it to 2.
			HostRun.until("the launch", () -> server.launches(ident) == 1);
			assertEquals(1, server.level(user));
			focus();
			HostRun.until("the status", () -> server.level(user) == 2);
		} finally {
			server.stop();
		}
	}
}
