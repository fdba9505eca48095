/*
 * Runs the game's launcher screen. It shows one of two random backgrounds, and on every start it
 * asks the server for a pending gift; after the gift dialog, or when there is no gift, it fetches
 * and shows an HTML notice. Pressing start compares local movie files against sizes listed in an
 * XML resource and offers to download any that differ. It then registers the user if needed and
 * routes to the intro, sleep or dress-up screen. Network replies arrive on Handlers bound to this
 * activity, so each step continues from the next handler rather than by return value.
 */
package com.dalmera.pet.s1;

import android.app.ProgressDialog;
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
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.dalmera.pet.s1.net.Notice2TaskObject;
import com.dalmera.pet.s1.net.NoticeTaskObject;
import com.dalmera.pet.s1.net.RegisterTaskObject;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PetS1Activity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Kept so onPause can tell whether a download is running; while this dialog is showing, the
	 * health-check service is not started.
	 */
	private ProgressDialog downloadDialog = null;
	/**
	 * Total bytes still to download. It is -1 until the first movie check, is reset to 0 at the
	 * start of each check, and becomes the progress bar's maximum.
	 */
	private int downloadSize = -1;
	/**
	 * Holds the directory prefix first, then the file names to fetch, and is passed in that order
	 * to the downloader.
	 */
	private ArrayList<String> downloadList = null;
	
	private ImageButton btnStart = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
        
        GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN");
        
        btnStart = (ImageButton)findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);
        
        ((ImageButton)findViewById(R.id.btnSetting)).setOnClickListener(this);
        
        // Math.random() is in [0,1), so the product truncates to 0 or 1 with equal chance, which
        // picks one of the two backgrounds.
        switch((int)(Math.random()*2)) {
        case 0:
        	((ImageView)findViewById(R.id.imgBg)).setBackgroundResource(R.drawable.main_bg_1);
        	break;
        case 1:
        	((ImageView)findViewById(R.id.imgBg)).setBackgroundResource(R.drawable.main_bg_2);
        	break;
        }
	}
	
    @Override
	protected void onStart() {
    	
    	// checkUserData disables the button before leaving for another screen, so it is re-enabled
    	// here and in onResume when the player comes back.
    	btnStart.setEnabled(true);
    	
    	// The health-check service is stopped while this screen is in front and started again from
    	// onPause.
    	stopService(new Intent("com.dalmera.pet.s1.service.HealthCheckService"));
    	
    	// The gift check runs on every start, and its reply chains into checkNotice2, so the gift
    	// and notice dialogs appear one after the other.
    	checkGift();
    	
		super.onStart();
	}

	@Override
    protected void onResume() {
		super.onResume();
		
    	btnStart.setEnabled(true);
	}

	@Override
	protected void onPause() {
		// Skips restarting the service while the download dialog is up, such as when the screen
		// pauses mid-download.
		if (downloadDialog == null || !downloadDialog.isShowing()) {
			startService(new Intent("com.dalmera.pet.s1.service.HealthCheckService"));
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		MovieUtil.deleteLastFile(getApplicationContext());
		super.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The root check runs only when the window gains focus; on a rooted device a toast is
		// shown and the activity closes.
		if (hasFocus) {
			if (RootingHelper.isRooting()) {
				Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	private void checkNotice() {
		HttpTask task = new HttpTask();
		task.setCompleteHandler(noticeHandler);
		task.execute(new NoticeTaskObject("http://app.petgame.example", 1339945161));
	}

	private Handler noticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			try {
				JSONObject item = new JSONObject(msg.obj.toString());
				// The notice value is read as text and its first and last characters are cut
				// before parsing, so text like [{...}] becomes {...}; only a single object wrapped
				// in one pair of outer characters parses.
				showNotice(new JSONObject(item.get("notice").toString().substring(1, item.get("notice").toString().length()-1)));
			} catch (JSONException e) {
				Log.e("PRITERIX", "JSONException : " + e.getMessage());
			}
		}
	};
	
	private void checkGift() {
		HttpTask task = new HttpTask();
		task.setCompleteHandler(giftHandler);
		task.execute(new GiftTaskObject("http://app.petgame.example", UserData.getUserIdx(PetS1Activity.this)));
	}
	
	private Handler giftHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			try {
				// An empty array means no pending gift, so the flow goes straight to the second
				// notice; only the first gift is handled even if several come back.
				JSONArray item = new JSONArray(msg.obj.toString());
				if (item.length() != 0) {
					showGift(item.getJSONObject(0));					
				} else {
					checkNotice2();
				}
			} catch (JSONException e) {
				Log.e("PRITERIX", "JSONException : " + e.getMessage());
				// A malformed reply still continues to the notice so the dialog chain does not
				// stop.
				checkNotice2();
			}
		}
	};
	
	
	private void showNotice(JSONObject item) {
		try {
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			alert.setTitle(item.get("title").toString());
			alert.setMessage(item.get("content").toString().replace("\r", ""));
			alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.create().show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showGift(JSONObject item) {
		try {
			// Both requests report to giftUseHandler, which does nothing with the reply, so gold
			// and hearts are credited locally without waiting for the server.
			HttpTask iTask = new HttpTask();
			iTask.setCompleteHandler(giftUseHandler);
			iTask.execute(new InvoiceTaskObject("http://app.petgame.example", UserData.getUserIdx(PetS1Activity.this), item.get("msg").toString().replace("\r", "")));
			
			HttpTask uTask = new HttpTask();
			uTask.setCompleteHandler(giftUseHandler);
			uTask.execute(new GiftCheckTaskObject("http://app.petgame.example", UserData.getUserIdx(PetS1Activity.this), Integer.parseInt(item.get("idx").toString())));
			
			// Integer.parseInt throws NumberFormatException, which this catch does not handle, if
			// gold, heart or idx is not a whole number.
			GoldData.appendGold(PetS1Activity.this, Integer.parseInt(item.get("gold").toString()));
			CashData.appendCash(PetS1Activity.this, Integer.parseInt(item.get("heart").toString()));
			
			CustomDialog.Builder alert = new CustomDialog.Builder(PetS1Activity.this);
			// The dialog cannot be cancelled, so OK is the only way out and checkNotice2 always
			// follows it.
			alert.setCancelable(false);
			alert.setTitle(getString(R.string.msg_50));
			alert.setMessage(item.get("msg").toString().replace("\r", ""));
			alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					checkNotice2();
				}
			});
			alert.create().show();
		} catch (JSONException e) {
			e.printStackTrace();
			// If a field is missing, the notice is still shown, but any request sent before the
			// failing field has already gone out.
			checkNotice2();
		}
	}
	
	private Handler giftUseHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	private void checkMovieFile() {
		// Reset on every press, so a second check never adds to the previous totals or list.
		downloadSize = 0;
		downloadList = new ArrayList<String>();
		
		HashMap<String, Long> movieMap = new HashMap<String, Long>();
		
		// Reads name and size pairs; each size entry is paired with the most recent name before
		// it, so every name must come before its size.
		XmlPullParser list = getResources().getXml(R.xml.movie_pre_download_list);
		try {
			String name = null;
			
			while (list.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (list.getEventType() == XmlPullParser.START_TAG) {
					if(list.getName().equals("name")) {
						name = list.nextText();
					}
					if(list.getName().equals("size")) {
						movieMap.put(name, Long.parseLong(list.nextText()));
					}
				}else if(list.getEventType() == XmlPullParser.END_TAG) {		
				} else if(list.getEventType() == XmlPullParser.TEXT) {
				}	
				list.next();
			}
		} catch(Throwable t) {
			Log.e("PRITERIX", "ERROR");
		}
		
		String service_dir = getString(R.string.movie_root_path) + getString(R.string.movie_app_path) + getString(R.string.movie_ver_path);
		
		Iterator<String> keyIterator = movieMap.keySet().iterator();
		
		while(keyIterator.hasNext()) {
			String key = keyIterator.next();
			
			File file = new File(service_dir + key);
			
			// File.length() is 0 for a missing file, so it is downloaded unless its listed size is
			// 0; any mismatch, larger or smaller, counts.
			if (file.length() != movieMap.get(key).longValue()) {
				// On the first mismatch, the directory prefix goes first in the list and the three
				// nested folders are created one level at a time, since mkdir makes only the last
				// level.
				if (downloadSize == 0) {
					downloadList.add(service_dir);
					
					File root = new File(getString(R.string.movie_root_path));
					root.mkdir();
					File app = new File(getString(R.string.movie_root_path) + getString(R.string.movie_app_path));
					app.mkdir();
					File ver = new File(getString(R.string.movie_root_path) + getString(R.string.movie_app_path) + getString(R.string.movie_ver_path));
					ver.mkdir();
				}
				
				Log.i("PRITERIX", "key : " + key);
				
				// For example, mismatched files of 3,000,000 and 2,500,000 bytes give downloadSize
				// 5,500,000 and the list [dir, a, b].
				downloadSize += movieMap.get(key);
				
				downloadList.add(key);
			}
		}
		
		if(downloadList.size() == 0) {
			checkUserData();
		} else{
			askDownload();
		}
	}
	
	private void askDownload() {
		TextView message = new TextView(PetS1Activity.this);
		// Two integer divisions give whole megabytes rounded down: 5,500,000 bytes shows as 5.
		message.setText(Html.fromHtml(getString(R.string.msg_32) + (downloadSize / 1024) / 1024 + getString(R.string.msg_33)).toString());
		
		CustomDialog.Builder alert = new CustomDialog.Builder(PetS1Activity.this);
		alert.setCancelable(false);
		alert.setTitle(getString(R.string.msg_31));
		alert.setContentView(message);
		alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doDownload();
				dialog.dismiss();
			}
		});
		// Declining only closes the dialog; the start button stays enabled, so the check can run
		// again.
		alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}
	
	private void doDownload() {
		final DownloaderTask task = new DownloaderTask();
		task.setProgressHandler(downloadHandler);
			
		downloadDialog = new ProgressDialog(PetS1Activity.this);
		downloadDialog.setCancelable(false);
		downloadDialog.setTitle(getString(R.string.msg_31));
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(downloadSize);
		// Cancel dismisses the dialog and stops the task; this listener itself does not go on to
		// checkUserData.
		downloadDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downloadDialog.dismiss();
				task.stop();
			}
		});
		downloadDialog.show();
		
		task.execute(downloadList.toArray(new String[downloadList.size()]));
	}
	
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// A message with what 0 carries a byte count in arg1 that is added to the progress;
			// any other value counts as completion, which closes the dialog and moves on.
			if(msg.what == 0) {
				downloadDialog.setProgress(downloadDialog.getProgress() + msg.arg1);
			} else {
				downloadDialog.dismiss();
				checkUserData();
			}
		}
	};
	
	private void checkUserData() {
		// Disabled to block repeated taps while registration or the next screen starts.
		btnStart.setEnabled(false);
		
		// An index of -1 means no index is stored yet, so the device is registered first.
		if(UserData.getUserIdx(PetS1Activity.this) == -1){ //first time
			//regist user; the register reply gives the initialize status
			HttpTask task = new HttpTask();
			task.setCompleteHandler(userRegisterHandler);
			task.execute(new RegisterTaskObject("http://app.petgame.example", UserData.getUserIdent(getContentResolver())));
		} else {
			startGame();
		}
	}
	
	private Handler userRegisterHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			try {
				JSONObject item = new JSONObject(msg.obj.toString());
				// On success, the server index is stored and the starting gold of 10000 and cash
				// of 10 are credited. On a bad reply nothing is stored, so the next start
				// registers again, but the game still starts.
				UserData.setUserIdx(getApplicationContext(), Integer.parseInt(item.get("user_idx").toString()));
				GoldData.appendGold(PetS1Activity.this, 10000);
				CashData.appendCash(PetS1Activity.this, 10);
			} catch (JSONException e) {
				Log.e("PRITERIX", "JSONException : " + e.getMessage());
			}
			
			startGame();
		}
	};
	
	private void startGame() {
		// A sleep end time already in the past means the pet is awake; otherwise the sleep screen
		// opens.
		if(SleepData.getEnd(PetS1Activity.this) < new Date().getTime()) {
			if(LevelData.getIntro(PetS1Activity.this) == 0) {
				startActivity(new Intent(PetS1Activity.this, IntroActivity.class));
			} else {
				// Hunger and tiredness saved for the sleep period are applied to the condition,
				// then cleared so the next start does not apply them twice.
				ConditionData.appendHunger(getApplicationContext(), (int)SleepData.getHunger(getApplicationContext()));
				ConditionData.appendTried(getApplicationContext(), (int)SleepData.getTried(getApplicationContext()));
				SleepData.clear(getApplicationContext());
				
				Intent intent = new Intent(PetS1Activity.this, DressUpActivity.class);
				intent.putExtra("goStage", true);
				startActivity(intent);
			}
		} else {
			startActivity(new Intent(PetS1Activity.this, SleepActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every click, including ids not handled below.
		SoundHelper.getInstance().playEft(getApplicationContext(), R.raw.click);

		switch(v.getId()) {
		
		case R.id.btnStart:
			checkMovieFile();
			break;
			
		case R.id.btnSetting:
			startActivity(new Intent(PetS1Activity.this, SettingActivity.class));
			break;

		default:
			break;
		}
	}
	
	private Handler notice2Handler = new Handler() { 
		public void handleMessage(Message msg) {
			// An arg1 of 0 falls back to a notice text from resources; otherwise obj holds the
			// HTML fetched from the server. Html.fromHtml(...).toString() strips the markup to
			// plain text.
			if(msg.arg1 == 0) {
				showNotice2(Html.fromHtml(getString(R.string.msg_55)).toString());
			} else {
				showNotice2(Html.fromHtml((String)msg.obj).toString());
			}
		}
	};
	
	private void checkNotice2(){
		// The page name is built from DomainConfig.IME_CODE(), so each value of that code loads a
		// different info page.
		String url = String.format("http://Kdn.petgame.example/info/info_%s.html", DomainConfig.IME_CODE());
		
		HttpTask task = new HttpTask();
		task.setCompleteHandler(notice2Handler);
		task.execute(new Notice2TaskObject(url, 0));
	}
	
	private void showNotice2(String message) {
		TextView text = new TextView(PetS1Activity.this);
		SpannableString span = new SpannableString(message);
		// Only web URLs in the plain text become links, and LinkMovementMethod is what makes
		// tapping them work.
		Linkify.addLinks(span, Linkify.WEB_URLS);
		text.setText(span);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		
		CustomDialog.Builder alert = new CustomDialog.Builder(PetS1Activity.this);
		alert.setTitle(getString(R.string.notice_title));
		alert.setContentView(text);
		alert.setContentViewHeight(PopScreen.getHeight(getApplicationContext(), 600.f));
		alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The reply can arrive after the activity has started finishing, when showing a dialog
		// would fail, so it is skipped; any other exception from show is logged.
		if(!isFinishing()) {
			try {
				alert.create().show();				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
