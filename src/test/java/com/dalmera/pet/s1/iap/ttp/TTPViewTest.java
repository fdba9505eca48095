/*
 * Checks that TTPView.GetIntent maps each screen code to its TTP activity, and that code 20 gives
 * null. Each screen is opened with a revival product id, its centre title is compared where the
 * table gives one, and the main looper is idled. The screen must then be finishing with
 * RESULT_CANCELED, since no purchase is paid.
 */
package com.dalmera.pet.s1.iap.ttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.priterix.util.R;

@RunWith(RobolectricTestRunner.class)
public class TTPViewTest {

	// GetIntent code, screen, title string (0: the screen has none)
	static final Object[][] SCREENS = {
		{ 5, ActItem.class, R.string.ttp_title_item },
		{ 6, ActItemGuide.class, R.string.ttp_title_item_guide },
		{ 8, ActMain.class, 0 },
		{ 10, ActPayment.class, R.string.ttp_title_payment },
		{ 14, ActSetting.class, R.string.ttp_title_setting },
		{ 16, ActWeb.class, 0 },
		{ 17, ActZipcode.class, R.string.ttp_title_zipcode },
		{ 21, ActPayPhoneAuth.class, R.string.ttp_title_pay_phone_auth },
		{ 22, ActPayCoupon.class, 0 },
		{ 23, ActPayCulture.class, R.string.ttp_title_pay_culture },
		{ 24, ActPayGame.class, R.string.ttp_title_pay_game },
		{ 25, ActPayBook.class, R.string.ttp_title_pay_book },
		{ 26, ActPayHappy.class, R.string.ttp_title_pay_happy },
		{ 27, ActBSPayment.class, R.string.ttp_title_payment },
		{ 29, ActPayTeencash.class, R.string.ttp_title_pay_teencash },
		{ 30, ActPayOncash.class, R.string.ttp_title_pay_oncash },
		{ 31, ActPayPoint.class, R.string.ttp_title_pay_point },
		{ 32, ActPayCredit.class, R.string.ttp_title_pay_credit },
		{ 33, ActPayPhone.class, R.string.ttp_title_pay_phone },
		{ 34, ActPayTab.class, R.string.ttp_title_pay_tab },
	};

	@Test
	public void everyScreenGetIntentNamesStartsWithItsTitleAndAnswersUnpaid() {
		// TTPView is built on the application context, because GetIntent only needs a context to
		// name the screen classes.
		TTPView view = new TTPView(RuntimeEnvironment.getApplication());
		assertNull(view.GetIntent(20)); // BS_PASSWORD has no screen
		for (Object[] s : SCREENS) {
			// Each code in the table must give an intent naming exactly the class in the same row.
			Intent intent = view.GetIntent((Integer) s[0]);
			assertEquals(((Class<?>) s[1]).getName(), intent.getComponent().getClassName());
			// A product id is added so every screen has something to pay for.
			Activity screen = Robolectric.buildActivity(((Class<?>) s[1]).asSubclass(Activity.class), intent.putExtra("PARAM_VALUE", "ttp_pets1_revival_01")).setup().get();
			TextView title = screen.findViewById(R.id.ttp_tv_title_center);
			// A title id of 0 skips the title check for screens that have none.
			if ((Integer) s[2] != 0)
				assertEquals(s[1].toString(), screen.getString((Integer) s[2]), title.getText().toString());
			// Idling runs each screen's posted work, after which it finishes with an unpaid
			// answer.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(s[1].toString(), screen.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		}
	}
}
