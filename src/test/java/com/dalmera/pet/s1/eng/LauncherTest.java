/*
 * Drives the launcher PetS1Activity against a GameServer that HostRun starts before each test and
 * stops after it. The tests cover the logo delay, the gift check that reveals Start and Setting,
 * the notice page, the movie download with its cancel, registration, starting gold and hearts, and
 * which screen the game opens next. The helpers chain in order: launch opens the launcher without
 * the logo, start waits for the Start button and returns the notice, and startGame presses OK and
 * returns the started intent.
 */
package com.dalmera.pet.s1.eng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmera.pet.s1.HostRun;
import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.data.SleepData;
import com.dalmera.pet.s1.data.UserData;
import com.dalmera.pet.s1.server.GameServer;
import com.dalmera.pet.s1.view.DressUpActivity;
import com.dalmera.pet.s1.view.IntroActivity;
import com.dalmera.pet.s1.view.SleepActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * A fresh server per test, so registrations, gifts, notices and invoices never carry over.
	 */
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = HostRun.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startsAndShowsStartAndSettingAfterTheLogo() throws Exception {
		// Frame callbacks then run only as the looper clock is advanced, which the loop below does
		// step by step.
		ShadowChoreographer.setPaused(true);
		PetS1Activity activity = Robolectric.buildActivity(PetS1Activity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgLogo).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnStart).getVisibility());

		// the logo stays 3 s (a java.util.Timer), then the gift check shows the buttons
		for (int i = 0; i < 60 && activity.findViewById(R.id.btnStart).getVisibility() != View.VISIBLE; i++) {
			// The real sleep lets the wall-time Timer fire on its own thread, and idleFor then
			// runs what it posted to the main looper. Sixty rounds of 100 ms give about 6 s for
			// the 3 s logo.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.GONE, activity.findViewById(R.id.imgLogo).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStart).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSetting).getVisibility());
	}

	@Test
	public void waitingGiftIsAddedReportedAndShownBeforeTheButtons() throws Exception {
		// The user is registered and stored locally, so the launcher's gift check finds the 700
		// gold and 4 hearts waiting for this idx.
		int idx = server.register("device", DomainConfig.IME_CODE());
		UserData.setUserIdx(app, idx);
		server.addGift(idx, 700, 4, "A gift for you");
		int gold = GoldData.getGold(app), hearts = CashData.getCash(app);

		PetS1Activity activity = launch();
		// A null argument takes the first dialog shown, here the gift message.
		Dialog gift = HostRun.dialogAfter(null);
		assertEquals(app.getString(R.string.msg_50), text(gift, R.id.txtTitle));
		assertEquals("A gift for you", text(gift, R.id.txtMessage));
		assertEquals(gold + 700, GoldData.getGold(app));
		assertEquals(hearts + 4, CashData.getCash(app));
		// The report reaches the server on its own schedule, so the test polls until no gift is
		// waiting and exactly one invoice holds the gift's message.
		HostRun.until("the invoice and the gift check", () -> server.giftsWaiting(idx) == 0 && server.invoices(idx).size() == 1);
		assertEquals(Arrays.asList("A gift for you"), server.invoices(idx));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnStart).getVisibility());

		// Start stays hidden while the gift dialog is open; closing it shows Start and Setting,
		// while the Kakao button stays invisible.
		gift.findViewById(R.id.btnPositive).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStart).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSetting).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnKakao).getVisibility());
	}

	@Test
	public void startShowsTheNoticeThenDownloadsTheMissingMoviesThenChecksTheUser() throws Exception {
		server.addNotice(DomainConfig.IME_CODE(), "Sale", "Half price dresses today");
		// false gives a card without the movies, so after the notice the launcher asks to download
		// them.
		File card = HostRun.card(app, false);
		PetS1Activity activity = launch();
		Dialog notice = start(activity);
		// The notice page is the first TextView in the dialog content, with title and body joined
		// by a newline.
		String page = ((TextView) ((ViewGroup) notice.findViewById(R.id.content)).getChildAt(0)).getText().toString();
		assertTrue(page, page.contains("Sale\nHalf price dresses today"));

		notice.findViewById(R.id.btnPositive).performClick();
		AlertDialog ask = (AlertDialog) HostRun.dialogAfter(notice);
		// The download prompt's text is msg_32, then "0", then msg_33.
		assertEquals(app.getString(R.string.msg_32) + "0" + app.getString(R.string.msg_33), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialog progress = HostRun.dialogAfter(ask);

		// Waits for the game to start. Then every file preDownload lists must be on the card with
		// exactly its listed size, and the progress dialog must be closed.
		HostRun.until("the game to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
		for (Map.Entry<String, Integer> movie : HostRun.preDownload(app).entrySet())
			assertEquals(movie.getKey(), (long) movie.getValue(), new File(card, movie.getKey()).length());
		assertFalse(progress.isShowing());
		// register is called again for the same ident and must give the idx the launcher stored.
		assertEquals(server.register(UserData.getUserIdent(app.getContentResolver()), DomainConfig.IME_CODE()), UserData.getUserIdx(app));
		assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cancelStopsTheDownloadAndTheGameDoesNotStart() throws Exception {
		HostRun.card(app, false);
		PetS1Activity activity = launch();
		start(activity).findViewById(R.id.btnPositive).performClick();
		AlertDialog ask = (AlertDialog) HostRun.dialogAfter(null);
		// In the progress dialog the positive button is Cancel.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the button's listener runs from the looper: then the progress dialog shows, and its Cancel stops the task
		AlertDialog progress = (AlertDialog) HostRun.dialogAfter(ask);
		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HostRun.until("the progress dialog to close", () -> !progress.isShowing());

		// One more second of wall time and looper time gives any late start a chance. None
		// happens, and the user idx stays -1, so no registration took place.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(-1, UserData.getUserIdx(app));
	}

	@Test
	public void firstRunGetsTheStartingGoldAndHeartsRegistersAndPlaysTheIntro() throws Exception {
		// true puts the movies on the card, so no download is asked. A first run adds 5000 gold
		// and 10 hearts, registers, and opens the intro.
		HostRun.card(app, true);
		int gold = GoldData.getGold(app), hearts = CashData.getCash(app);
		Intent next = startGame();
		assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(gold + 5000, GoldData.getGold(app));
		assertEquals(hearts + 10, CashData.getCash(app));
		assertEquals(server.register(UserData.getUserIdent(app.getContentResolver()), DomainConfig.IME_CODE()), UserData.getUserIdx(app));
	}

	@Test
	public void returningPlayerSeesTheSleepWhileItRunsElseGetsItsGainsAndGoesOnStage() throws Exception {
		HostRun.card(app, true);
		// This player is registered and has seen the intro. A sleep that ends in an hour sends the
		// start to SleepActivity.
		UserData.setUserIdx(app, server.register(UserData.getUserIdent(app.getContentResolver()), DomainConfig.IME_CODE()));
		LevelData.setIntro(app, 1);
		SleepData.setEnd(app, System.currentTimeMillis() + 3600000);
		assertEquals(SleepActivity.class.getName(), startGame().getComponent().getClassName());

		// Once the sleep has ended, its hunger and tried values become the conditions, the end
		// time resets to 0, and DressUpActivity opens with goStage set.
		SleepData.setEnd(app, System.currentTimeMillis() - 1000);
		SleepData.setHunger(app, 20);
		SleepData.setTried(app, 30);
		Intent next = startGame();
		assertEquals(DressUpActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("goStage", false));
		assertEquals(20, ConditionData.getHunger(app));
		assertEquals(30, ConditionData.getTried(app));
		assertEquals(0, SleepData.getEnd(app));
	}

	/** The launcher as Setting and the stage open it (intro=false): no logo, at once the gift check. */
	private PetS1Activity launch() throws Exception {
		// The intro extra set to false skips the logo, so the gift check runs at once.
		Intent intent = new Intent(app, PetS1Activity.class).putExtra("intro", false);
		return Robolectric.buildActivity(PetS1Activity.class, intent).setup().get();
	}

	/** Start, once the gift check shows it: the notice page dialog. */
	private Dialog start(final PetS1Activity activity) throws Exception {
		// Start shows only after the gift check, so the click waits until the button is shown.
		HostRun.until("the buttons", () -> activity.findViewById(R.id.btnStart).isShown());
		activity.findViewById(R.id.btnStart).performClick();
		return HostRun.dialogAfter(null);
	}

	/** Start, notice OK, movies all on the card: the screen the game opens. */
	private Intent startGame() throws Exception {
		final PetS1Activity activity = launch();
		start(activity).findViewById(R.id.btnPositive).performClick();
		// peek waits without taking the intent; get then returns and removes it.
		HostRun.until("the game to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Reads the text of a TextView inside a dialog.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
