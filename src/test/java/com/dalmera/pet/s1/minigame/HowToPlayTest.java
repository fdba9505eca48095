/*
 * Checks the how-to-play guide of each of the five minigames on a 320x470 dp screen. A first play
 * shows the guide with the game's picture, No leaves it unseen, and the next play shows it again.
 * Yes must be shown whole inside the dialog, and pressing it closes the guide and records the
 * game's key in HowToPlayData. After that no guide appears.
 */
package com.dalmera.pet.s1.minigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmera.pet.s1.minigame.balloon.BalloonActivity;
import com.dalmera.pet.s1.minigame.charm.CharmActivity;
import com.dalmera.pet.s1.minigame.data.HowToPlayData;
import com.dalmera.pet.s1.minigame.glass.GlassActivity;
import com.dalmera.pet.s1.minigame.order.OrderActivity;
import com.dalmera.pet.s1.minigame.paparazzo.PaparazzoActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp")
public class HowToPlayTest {

	/**
	 * Resetting ShadowDialog first means getLatestDialog is null unless this launch shows a
	 * dialog. Window focus is what starts play and the guide.
	 */
	private static Activity play(Class<? extends Activity> game) {
		ShadowDialog.reset();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(game).setup();
		c.windowFocusChanged(true);
		return c.get();
	}

	@Test
	public void eachGameShowsItsHowToPlayOnFirstPlayOnlyOnceYesIsPressed() {
		// false leaves every guide unseen, so the first play of each game shows one.
		Games.setUp(false);
		// Each row holds the game, the key HowToPlayData records for it, and its guide picture.
		Object[][] games = { { BalloonActivity.class, "ballon", R.drawable.howtoplay_balloon },
				{ CharmActivity.class, "charm", R.drawable.howtoplay_charm }, { GlassActivity.class, "glass", R.drawable.howtoplay_glass },
				{ OrderActivity.class, "order", R.drawable.howtoplay_order }, { PaparazzoActivity.class, "paparazzi", R.drawable.howtoplay_papa } };
		for (Object[] g : games) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> game = (Class<? extends Activity>) g[0];
			Activity a = play(game);
			Dialog guide = ShadowDialog.getLatestDialog();
			assertTrue(guide.isShowing());
			ViewGroup content = (ViewGroup) guide.findViewById(R.id.content);
			// The guide picture is the first view, three levels down inside the dialog content.
			ImageView img = (ImageView) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
			assertEquals(g[2], shadowOf(img.getDrawable()).getCreatedFromResId());

			// No closes the guide without recording it, so the next play shows it again.
			guide.findViewById(R.id.btnNegative).performClick();
			a.finish();
			a = play(game);
			guide = ShadowDialog.getLatestDialog();
			ImageView yes = (ImageView) guide.findViewById(R.id.btnPositive);
			// Idling lets layout run, so the button's height and position are measured.
			shadowOf(Looper.getMainLooper()).idle();
			int[] at = new int[2];
			yes.getLocationInWindow(at);
			// the whole Yes button shows within the dialog on the host's 320x470 dp screen
			assertEquals(g[1].toString(), yes.getDrawable().getIntrinsicHeight(), yes.getHeight());
			assertTrue(g[1].toString(), yes.isShown() && at[1] + yes.getHeight() <= guide.getWindow().getDecorView().getHeight());
			yes.performClick();
			assertFalse(guide.isShowing());
			// After Yes the key has an index, and the third play shows no dialog.
			assertNotEquals(-1, HowToPlayData.getMsgIndex(RuntimeEnvironment.getApplication(), (String) g[1]));
			a.finish();
			a = play(game);
			assertNull(g[1].toString(), ShadowDialog.getLatestDialog());
			a.finish();
		}
	}
}
