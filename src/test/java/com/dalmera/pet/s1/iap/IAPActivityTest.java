package com.dalmera.pet.s1.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.iap.ttp.ActMain;
import com.feelingk.lguiab.LguIAPLib;
import com.kt.olleh.inapp.KTInAppActivity;
import com.mhmind.ttp.view.TTPActivity;

// The carrier payment screens as StoreActivity / CoverActivity start them (PARAM_VALUE = product id),
// and the result they hand back to onActivityResult.
@RunWith(RobolectricTestRunner.class)
public class IAPActivityTest {

	static ShadowActivity run(Class<? extends Activity> screen, String pid) {
		Intent intent = new Intent().putExtra("PARAM_VALUE", pid);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		return shadowOf(activity);
	}

	@Test
	public void ktPurchaseUnpaidToastsAndCancels() {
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
		ShadowActivity ttp = run(ActMain.class, DomainConfig.APP_PID_REVIVAL_01(4));
		assertEquals(Activity.RESULT_OK, ttp.getResultCode());
		assertEquals("OK", ttp.getResultIntent().getStringExtra("RESULT_CODE"));
		assertTrue(ttp.getResultIntent().hasExtra("ORDER_NO"));
	}
}
