/*
 * Runs the app's opening screen. It shows a logo and then a rank image on timed steps, fetches
 * pending server gifts and withdrawn ad points to credit gold and hearts, and only after that
 * reveals the start, setting and share buttons. Tapping start walks a chain of callbacks: a
 * fetched notice dialog, a check of the pre-listed movie files against their expected sizes with
 * an optional download, registration of a user index if none is stored, and finally the intro,
 * dress-up or sleep screen. HttpTask, DownloaderTask and Timer work reports back through Handler
 * fields built on the main thread, so each next step runs on the UI thread. checkMovieFile fills
 * downloadSize and downloadList, which askDownload and doDownload then read, so those calls must
 * come in that order.
 */
package com.dalmera.shezpet1.kor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmera.pet.s1.base.BaseActivity;
import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.data.SleepData;
import com.dalmera.pet.s1.data.UserData;
import com.dalmera.pet.s1.net.GiftCheckTaskObject;
import com.dalmera.pet.s1.net.GiftTaskObject;
import com.dalmera.pet.s1.net.InvoiceTaskObject;
import com.dalmera.pet.s1.net.NoticeTaskObject;
import com.dalmera.pet.s1.net.RegisterTaskObject;
import com.dalmera.pet.s1.other.KakaoLink;
import com.dalmera.pet.s1.util.DownloaderTask;
import com.dalmera.pet.s1.util.MovieUtil;
import com.dalmera.pet.s1.util.PopScreen;
import com.dalmera.pet.s1.view.DressUpActivity;
import com.dalmera.pet.s1.view.IntroActivity;
import com.dalmera.pet.s1.view.SettingActivity;
import com.dalmera.pet.s1.view.SleepActivity;
import com.priterix.net.HttpTask;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;
import com.tnkfactory.ad.ServiceCallback;
import com.tnkfactory.ad.TnkSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PetS1Activity extends BaseActivity implements View.OnClickListener {
	private ProgressDialog downloadDialog = null;
	/**
	 * Total bytes still to fetch. It starts at -1, checkMovieFile resets it to 0 and adds each
	 * mismatched file's listed size, and it then becomes the progress dialog's maximum.
	 */
	private int downloadSize = -1;
	/**
	 * Arguments for DownloaderTask: the target folder first, followed by each movie file name that
	 * needs fetching.
	 */
	private ArrayList<String> downloadList = null;
	private ImageButton btnStart = null;
	private ImageButton btnSetting = null;
	private ImageButton btnKakao = null;
	private RelativeLayout layoutLoading = null;
	private ImageView imgLoading = null;
	/**
	 * Drives the two 3-second splash steps. It is replaced between steps and cancelled in
	 * onDestroy so that a pending task does not fire after the activity is gone.
	 */
	private Timer timer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_eng);
		
		GoogleTracker.run(this, "UA-00000000-0", "MAIN");
		
		// Sets the stored user index as a decimal string. Before registration this is the value
		// checkUserData treats as -1.
		TnkSession.setUserName(this, Integer.toString(UserData.getUserIdx(this)));
		
		btnStart = (ImageButton) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(this);
		// All three buttons stay hidden until setVisibilityOfButtons runs at the end of the gift
		// and points checks.
		btnStart.setVisibility(View.INVISIBLE);
		
		btnSetting = (ImageButton) findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(this);
		btnSetting.setVisibility(View.INVISIBLE);
		
		btnKakao = (ImageButton) findViewById(R.id.btnKakao);
		btnKakao.setOnClickListener(this);
		btnKakao.setVisibility(View.INVISIBLE);
		
		layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);
		imgLoading = (ImageView) findViewById(R.id.imgLoading);
		
		// The loading animation plays while the splash, gift and point requests run.
		layoutLoading.setVisibility(View.VISIBLE);
		AnimationSet animSet = new AnimationSet(true);
		Animation aniWaiting = AnimationUtils.loadAnimation(this, R.anim.waiting);
		animSet.addAnimation(aniWaiting);
		imgLoading.setAnimation(animSet);
		animSet.start();
		
		// Math.random() lies in [0, 1), so doubling and truncating gives 0 or 1 with equal odds;
		// for example 0.73 becomes 1.46, which is cast to 1.
		switch ((int)(Math.random() * 2)) {
			case 0: ((ImageView) findViewById(R.id.imgBg)).setBackgroundResource(R.drawable.main_bg_1); break;
			case 1: ((ImageView) findViewById(R.id.imgBg)).setBackgroundResource(R.drawable.main_bg_2); break;
		}
		
		// The extra defaults to true, so an ordinary launch gets the logo and rank sequence, while
		// a caller passing false goes straight to the gift check.
		if (getIntent().getBooleanExtra("intro", true)) {
			TimerTask logoTask = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so it only posts a message, and
					// the handler then changes views on the main thread.
					logoTimerHandler.sendMessage(new Message());
				}
			};
			timer = new Timer();
			timer.schedule(logoTask, 3000);
		} else {
			((ImageView) findViewById(R.id.imgLogo)).setVisibility(View.GONE);
			btnStart.setEnabled(true);
			
			checkGift();
		}
	}
	
	@Override
	protected void onStart() {
		// The health-check service is stopped while this screen is visible, and onPause starts it
		// again.
		stopService(new Intent("com.dalmera.pet.s1.service.HealthCheckService"));
	    super.onStart();
	}

	@Override
	protected void onPause() {
		// A showing download dialog means a DownloaderTask is in progress, and in that case the
		// service is left stopped.
		if (downloadDialog == null || !downloadDialog.isShowing()) {
			startService(new Intent("com.dalmera.pet.s1.service.HealthCheckService"));
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) timer.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// checkUserData disables the start button while it works; returning to this screen makes
		// the button tappable again.
		btnStart.setEnabled(true);
		super.onResume();
	}
	
	@Override
	public void finish() {
		// Runs MovieUtil.deleteLastFile with the application context before closing, including the
		// finish that follows the rooting check.
		MovieUtil.deleteLastFile(getApplicationContext());
		super.finish();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Checked on every regain of focus, not just once. When RootingHelper reports rooting,
		// msg_45 is shown and the screen closes.
		if (hasFocus) {
			if (RootingHelper.isRooting()) {
				Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
    }

	private Handler noticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			try {
				JSONObject jo = new JSONObject(msg.obj.toString());
				// the "notice" value is wrapped in brackets; strip them to get the object
				showNotice(new JSONObject(jo.get("notice").toString().substring(1, jo.get("notice").toString().length() - 1)));
			} catch(JSONException e) {
				Log.e("PRITERIX", "JSONException : " + e.getMessage());
			}
		}
	};
	
	/**
	 * Reads the gift list as a JSON array and shows only the first entry per pass. An empty or
	 * unparsable reply goes straight to the points check, so the buttons still appear.
	 */
	private Handler giftHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			layoutLoading.setVisibility(View.GONE);
			
			try {
				JSONArray ja = new JSONArray(msg.obj.toString());
				
				if (ja.length() != 0) {
					showGift(ja.getJSONObject(0));
				} else {
					checkWithdrawPoints();
				}
			} catch(JSONException e) {
				Log.e("PRITERIX", "JSONException : " + e.getMessage());
				
				checkWithdrawPoints();
			}
		}
	};
	
	/**
	 * Completion target for the invoice and gift-check requests; their replies are not inspected.
	 */
	private Handler giftUseHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * A what of 0 carries a byte count in arg1 that is added to the bar, so progress 2048 plus
	 * arg1 1024 gives 3072. Any other what means the task ended, and setup continues with
	 * checkUserData.
	 */
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 0) {
				downloadDialog.setProgress(downloadDialog.getProgress() + msg.arg1);
			} else {
				downloadDialog.dismiss();
				checkUserData();
			}
		}
	};
	
	/**
	 * Stores the server-issued user_idx. If parsing fails the game still starts, but without the
	 * index or the starting gold and hearts.
	 */
	private Handler userRegisterHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			try {
				JSONObject jo = new JSONObject(msg.obj.toString());
				UserData.setUserIdx(getApplicationContext(), Integer.parseInt(jo.get("user_idx").toString()));
				// the starting gold and hearts come only with a registered user
				GoldData.appendGold(PetS1Activity.this, 3000);
				CashData.appendCash(PetS1Activity.this, 10);
			} catch(JSONException e) {
				Log.e("PRITERIX", "JSONException : " + e.getMessage());
			}
			
			startGame();
		}
	};
	
	/**
	 * First splash step, run 3 seconds after onCreate: it swaps the logo for the rank image and
	 * schedules the second step 3 seconds later.
	 */
	private Handler logoTimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			((ImageView) findViewById(R.id.imgLogo)).setBackgroundResource(R.drawable.rank);
			
			TimerTask rankTask = new TimerTask() {
				@Override
				public void run() {
					rankTimerHandler.sendMessage(new Message());
				}
			};
			// A cancelled Timer cannot take new tasks, so the old one is cancelled and a fresh one
			// holds the next task.
			timer.cancel();
			timer = new Timer();
			timer.schedule(rankTask, 3000);
		}
	};
	
	/**
	 * Second splash step: it hides the image and then starts the same gift check that a launch
	 * without the intro runs at once.
	 */
	private Handler rankTimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			((ImageView) findViewById(R.id.imgLogo)).setVisibility(View.GONE);
			btnStart.setEnabled(true);
			
			checkGift();
		}
	};
	
	private ServiceCallback tnkCallBackQueryPoint = new ServiceCallback() {
		@Override
		public void onReturn(Context context, Object result) {
			Integer value = (Integer) result;
			
			Toast.makeText(PetS1Activity.this, value.toString(), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * The result is the number of points withdrawn. A positive amount is added to cash and
	 * announced in a dialog that must be confirmed before the buttons reappear, while zero, a
	 * negative amount or an error reveals the buttons directly.
	 */
	private ServiceCallback tnkCallBackWithdrawPoints = new ServiceCallback() {
		@Override
		public void onReturn(Context context, Object result) {
			Integer value = (Integer) result;
			
			if (value > 0) {
				CashData.appendCash(PetS1Activity.this, value);
				
				CustomDialog.Builder alert = new CustomDialog.Builder(PetS1Activity.this);
				alert.setCancelable(false);
				alert.setTitle(PetS1Activity.this.getApplication().getString(R.string.tnk_freechange_withdraw_heart_msg_title));
				alert.setMessage(Html.fromHtml(getString(R.string.tnk_freechange_withdraw_heart_msg_front) + value.toString() + getString(R.string.tnk_freechange_withdraw_heart_msg_back)).toString());
				alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						setVisibilityOfButtons(View.VISIBLE);
					}
				});
				alert.create().show();
			} else {
				setVisibilityOfButtons(View.VISIBLE);
			}
		}
		
		@Override
		public void onError(Context context, Throwable error) {
			super.onError(context, error);
			
			setVisibilityOfButtons(View.VISIBLE);
		}
	};
	
	@Override
	public void onClick(View v) {
		// The click sound plays for every click routed here, even for ids that no case handles.
		SoundHelper.getInstance().playEft(getApplicationContext(), R.raw.click);
		
		switch (v.getId()) {
			case R.id.btnStart:
				// The overlay stays visible while the notice is fetched, and checkNotice2 hides it
				// again.
				layoutLoading.setVisibility(View.VISIBLE);
				checkNotice2();
				break;
			case R.id.btnSetting:
				startActivity(new Intent(this, SettingActivity.class));
				break;
			case R.id.btnKakao:
				openKakaoLink();
				break;
		}
	}
	
	private void checkWithdrawPoints() {
		// Loading stays visible until the callback's setVisibilityOfButtons hides it.
		layoutLoading.setVisibility(View.VISIBLE);
		
        // Passes the user index as a decimal string; the outcome arrives in
        // tnkCallBackWithdrawPoints.
        TnkSession.withdrawPoints(this, "\uc778\ucd9c", Integer.toString(UserData.getUserIdx(this)), false, tnkCallBackWithdrawPoints);
	}
	
	private void checkNotice() {
		HttpTask task = new HttpTask();
		task.setCompleteHandler(noticeHandler);
		task.execute(new NoticeTaskObject("http://app.sample-host.example", 1339945161));
	}
	
	private void checkNotice2() {
		// DomainConfig.IME_CODE() fills the %s, so each code maps to its own info page.
		String url = String.format("http://kdn.sample-host.example/info/info_%s.html", DomainConfig.IME_CODE());
		// SyncHttp waits for the reply, and its obj holds the body that is rendered below.
		Message msg = SyncHttp(url);

        layoutLoading.setVisibility(View.GONE);
		
		// Html.fromHtml turns the fetched HTML into plain text, dropping the tags, before it is
		// shown.
		showNotice2(Html.fromHtml((String)msg.obj).toString());
	}
	
	private void checkGift() {
		HttpTask task = new HttpTask();
		task.setCompleteHandler(giftHandler);
		task.execute(new GiftTaskObject("http://app.sample-host.example", UserData.getUserIdx(this)));
	}
	
	private void showNotice(JSONObject object) {
		try {
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			alert.setTitle(object.get("title").toString());
			alert.setMessage(object.get("content").toString().replace("\r", ""));
			alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.create().show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    private void showNotice2(String msg) {
        TextView message = new TextView(this);
        SpannableString s = new SpannableString(msg);
        // Linkify marks web addresses in the text, and LinkMovementMethod makes those marks
        // respond to taps.
        Linkify.addLinks(s, Linkify.WEB_URLS);
        message.setText(s);
        message.setMovementMethod(LinkMovementMethod.getInstance());

        CustomDialog.Builder alert = new CustomDialog.Builder(this);
        alert.setTitle(getString(R.string.notice_title));
        alert.setContentView(message);
        alert.setContentViewHeight(PopScreen.getHeight(getApplicationContext(), 600));
        alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the OK button leads on to the movie check, so the rest of the start
                // sequence waits for it.
                checkMovieFile();
            }
        });
        alert.create().show();
    }
	
	/**
	 * Claims one gift. It reports the gift's message and marks its idx as used on the server,
	 * credits its gold and heart amounts locally, and shows the message in a dialog that cannot be
	 * cancelled.
	 */
	private void showGift(JSONObject object) {
		try {
			HttpTask iTask = new HttpTask();
			iTask.setCompleteHandler(giftUseHandler);
			iTask.execute(new InvoiceTaskObject("http://app.sample-host.example", UserData.getUserIdx(this), object.get("msg").toString().replace("\r", "")));
			
			HttpTask uTask = new HttpTask();
			uTask.setCompleteHandler(giftUseHandler);
			uTask.execute(new GiftCheckTaskObject("http://app.sample-host.example", UserData.getUserIdx(this), Integer.parseInt(object.get("idx").toString())));
			
			// The credit happens as soon as the fields parse, before the user sees the dialog.
			GoldData.appendGold(this, Integer.parseInt(object.get("gold").toString()));
			CashData.appendCash(this, Integer.parseInt(object.get("heart").toString()));
			
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			alert.setCancelable(false);
			alert.setTitle(getString(R.string.msg_50));
			alert.setMessage(object.get("msg").toString().replace("\r", ""));
			alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					checkWithdrawPoints();
				}
			});
			alert.create().show();
		} catch (JSONException e) {
			// A missing field ends the claim here and moves on to the points check, so startup
			// still finishes.
			e.printStackTrace();
			
			checkWithdrawPoints();
		}
	}
	
	/**
	 * Reads name and size pairs from movie_pre_download_list, compares each size with the local
	 * file length, and queues every file whose length differs.
	 */
	private void checkMovieFile() {
		downloadSize = 0;
		downloadList = new ArrayList<String>();
		HashMap<String, Long> movieMap = new HashMap<String, Long>();
		
		XmlPullParser xml = getResources().getXml(R.xml.movie_pre_download_list);
		
		try {
			String key = null;
			
			// Each name element sets key, and the next size element is stored under it, so the XML
			// must list each name before its size.
			while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xml.getEventType() == XmlPullParser.START_TAG) {
					if (xml.getName().equals("name")) {
						key = xml.nextText();
					}
					
					if (xml.getName().equals("size")) {
						movieMap.put(key, Long.parseLong(xml.nextText()));
					}
				}
				
				xml.next();
			}
		} catch (Throwable t) {
			// A parse failure keeps whatever pairs were read before it in movieMap.
			Log.e("PRITERIX", "ERROR");
		}
		
		File file = null;
		String folder = getString(R.string.movie_root_path) + getString(R.string.movie_app_path) + getString(R.string.movie_ver_path);
		
		Iterator<String> keyIterator = movieMap.keySet().iterator();
		
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			file = new File(folder + key);
			
			// File.length() is 0 for a missing file, so a listed size of 3145728 compared against
			// 0 queues that file.
			if (file.length() != movieMap.get(key)) {
				// the first entry of the download list is the target folder
				if (downloadSize == 0) {
					downloadList.add(folder);
					
					File root = new File(getString(R.string.movie_root_path));
					// mkdir creates only one level, so the root, app and version folders are made
					// in that order.
					root.mkdir();
					
					File app = new File(getString(R.string.movie_root_path) + getString(R.string.movie_app_path));
					app.mkdir();
					
					File ver = new File(getString(R.string.movie_root_path) + getString(R.string.movie_app_path) + getString(R.string.movie_ver_path));
					ver.mkdir();
				}
				
				Log.i("PRITERIX", "key : " + key);
				
				// The running total feeds the size shown by askDownload and the progress maximum.
				downloadSize += movieMap.get(key);
				downloadList.add(key);
			}
		}
		
		// No mismatches means there is nothing to fetch, so setup skips straight to the user
		// check.
		if (downloadList.size() == 0) {
			checkUserData();
		} else {
			askDownload();
		}
	}
	
	private void askDownload() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(R.drawable.alert_icon_basic);
		alert.setTitle(getString(R.string.msg_31));
		// Integer division shows whole megabytes rounded down: 5,242,880 bytes gives 5, and
		// anything under 1,048,576 gives 0.
		alert.setMessage(Html.fromHtml(getString(R.string.msg_32) + (downloadSize / 1024 / 1024) + getString(R.string.msg_33)).toString());
		
		alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doDownload();
				dialog.dismiss();
			}
		});
		// Declining only closes the dialog; pressing start again repeats the notice and file
		// checks.
		alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}
	
	private void doDownload() {
		// Final so that the cancel button's listener can stop it.
		final DownloaderTask task = new DownloaderTask();
		task.setProgressHandler(downloadHandler);
		
		downloadDialog = new ProgressDialog(this);
		downloadDialog.setCancelable(false);
		downloadDialog.setTitle(getString(R.string.msg_31));
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The maximum is the byte total, which matches the byte counts that downloadHandler adds.
		downloadDialog.setMax(downloadSize);
		
		downloadDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				downloadDialog.dismiss();
				task.stop();
			}
		});
		
		downloadDialog.show();
		
		// The folder at index 0 and the file names after it go to the task as one array.
		task.execute(downloadList.toArray(new String[downloadList.size()]));
	}
	
	private void checkUserData() {
		// Disabled so that a second tap cannot start another registration or launch; onResume
		// turns it back on.
		btnStart.setEnabled(false);
		
		// -1 marks a device with no stored index. RegisterTaskObject then sends
		// UserData.getUserIdent from the content resolver, and userRegisterHandler continues from
		// its reply.
		if (UserData.getUserIdx(this) == -1) {
			HttpTask task = new HttpTask();
			task.setCompleteHandler(userRegisterHandler);
			task.execute(new RegisterTaskObject("http://app.sample-host.example", UserData.getUserIdent(getContentResolver())));
		} else {
			startGame();
		}
	}
	
	private void startGame() {
		// An end time in the past, for example ten minutes ago, means sleep is over; an end time
		// still ahead sends the user to SleepActivity.
		if (SleepData.getEnd(this) < new Date().getTime()) {
			// An intro value of 0 sends the player to IntroActivity first.
			if (LevelData.getIntro(this) == 0) {
				startActivity(new Intent(this, IntroActivity.class));
			} else {
				// The hunger and tried amounts stored by SleepData are truncated to int and added
				// to the condition. The sleep record is then cleared so that they are applied only
				// once.
				ConditionData.appendHunger(getApplicationContext(), (int) SleepData.getHunger(getApplicationContext()));
				ConditionData.appendTried(getApplicationContext(), (int) SleepData.getTried(getApplicationContext()));
				
				SleepData.clear(getApplicationContext());
				
				Intent intent = new Intent(this, DressUpActivity.class);
				intent.putExtra("goStage", true);
				startActivity(intent);
			}
		} else {
			startActivity(new Intent(this, SleepActivity.class));
		}
	}
	
	/**
	 * Always hides the loading overlay. When showing, the Kakao button appears only if KakaoLink
	 * reports an available intent and otherwise stays invisible.
	 */
	private void setVisibilityOfButtons(int visible) {
		layoutLoading.setVisibility(View.GONE);
		btnStart.setVisibility(visible);
		btnSetting.setVisibility(visible);
		
		if (visible == View.VISIBLE) {
			btnKakao.setVisibility((checkKakaoLink()) ? View.VISIBLE : View.INVISIBLE);
		} else {
			btnKakao.setVisibility(visible);
		}
	}
	
	private boolean checkKakaoLink() {
		KakaoLink kakaoLink = KakaoLink.getLink(this);
		return kakaoLink.isAvailableIntent();
	}
	
	private void openKakaoLink() {
		KakaoLink kakaoLink = KakaoLink.getLink(this);
		
		if (kakaoLink.isAvailableIntent()) {
			try {
				// The installed version name comes from PackageManager. A failed lookup or any
				// link error is caught and printed, and the screen stays as it was.
				kakaoLink.openKakaoLink(this,
										getString(R.string.kakaolink_url),
										getString(R.string.kakaolink_message),
										getPackageName(),
										getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
										getString(R.string.app_name),
										"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
