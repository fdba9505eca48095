/*
 * Tests pet selection. A locked pet costs hearts, is confirmed in a dialog and then becomes owned.
 * An owned pet opens the pet view with its own movie and a negative gold extra, and closes the
 * selection. Reaching a level unlocks the sport pet without payment. assertOpens groups the checks
 * made on that opening intent.
 */
package com.dalmera.pet.s1.view.popup;

import static com.dalmera.pet.s1.view.Screens.message;
import static com.dalmera.pet.s1.view.Screens.press;
import static com.dalmera.pet.s1.view.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ItemLockData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.view.PetViewActivity;
import com.priterix.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PetSelectActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private PetSelectActivity open() {
		return Robolectric.buildActivity(PetSelectActivity.class).setup().get();
	}

	private void assertOpens(PetSelectActivity select, String movie, int gold) {
		Intent intent = started(select);
		assertEquals(PetViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(movie, intent.getStringExtra("movie"));
		assertEquals(gold, intent.getIntExtra("gold", 0));
		assertTrue(select.isFinishing());
	}

	@Test
	public void theCatIsBoughtFor11HeartsOnceAndThenOpens() {
		CashData.appendCash(context, 20);
		PetSelectActivity select = open();
		select.findViewById(R.id.btnCat).performClick();
		press(R.id.btnPositive);
		// 20 hearts less the cat's price of 11 leaves 9. The pet label then reads the cat title
		// followed by the owned suffix.
		assertEquals(9, CashData.getCash(context));
		assertTrue(ItemLockData.getPetCat(context));
		String owned = context.getString(R.string.pet_cat_title) + context.getString(R.string.pet_have);
		assertEquals(owned, ((TextView) select.findViewById(R.id.txtPet)).getText().toString());

		// A second click on the cat, now owned, asks nothing and opens it at once.
		select.findViewById(R.id.btnCat).performClick();
		assertOpens(select, "m_mode_pet", -150);
	}

	@Test
	public void sportOpensFromLevel120AndStaysOwned() {
		// 356,999 experience stays below level 120 and leaves the sport pet locked. One more point
		// makes 357,000 in all, and opening the selection then unlocks both the sport pet and the
		// cat.
		LevelData.addExp(context, 356999);
		assertFalse(ItemLockData.getPetSport(open()));
		LevelData.addExp(context, 1);
		open();
		assertTrue(ItemLockData.getPetSport(context));
		assertTrue(ItemLockData.getPetCat(context));

		// The sport pet still opens after the level data is cleared, so the unlock is stored apart
		// from the level.
		LevelData.clear(context);
		PetSelectActivity select = open();
		select.findViewById(R.id.btnSport).performClick();
		assertOpens(select, "m_mode_sports", -300);
	}

	@Test
	public void tooFewHeartsOffersTheStoreAndUnlocksNothing() {
		// 17 hearts are fewer than the sport pet costs, so confirming shows msg_48 and leaves both
		// the hearts and the lock unchanged.
		CashData.appendCash(context, 17);
		PetSelectActivity select = open();
		select.findViewById(R.id.btnSport).performClick();
		press(R.id.btnPositive);
		assertEquals(context.getString(R.string.msg_48), message());
		assertEquals(17, CashData.getCash(context));
		assertFalse(ItemLockData.getPetSport(context));
	}
}
