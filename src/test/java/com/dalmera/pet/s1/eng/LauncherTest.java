package com.dalmera.pet.s1.eng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import android.os.Looper;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void startsAndShowsStartAndSettingAfterTheLogo() throws Exception {
		ShadowChoreographer.setPaused(true);
		PetS1Activity activity = Robolectric.buildActivity(PetS1Activity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgLogo).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnStart).getVisibility());

		// the logo stays 3 s (a java.util.Timer), then the gift check shows the buttons
		for (int i = 0; i < 60 && activity.findViewById(R.id.btnStart).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.GONE, activity.findViewById(R.id.imgLogo).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStart).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSetting).getVisibility());
	}
}
