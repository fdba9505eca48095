/*
 * Exercises the Korean title screen against a local GameServer that is started and stopped around
 * each test. The first test follows the logo, then the rank image, then the dialog that turns Tnk
 * ad points into hearts; closing that dialog shows the start controls. The second test makes the
 * package manager resolve a KakaoLink share, so the share button appears and sends a link.
 * HostRun.until waits on the screen's delayed changes, and HostRun.dialogAfter picks up the next
 * dialog shown.
 */
package com.dalmera.shezpet1.kor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmera.pet.s1.HostRun;
import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.server.GameServer;
import com.priterix.util.R;
import com.tnkfactory.ad.TnkSession;

/** The Korean title screen com.dalmera.shezpet1.kor.PetS1Activity. */
@RunWith(RobolectricTestRunner.class)
public class KorTitleTest {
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
	public void showsTheRankImageAfterTheLogoThenTurnsTnkPointsIntoHearts() throws Exception {
		// 7 points are credited before the screen opens, and hearts holds the stored count before
		// the conversion.
		TnkSession.creditPoints(7);
		int hearts = CashData.getCash(app);
		final PetS1Activity activity = Robolectric.buildActivity(PetS1Activity.class).setup().get();
		final View logo = activity.findViewById(R.id.imgLogo);
		// The logo view's background starts as the logo drawable and is later switched to the rank
		// drawable on the same view.
		assertEquals(R.drawable.logo, shadowOf(logo.getBackground()).getCreatedFromResId());
		HostRun.until("the rank image", () -> shadowOf(logo.getBackground()).getCreatedFromResId() == R.drawable.rank);
		assertNull(((ImageView) logo).getDrawable()); // nothing of the logo is drawn over it
		assertEquals(View.VISIBLE, logo.getVisibility());

		// By the time the points dialog appears, the logo view is gone and the 7 points have been
		// added as 7 hearts.
		Dialog points = HostRun.dialogAfter(null);
		assertEquals(View.GONE, logo.getVisibility());
		assertEquals(app.getString(R.string.tnk_freechange_withdraw_heart_msg_title), ((TextView) points.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(hearts + 7, CashData.getCash(app));
		// The start button stays hidden until the dialog's positive button is pressed. The
		// KakaoLink button stays hidden because no app resolves the share in this test.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnStart).getVisibility());
		points.findViewById(R.id.btnPositive).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStart).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSetting).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnKakao).getVisibility());
	}

	@Test
	public void kakaoButtonShowsWhenAnAppTakesTheShareAndSendsIt() throws Exception {
		ResolveInfo kakao = new ResolveInfo();
		kakao.activityInfo = new ActivityInfo();
		kakao.activityInfo.packageName = "com.kakao.talk";
		kakao.activityInfo.name = "Share";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND, Uri.parse("kakaolink://sendurl")), kakao);
		final PetS1Activity activity = Robolectric.buildActivity(PetS1Activity.class, new Intent().putExtra("intro", false)).setup().get();
		final View button = activity.findViewById(R.id.btnKakao);
		HostRun.until("the kakao button", () -> button.getVisibility() == View.VISIBLE);

		button.performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String link = share.getDataString();
		// The link starts with the sendurl query and carries url, msg and appname parameters. Each
		// is the app's string resource URL-encoded as UTF-8, and they are checked in any order.
		assertTrue(link, link.startsWith("kakaolink://sendurl?"));
		assertTrue(link, link.contains("url=" + URLEncoder.encode(app.getString(R.string.kakaolink_url), "UTF-8")));
		assertTrue(link, link.contains("msg=" + URLEncoder.encode(app.getString(R.string.kakaolink_message), "UTF-8")));
		assertTrue(link, link.contains("appname=" + URLEncoder.encode(app.getString(R.string.app_name), "UTF-8")));
	}
}
