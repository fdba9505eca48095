/*
 * Exercises the settings rows against a local GameServer, which is started before each test and
 * stopped after. One test toggles push, reads the help dialog, builds the support mail, shows a
 * posted notice and opens the ranking. The other covers reset, with a cancel and a confirm, and
 * the back button, which both lead to the title screen with "intro" set false. The rows are driven
 * by raw DOWN and UP touch events rather than performClick.
 */
package com.dalmera.pet.s1.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalmera.pet.s1.HostRun;
import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.HowToPlayData;
import com.dalmera.pet.s1.data.PushEnableData;
import com.dalmera.pet.s1.data.UserData;
import com.dalmera.pet.s1.eng.PetS1Activity;
import com.dalmera.pet.s1.server.GameServer;
import com.dalmera.pet.s1.view.popup.RankingActivity;
import com.priterix.util.R;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server from HostRun, and tearDown stops it, so a notice added in
		// one test does not reach the next.
		server = HostRun.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void rowsTogglePushShowHelpMailTheUserNumberShowTheNoticeAndOpenTheRanking() throws Exception {
		UserData.setUserIdx(app, 42);
		// The notice is registered under DomainConfig.IME_CODE(), and the notice page later must
		// show its title and body on separate lines.
		server.addNotice(DomainConfig.IME_CODE(), "Update", "Version 1.1 is out");
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(app.getString(R.string.setting_title), ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
		ToggleButton push = (ToggleButton) activity.findViewById(R.id.btnPush);
		// The first tap turns push on and the second turns it off. Both checks test the toggle and
		// the stored flag together.
		tap(activity, R.id.layoutPush);
		assertTrue(push.isChecked() && PushEnableData.getPush(app));
		tap(activity, R.id.layoutPush);
		assertFalse(push.isChecked() || PushEnableData.getPush(app));

		tap(activity, R.id.layoutHelp);
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.setting_help), ((TextView) help.findViewById(R.id.txtTitle)).getText().toString());
		// The "stage" help index stays −1 until the help dialog's positive button is pressed.
		assertEquals(-1, HowToPlayData.getMsgIndex(app, "stage"));
		help.findViewById(R.id.btnPositive).performClick();
		assertTrue(HowToPlayData.getMsgIndex(app, "stage") >= 0);

		tap(activity, R.id.layoutConntect);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mail's data URI is percent-encoded, so it is decoded before checking for the user
		// number 42 set above.
		assertTrue(URLDecoder.decode(mail.getDataString(), "UTF-8").contains("user no : 42"));

		tap(activity, R.id.layoutNotice);
		Dialog notice = ShadowDialog.getLatestDialog();
		// The notice text is the first child of the dialog's content view.
		String page = ((TextView) ((ViewGroup) notice.findViewById(R.id.content)).getChildAt(0)).getText().toString();
		assertTrue(page, page.contains("Update\nVersion 1.1 is out"));

		tap(activity, R.id.layoutRanking);
		assertEquals(RankingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetAsksThenResetsAndBackReturnsToTheTitleWithoutIntro() throws Exception {
		ConditionData.appendSmart(app, 50);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap(activity, R.id.layoutReset);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.setting_reset), ((TextView) ask.findViewById(R.id.txtTitle)).getText().toString());
		// Cancelling leaves smart at 50 and starts no screen.
		ask.findViewById(R.id.btnNegative).performClick();
		assertEquals(50, ConditionData.getSmart(app));
		assertNull(shadowOf(activity).getNextStartedActivity());

		tap(activity, R.id.layoutReset);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
		assertEquals(0, ConditionData.getSmart(app));
		assertBackToTitle(activity);

		// A fresh settings screen must take the same route to the title through its back button.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		again.findViewById(R.id.btnBack).performClick();
		assertBackToTitle(again);
	}

	private static void assertBackToTitle(Activity activity) {
		Intent title = shadowOf(activity).getNextStartedActivity();
		assertEquals(PetS1Activity.class.getName(), title.getComponent().getClassName());
		// The default of true means only an extra set explicitly to false passes.
		assertFalse(title.getBooleanExtra("intro", true));
		assertTrue(activity.isFinishing());
	}

	/**
	 * The helper sends an ACTION_DOWN and then an ACTION_UP to the row's view.
	 */
	private static void tap(Activity activity, int row) {
		View view = activity.findViewById(row);
		// Both events use down and event time 0, coordinates (0, 0) and meta state 0. Only the
		// action differs between them.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
