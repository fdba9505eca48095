/*
 * Checks the condition popup after seeding stored needs and stats. The text fields show needs as
 * value/max and stats as a plain number. Each bar's width is a share of the background's full
 * width, with needs drawn at a floor and stats clamped to a range. The store button opens the
 * store on the condition tab and closes the popup.
 */
package com.dalmera.pet.s1.view.popup;

import static com.dalmera.pet.s1.view.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.view.StoreActivity;
import com.priterix.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConditionActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private String text(ConditionActivity popup, int id) {
		return ((TextView) popup.findViewById(id)).getText().toString();
	}

	private int width(ConditionActivity popup, int id) {
		return popup.findViewById(id).getLayoutParams().width;
	}

	@Test
	public void showsTheNeedsAndStatsWithBarsAndOpensTheStoreOnTheConditionTab() {
		ConditionData.appendHungerMax(context, 100);
		ConditionData.appendHunger(context, 150);
		ConditionData.appendDirty(context, 3);
		ConditionData.appendSmart(context, 250);
		ConditionData.appendCute(context, 900);
		ActivityController<ConditionActivity> controller = Robolectric.buildActivity(ConditionActivity.class).setup();
		ConditionActivity popup = controller.get();
		// The window is given focus before any bar width is read, and full is then taken from the
		// laid-out width of imgTriedBg.
		controller.windowFocusChanged(true);

		// Adding 100 to the hunger maximum yields 200, so both maximums start at 100, which is why
		// tiredness shows 0/100.
		assertEquals("150/200", text(popup, R.id.txtHunger));
		assertEquals("0/100", text(popup, R.id.txtTried));
		assertEquals("250", text(popup, R.id.txtSmart));
		assertEquals("0", text(popup, R.id.txtPure));
		int full = popup.findViewById(R.id.imgTriedBg).getWidth();
		assertTrue(full > 0);
		// Hunger 150 of 200 gives 75% of the full width. Dirt 3 of 100 would give only 3%, so it
		// is drawn at the 10% floor instead.
		assertEquals((int) (full * 0.75f), width(popup, R.id.imgHunger));
		// a need is drawn at least 10% full, a stat between 50 and 500 of 500
		assertEquals((int) (full * 0.1f), width(popup, R.id.imgDirty));
		// Smartness 250 of 500 fills half the bar. Purity 0 is lifted to 50 of 500, which is 10%.
		// Cuteness 900 is capped at 500, which fills the whole width.
		assertEquals((int) (full * 0.5f), width(popup, R.id.imgSmart));
		assertEquals((int) (full * 0.1f), width(popup, R.id.imgPure));
		assertEquals(full, width(popup, R.id.imgCute));

		popup.findViewById(R.id.btnStore).performClick();
		Intent store = started(popup);
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		// The store tab is named by its view id, here R.id.txtCondition.
		assertEquals(R.id.txtCondition, store.getIntExtra("tab", 0));
		assertTrue(popup.isFinishing());
	}
}
