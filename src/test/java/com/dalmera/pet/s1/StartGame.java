package com.dalmera.pet.s1;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
		GameServer server = GameServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		Context app = RuntimeEnvironment.getApplication();
		int idx = server.register(UserData.getUserIdent(app.getContentResolver()), DomainConfig.IME_CODE());
		UserData.setUserIdx(app, idx);
		server.addGift(idx, 500, 3, "Thanks for playing! Here are 500 gold and 3 hearts.");
		server.addNotice(DomainConfig.IME_CODE(), "New dresses", "Two new dresses are in the shop this week.");

		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// the loading animation repeats for ever: frames come only as the clock is moved on
		ShadowChoreographer.setPaused(true);
		String title = System.getProperty("title", "com.dalmera.pet.s1.eng.PetS1Activity");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(title);
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		System.out.println("== " + title);

		// the logo timers are java.util.Timers of 3 s (kor: 3 s more for the rank image)
		Dialog gift = waitForDialog(null, 90);
		show("gift", gift);
		gift.findViewById(R.id.btnPositive).performClick();
		Dialog notice = waitForDialog(gift, 10);
		if (notice == null) { // the launchers show the notice on Start
			activity.findViewById(R.id.btnStart).performClick();
			notice = waitForDialog(gift, 10);
		}
		show("notice", notice);

		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/start-" + cls.getName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
		server.stop();
	}

	private static Dialog waitForDialog(Dialog old, int steps) throws InterruptedException {
		for (int i = 0; i < steps; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d != old && d.isShowing()) return d;
		}
		return null;
	}

	private static void show(String what, Dialog dialog) {
		System.out.println("-- " + what + " dialog");
		print(dialog.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (!v.isShown()) return;
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("text   " + id + ": " + ((TextView) v).getText());
		else if (v instanceof ImageButton)
			System.out.println("button " + id + (v.isEnabled() ? "" : " (disabled)"));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
