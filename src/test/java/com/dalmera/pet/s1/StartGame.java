package com.dalmera.pet.s1;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.data.UserData;
import com.dalmera.pet.s1.server.GameServer;
import com.priterix.util.R;

/**
 * The start: runs the game under Robolectric, its host here, against the server stand-in, with a returning
 * player who has a gift waiting and a notice for this country: shows the gift, then the notice.
 * mvn -B -q test -Dtest=StartGame [-Dtitle=com.dalmera.pet.s1.PetS1Activity|com.dalmera.shezpet1.kor.PetS1Activity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

	@Test
	public void start() throws Exception {
		GameServer server = HostRun.start();
		Context app = RuntimeEnvironment.getApplication();
		// Stores the server's idx locally so the launch treats this device as the registered
		// player the gift belongs to.
		int idx = server.register(UserData.getUserIdent(app.getContentResolver()), DomainConfig.IME_CODE());
		UserData.setUserIdx(app, idx);
		server.addGift(idx, 500, 3, "Thanks for playing! Here are 500 gold and 3 hearts.");
		server.addNotice(DomainConfig.IME_CODE(), "New dresses", "Two new dresses are in the shop this week.");

		// -Dtitle picks the title activity; without it the eng one runs.
		String title = System.getProperty("title", "com.dalmera.pet.s1.eng.PetS1Activity");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(title);
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		System.out.println("== " + title);

		// after the logo (java.util.Timers: 3 s, kor 3 s more for the rank image) the gift check finds the gift
		Dialog gift = HostRun.dialogAfter(null);
		show("gift", gift);
		gift.findViewById(R.id.btnPositive).performClick();
		// the base title screen shows the notice by itself, the launchers on Start
		final View start = activity.findViewById(R.id.btnStart);
		HostRun.until("Start", () -> start.isShown());
		if (!(activity instanceof PetS1Activity)) start.performClick();
		show("notice", HostRun.dialogAfter(gift));

		View root = activity.getWindow().getDecorView();
		print(root);
		// Draws the decor view into an off-screen bitmap; NATIVE graphics mode makes that drawing
		// produce real pixels.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// One PNG per title class, so runs for different titles do not overwrite each other.
		File png = new File("target/start-" + cls.getName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
		server.stop();
	}

	private static void show(String what, Dialog dialog) {
		System.out.println("-- " + what + " dialog");
		print(dialog.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A hidden view is skipped together with all its children.
		if (!v.isShown()) return;
		// Views without an id print an empty name, because getResourceEntryName is only called for
		// a positive id.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("text   " + id + ": " + ((TextView) v).getText());
		else if (v instanceof ImageButton)
			System.out.println("button " + id + (v.isEnabled() ? "" : " (disabled)"));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
