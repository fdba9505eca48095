/*
 * Builds the settings screen, with a push toggle, a data reset, a support mail, a how-to-play
 * popup, a ranking link and a web notice. Each row is a RelativeLayout handled in onTouch, which
 * highlights the row on press and acts on release; only the back button goes through onClick.
 * Closing the screen, whether by the back button, a confirmed reset or the rooting check, ends in
 * the overridden finish, which brings PetS1Activity back to the top. The health-check service is
 * stopped in onStart and started again in onPause, so it is stopped while this screen is in front.
 */
package com.dalmera.pet.s1.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalmera.pet.s1.base.BaseActivity;
import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.data.HowToPlayData;
import com.dalmera.pet.s1.data.PushEnableData;
import com.dalmera.pet.s1.data.UserData;
import com.dalmera.pet.s1.eng.PetS1Activity;
import com.dalmera.pet.s1.util.PopScreen;
import com.dalmera.pet.s1.util.ResetHelper;
import com.dalmera.pet.s1.view.popup.RankingActivity;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;

public class SettingActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Mirrors the stored push setting: it is loaded in onCreate, and the push row flips it and
	 * writes the new state back.
	 */
	private ToggleButton btnPush;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);

		GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/SETTING");		
		
		btnPush = (ToggleButton) findViewById(R.id.btnPush);
		btnPush.setChecked(PushEnableData.getPush(this));

		((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.setting_title));

		((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layoutPush)).setOnTouchListener(this);
		((RelativeLayout) findViewById(R.id.layoutReset)).setOnTouchListener(this);
		((RelativeLayout) findViewById(R.id.layoutConntect)).setOnTouchListener(this);
		((RelativeLayout) findViewById(R.id.layoutHelp)).setOnTouchListener(this);
		((RelativeLayout) findViewById(R.id.layoutRanking)).setOnTouchListener(this);
		((RelativeLayout) findViewById(R.id.layoutNotice)).setOnTouchListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This check runs on every focus gain, not only at creation, so a rooted device also
		// closes the screen when it returns from a dialog or another activity.
		if (hasFocus && RootingHelper.isRooting()) {
			Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onStart() {
		// The service is stopped here and restarted in onPause, so it stays stopped for as long as
		// this screen is visible.
		stopService(new Intent("com.dalmera.pet.s1.service.HealthCheckService"));
		super.onStart();
	}

	@Override
	protected void onPause() {
		startService(new Intent("com.dalmera.pet.s1.service.HealthCheckService"));
		super.onPause();
	}

	@Override
	public void finish() {
		// Each close goes through here, so leaving settings always reopens PetS1Activity, with any
		// activities above it cleared, instead of dropping to whatever was below.
		Intent intent = new Intent(this, PetS1Activity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("intro", false);
		startActivity(intent);

		super.finish();
	}

	/**
	 * Clears the pressed highlight from all six rows at once, since onTouch does not track which
	 * row was pressed.
	 */
	private void bgClear() {
		((RelativeLayout) findViewById(R.id.layoutPush)).setBackgroundResource(android.R.color.white);
		((RelativeLayout) findViewById(R.id.layoutReset)).setBackgroundResource(android.R.color.white);
		((RelativeLayout) findViewById(R.id.layoutConntect)).setBackgroundResource(android.R.color.white);
		((RelativeLayout) findViewById(R.id.layoutHelp)).setBackgroundResource(android.R.color.white);
		((RelativeLayout) findViewById(R.id.layoutRanking)).setBackgroundResource(android.R.color.white);
		((RelativeLayout) findViewById(R.id.layoutNotice)).setBackgroundResource(android.R.color.white);
	}

	private void checkNotice2() {
		// The page name depends on DomainConfig.IME_CODE(), so each value of that setting gets its
		// own notice page.
		String url = String.format("http://kdn.petstudio.example/info/info_%s.html", DomainConfig.IME_CODE());
		Message msg = SyncHttp(url);
		// The fetch runs synchronously inside the touch handler, and the obj of the returned
		// Message is read as the page text; Html.fromHtml then strips the markup so only plain
		// text reaches the dialog.
		showNotice2(Html.fromHtml((String) msg.obj).toString());
	}

	private void showNotice2(String msg) {
		TextView message = new TextView(this);
		SpannableString s = new SpannableString(msg);
		// Turns web addresses in the plain text into link spans; setMovementMethod below is what
		// makes those spans respond to taps.
		Linkify.addLinks(s, Linkify.WEB_URLS);
		message.setText(s);
		message.setMovementMethod(LinkMovementMethod.getInstance());

		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle(getString(R.string.notice_title));
		alert.setContentView(message);
		// The body is given a fixed height from PopScreen, so a long notice scrolls inside the
		// dialog instead of growing it.
		alert.setContentViewHeight(PopScreen.getHeight(getApplicationContext(), 600.0F));
		alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alert.create().show();
	}

	@Override
	public void onClick(View view) {
		SoundHelper.getInstance().playEft(this, R.raw.click);
		// All six rows are handled in onTouch, so btnBack is the only id that reaches this switch.
		switch (view.getId()) {

		case R.id.btnBack:
			finish();
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// On press, only the touched row gets the divider background; the action itself waits for
		// ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			SoundHelper.getInstance().playEft(this, R.raw.click);
			switch (view.getId()) {
			case R.id.layoutPush:
				((RelativeLayout) findViewById(R.id.layoutPush)).setBackgroundResource(R.drawable.listview_divider);
				break;
			case R.id.layoutReset:
				((RelativeLayout) findViewById(R.id.layoutReset)).setBackgroundResource(R.drawable.listview_divider);
				break;
			case R.id.layoutHelp:
				((RelativeLayout) findViewById(R.id.layoutHelp)).setBackgroundResource(R.drawable.listview_divider);
				break;
			case R.id.layoutConntect:
				((RelativeLayout) findViewById(R.id.layoutConntect)).setBackgroundResource(R.drawable.listview_divider);
				break;
			case R.id.layoutRanking:
				((RelativeLayout) findViewById(R.id.layoutRanking)).setBackgroundResource(R.drawable.listview_divider);
				break;
			case R.id.layoutNotice:
				((RelativeLayout) findViewById(R.id.layoutNotice)).setBackgroundResource(R.drawable.listview_divider);
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Every row is reset to white before acting, and a new dialog builder is made on each
			// release even when the chosen row does not use it.
			bgClear();
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			switch (view.getId()) {
			case R.id.layoutPush:
				// The toggle is flipped in code because the whole row, not the button, takes the
				// touch, and the new state is saved immediately.
				btnPush.setChecked(!btnPush.isChecked());
				PushEnableData.setPush(this, btnPush.isChecked());
				break;

			case R.id.layoutReset:
				alert.setTitle(getString(R.string.setting_reset));
				alert.setMessage(Html.fromHtml(getString(R.string.setting_reset_msg)).toString());
				alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// After the reset, finish sends the user back to PetS1Activity.
						ResetHelper.factoryReset(SettingActivity.this);
						dialog.dismiss();
						finish();
					}
				});
				alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

				alert.create().show();
				break;

			case R.id.layoutHelp:
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.VERTICAL);

				// Loads the images howtoplay_0 to howtoplay_11 by resource name, so adding a page
				// means adding a drawable and raising this bound.
				for (int index = 0; index < 12; index++) {
					ImageView img = new ImageView(this);
					// getIdentifier returns 0 when no drawable has that name.
					img.setImageResource(getResources().getIdentifier("drawable/" + "howtoplay_" + index, null, getPackageName()));
					layout.addView(img);
				}

				TextView txt = new TextView(this);
				txt.setGravity(Gravity.CENTER_HORIZONTAL);
				txt.setText("\r\n" + getString(R.string.msg_52) + "\r\n");

				layout.addView(txt, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				ScrollView scrolllayout = new ScrollView(this);
				scrolllayout.addView(layout);

				alert.setTitle(getString(R.string.setting_help));
				alert.setContentView(scrolllayout);
				alert.setContentViewHeight(PopScreen.getHeight(this, 600.0F));
				alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the yes button records the "stage" entry through HowToPlayData; the
						// no button just closes the dialog.
						HowToPlayData.appendMsg(SettingActivity.this, "stage");
						dialog.dismiss();
					}
				});

				alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

				alert.create().show();
				break;

			case R.id.layoutConntect:
				// The subject is left empty. The body carries the user number so a support reply
				// can be tied to the account. Uri.encode writes a space as %20, which mail apps
				// read back as a space (form encoding's + would stay a plus).
				String mail = 
					"mailto:support@petstudio.example" + "?subject=" + Uri.encode("") + "&body="
						+ Uri.encode("*-----------------------\n" + "*  DO NOT REMOVE\n"
											+ "*\n" + "*  user no : "
											+ UserData.getUserIdx(this) + "\n"
											+ "*-----------------------\n\n" 
											);
				// ACTION_SENDTO with mailto data limits the chooser to apps that handle mailto
				// links, such as mail clients.
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(Uri.parse(mail));				
				startActivity(Intent.createChooser(sendIntent, "Send email"));
				break;

			case R.id.layoutRanking:
				startActivity(new Intent(this, RankingActivity.class));
				break;

			case R.id.layoutNotice:
				checkNotice2();
				break;
			}
		}
		// Returning true consumes ACTION_DOWN, which Android requires before it delivers the
		// matching ACTION_UP to this listener.
		return true;
	}
}
