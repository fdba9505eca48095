/*
 * Robolectric tests of the PetS1Activity title screen against the GameServer that HostRun starts
 * and sets as the HTTP proxy. Each test builds the activity and waits through HostRun.dialogAfter
 * for the next showing dialog. It then reads that dialog's title and first content view through
 * text and page. Stopping the server before a step makes that step's requests fail, which is how
 * the failure cases are produced.
 */
package com.dalmera.pet.s1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.UserData;
import com.dalmera.pet.s1.server.GameServer;
import com.dalmera.pet.s1.view.IntroActivity;
import com.priterix.util.R;

/** The base title screen com.dalmera.pet.s1.PetS1Activity. */
@RunWith(RobolectricTestRunner.class)
public class BaseTitleTest {
	private final Context app = RuntimeEnvironment.getApplication();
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
	public void showsTheNoticeAfterTheGiftCheckAndStartChecksTheMovies() throws Exception {
		server.addNotice(DomainConfig.IME_CODE(), "Event", "Double gold this weekend");
		// With empty movie files, unlike the sized ones in the last test, Start leads to the ask
		// dialog checked below.
		HostRun.card(app, false);
		PetS1Activity activity = Robolectric.buildActivity(PetS1Activity.class).setup().get();
		Dialog notice = HostRun.dialogAfter(null);
		assertEquals(app.getString(R.string.notice_title), text(notice, R.id.txtTitle));
		assertTrue(page(notice), page(notice).contains("Event\nDouble gold this weekend"));
		notice.findViewById(R.id.btnPositive).performClick();

		activity.findViewById(R.id.btnStart).performClick();
		// Passing notice makes the wait skip it even while it is still the latest dialog.
		Dialog ask = HostRun.dialogAfter(notice);
		assertEquals(app.getString(R.string.msg_31), text(ask, R.id.txtTitle));
		assertEquals(app.getString(R.string.msg_32) + "0" + app.getString(R.string.msg_33), page(ask));
	}

	@Test
	public void noticeFailureShowsMsg55() throws Exception {
		// Stopped before the activity exists, so its first request fails.
		server.stop();
		Robolectric.buildActivity(PetS1Activity.class).setup();
		assertEquals(app.getString(R.string.msg_55), page(HostRun.dialogAfter(null)));
	}

	@Test
	public void aFailedRegistrationStartsTheGameWithoutTheStartingGoldAndHearts() throws Exception {
		HostRun.card(app, true);
		// Read before the run, so the asserts below prove that nothing was added.
		int gold = GoldData.getGold(app), hearts = CashData.getCash(app);
		final PetS1Activity activity = Robolectric.buildActivity(PetS1Activity.class).setup().get();
		HostRun.dialogAfter(null);
		// Stopped after the first dialog, so the registration that Start triggers fails.
		server.stop();
		activity.findViewById(R.id.btnStart).performClick();
		// Peeking leaves the intent queued for getNextStartedActivity below.
		HostRun.until("the game to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, UserData.getUserIdx(app)); // the next start registers and grants them
		assertEquals(gold, GoldData.getGold(app));
		assertEquals(hearts, CashData.getCash(app));
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String page(Dialog dialog) {
		// The dialog text is the first child of the content container, e.g. the notice title and
		// body joined by a newline.
		return ((TextView) ((ViewGroup) dialog.findViewById(R.id.content)).getChildAt(0)).getText().toString();
	}
}
