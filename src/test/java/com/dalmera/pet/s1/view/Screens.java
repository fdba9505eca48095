package com.dalmera.pet.s1.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import com.priterix.util.R;

import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: taps list items, reads and presses the game's dialog shown last, and names the screen
 * an activity started.
 */
public class Screens {

	public static void tap(AdapterView<?> list, int position) {
		// The item id passed is the position; idle() then runs what the click posted.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	public static String message() {
		// Reads the dialog shown last, which may already be dismissed; fails if no dialog was ever
		// shown.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString();
	}

	public static boolean dialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	/** Presses R.id.btnPositive, btnNegative or btnNeutral of the dialog shown last. */
	public static void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	/** The next activity the screen started, or null. */
	public static Intent started(Activity activity) {
		// Each call removes the intent it returns, so a second call yields the next one or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Moves the main looper on a frame's worth, so work queued behind a paused frame runs too. */
	public static void idle() {
		// Runs main-looper work due within 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
