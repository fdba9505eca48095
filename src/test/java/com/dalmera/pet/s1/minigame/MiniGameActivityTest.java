/*
 * Checks the mini-game menu activity: each of its five buttons must carry non-empty text and, when
 * clicked, start its own game activity. The menu is built once and the buttons are clicked in
 * turn. Each click's intent is read off Robolectric's record of started activities before the next
 * click.
 */
package com.dalmera.pet.s1.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.Button;

import com.dalmera.pet.s1.minigame.balloon.BalloonActivity;
import com.dalmera.pet.s1.minigame.charm.CharmActivity;
import com.dalmera.pet.s1.minigame.glass.GlassActivity;
import com.dalmera.pet.s1.minigame.order.OrderActivity;
import com.dalmera.pet.s1.minigame.paparazzo.PaparazzoActivity;

@RunWith(RobolectricTestRunner.class)
public class MiniGameActivityTest {

	@Test
	public void itsFiveButtonsStartTheFiveGames() {
		MiniGameActivity menu = Robolectric.buildActivity(MiniGameActivity.class).setup().get();
		// Each row pairs a button id with the activity class its click must start; the casts in
		// the loop rely on this Integer, Class order.
		Object[][] buttons = { { R.id.btnPaparazzo, PaparazzoActivity.class }, { R.id.btnBalloon, BalloonActivity.class },
				{ R.id.btnGlass, GlassActivity.class }, { R.id.btnCharm, CharmActivity.class }, { R.id.btnOrder, OrderActivity.class } };
		for (Object[] b : buttons) {
			Button button = (Button) menu.findViewById((Integer) b[0]);
			assertFalse(button.getText().toString().isEmpty());
			button.performClick();
			// getNextStartedActivity takes the oldest recorded intent off Robolectric's list, so
			// each click is matched against its own start only.
			assertEquals(((Class<?>) b[1]).getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
