/*
 * Runs the carrier payment screens the way the store and cover screens start them, with the
 * product id in PARAM_VALUE, and checks the result code and data they finish with. By default the
 * carrier library answers unpaid. payNextPurchase on a carrier class makes only its next purchase
 * paid. The last test calls the callers' private carrier methods through reflection and feeds a
 * paid answer back through receiveResult. It then checks that the store adds the gold and the
 * cover revives.
 */
package com.dalmera.pet.s1.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.iap.ttp.ActMain;
import com.feelingk.lguiab.LguIAPLib;
import com.kt.olleh.inapp.KTInAppActivity;
import com.dalmera.pet.s1.view.CoverActivity;
import com.dalmera.pet.s1.view.Screens;
import com.dalmera.pet.s1.view.StoreActivity;
import com.mhmind.ttp.view.TTPActivity;
import com.priterix.util.R;

// The carrier payment screens as StoreActivity / CoverActivity start them (PARAM_VALUE = product id),
// and the result they hand back to onActivityResult.
@RunWith(RobolectricTestRunner.class)
public class IAPActivityTest {

	/**
	 * Builds the screen with the product id, then idles the main looper so its posted payment work
	 * finishes. The screen must then be finishing, and its shadow holds the result.
	 */
	static ShadowActivity run(Class<? extends Activity> screen, String pid) {
		Intent intent = new Intent().putExtra("PARAM_VALUE", pid);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		return shadowOf(activity);
	}

	@Test
	public void ktPurchaseUnpaidToastsAndCancels() {
		// As the asserts show, argument 5 gives the kt_ revival id and 6 the lg_ one. An unpaid KT
		// answer cancels, returns the id unchanged and shows the cancel toast.
		ShadowActivity kt = run(IAPKTActivity.class, DomainConfig.APP_PID_REVIVAL_01(5));
		assertEquals(Activity.RESULT_CANCELED, kt.getResultCode());
		assertEquals("kt_pets1_revival_01", kt.getResultIntent().getStringExtra("PARAM_VALUE"));
		assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lgPurchaseDialogUnpaidCancels() {
		ShadowActivity lg = run(IAPLGActivity.class, DomainConfig.APP_PID_REVIVAL_01(6));
		assertEquals(Activity.RESULT_CANCELED, lg.getResultCode());
		assertEquals("lg_pets1_revival_01", lg.getResultIntent().getStringExtra("PARAM_VALUE"));
	}

	@Test
	public void paidAnswerClosesWithResultOk() {
		// Each payNextPurchase makes the next purchase through that library paid, so its screen
		// finishes with RESULT_OK and returns the id it got.
		KTInAppActivity.payNextPurchase();
		ShadowActivity kt = run(IAPKTActivity.class, "gold_100");
		assertEquals(Activity.RESULT_OK, kt.getResultCode());
		assertEquals("gold_100", kt.getResultIntent().getStringExtra("PARAM_VALUE"));

		LguIAPLib.payNextPurchase();
		ShadowActivity lg = run(IAPLGActivity.class, "gold_100");
		assertEquals(Activity.RESULT_OK, lg.getResultCode());
		assertEquals("gold_100", lg.getResultIntent().getStringExtra("PARAM_VALUE"));

		// CoverActivity reads RESULT_CODE and ORDER_NO from the data of a paid answer
		TTPActivity.payNextPurchase();
		// Argument 4 gives the TTP revival id, and the paid ActMain result data carries
		// RESULT_CODE "OK" and an ORDER_NO.
		ShadowActivity ttp = run(ActMain.class, DomainConfig.APP_PID_REVIVAL_01(4));
		assertEquals(Activity.RESULT_OK, ttp.getResultCode());
		assertEquals("OK", ttp.getResultIntent().getStringExtra("RESULT_CODE"));
		assertTrue(ttp.getResultIntent().hasExtra("ORDER_NO"));
	}

	// The callers' mode is fixed to Google billing, so their own (private) carrier start is called; the carrier
	// screen's real answer then goes back to the intent the caller started for its result.
	@Test
	public void aPaidCarrierAnswerMakesTheStoreAddTheItemAndTheCoverRevive() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The store opens on the gold tab, and tapping row 0 then confirming picks the 1,000 Gold
		// item.
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
				new Intent(ctx, StoreActivity.class).putExtra("tab", R.id.txtGold)).setup().get();
		Screens.tap((ListView) store.findViewById(R.id.list), 0);
		Screens.press(R.id.btnPositive); // 1,000 Gold chosen; Google billing answers unpaid
		// inAppKT is private, so reflection calls it. It starts the carrier screen for a result,
		// and the test runs that screen itself with the same id.
		Method kt = StoreActivity.class.getDeclaredMethod("inAppKT");
		kt.setAccessible(true);
		kt.invoke(store);
		Intent request = shadowOf(store).getNextStartedActivityForResult().intent;
		KTInAppActivity.payNextPurchase();
		ShadowActivity paid = run(IAPKTActivity.class, request.getStringExtra("PARAM_VALUE"));
		// Handing the paid answer back to the store adds exactly 1000 gold to the fresh app's 0
		// and shows msg_16 followed by 1000.
		shadowOf(store).receiveResult(request, paid.getResultCode(), paid.getResultIntent());
		assertEquals(1000, GoldData.getGold(ctx));
		assertEquals(ctx.getString(R.string.msg_16) + 1000, Screens.message());

		// Hunger is raised first so the revive can be seen. A hospital-mode cover with a paid TTP
		// answer brings hunger back to 0 and shows msg_26.
		ConditionData.appendHunger(ctx, 100);
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, new Intent(ctx, CoverActivity.class)
				.putExtra("mode", CoverActivity.MODE_HOSPITAL).putExtra("title", "t").putExtra("msg", "").putExtra("cash", 1000)).setup().get();
		Method ttp = CoverActivity.class.getDeclaredMethod("inAppTTP");
		ttp.setAccessible(true);
		ttp.invoke(cover);
		request = shadowOf(cover).getNextStartedActivityForResult().intent;
		TTPActivity.payNextPurchase();
		paid = run(ActMain.class, request.getStringExtra("PARAM_VALUE"));
		shadowOf(cover).receiveResult(request, paid.getResultCode(), paid.getResultIntent());
		assertEquals(0, ConditionData.getHunger(ctx));
		assertEquals(ctx.getString(R.string.msg_26), Screens.message());
	}
}
