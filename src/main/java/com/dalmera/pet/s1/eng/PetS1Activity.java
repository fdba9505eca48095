/*
 * Runs the English main screen: it shows a loading animation over a random background, then checks
 * for pending gifts, and reveals the start and settings buttons once that check is done. Pressing
 * start fetches and shows an info page. Closing it starts a check of the movie files on storage
 * against a bundled list, offers to download any that differ, and then registers the user if
 * needed before routing to the intro, sleep or dress-up screen. Each network reply comes back
 * through a Handler field, whose handleMessage continues the chain, so each step starts only after
 * the previous reply or dialog button.
 */
package com.dalmera.pet.s1.eng;

import android.app.AlertDialog;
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
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;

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
	// 다운로더
	private ProgressDialog downloadDialog = null;
	/**
	 * Total bytes of the files that need downloading; checkMovieFile resets it to 0, and
	 * doDownload uses it as the progress maximum.
	 */
	private int downloadSize = -1;
	/**
	 * The first entry is the target folder and the rest are file names; doDownload passes this
	 * order to DownloaderTask unchanged.
	 */
	private ArrayList<String> downloadList = null;
	//버튼
	private ImageButton btnStart = null;
	private ImageButton btnSetting =null;
	private ImageButton btnKakao = null;
	private RelativeLayout layoutLoading = null;
	private ImageView imgLoading = null;
	// logo timer, cancelled at destroy
	private Timer logoTimer = null;
	
	/**
	 * The Handler fields take no looper, so they bind to the thread that builds the activity; a
	 * message sent from the logo timer thread still runs its UI work there.
	 */
	private Handler noticeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            try {
            	JSONObject jsonObj = new JSONObject(msg.obj.toString());    

            	// The "notice" value is read as a string and its first and last characters are
            	// dropped; for a one-element array such as [{"title":..}] this leaves the single
            	// object that showNotice reads.
            	JSONObject rObj = new JSONObject(jsonObj.get("notice").toString().substring(1, jsonObj.get("notice").toString().length()-1));
            	showNotice(rObj);
            } catch (JSONException e) {
            	Log.e("PRITERIX", "JSONException : "+e.getMessage());
            } 
        }
    };
	
    private Handler giftHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
            	JSONArray jArray = new JSONArray(msg.obj.toString());
            	
            	// Only the first gift of a non-empty array is shown; an empty array, or a parse
            	// failure below, reveals the buttons at once, so the screen never stays on the
            	// loading layer.
            	if (jArray.length() != 0){
            		showGift(jArray.getJSONObject(0));
            	}else{
            		setVisibilityOfButtons(View.VISIBLE);
            	}
            } catch (JSONException e) {
            	Log.e("PRITERIX", "JSONException : "+e.getMessage());
            	setVisibilityOfButtons(View.VISIBLE);
            } 
        }
    };
    
    private Handler giftUseHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * Progress messages carry what == 0 and the byte count of the chunk in arg1; any other value
     * means the task is finished, so the dialog closes and the flow continues with user
     * registration.
     */
    private Handler downloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            if (msg.what == 0){
            	downloadDialog.setProgress(downloadDialog.getProgress() + msg.arg1);
            }else{
            	downloadDialog.dismiss();
            	
            	checkUserData();
            }
        }
    };
    
    private Handler userRegisterHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		try {
    			JSONObject jsonObj = new JSONObject(msg.obj.toString());
    			// user_idx replaces the -1 that made checkUserData register, so the next launch
    			// skips registration and this grant of starting gold and hearts.
    			UserData.setUserIdx(PetS1Activity.this, Integer.parseInt(jsonObj.get("user_idx").toString()));
    			// the starting gold and hearts come only with a registered user
    			GoldData.appendGold(PetS1Activity.this, 5000);
    			CashData.appendCash(PetS1Activity.this, 10);
    		} catch (JSONException e) {
    			Log.e("PRITERIX", "JSONException : "+e.getMessage());
    		}

    		// Runs outside the try, so the game starts even when the reply cannot be parsed, in
    		// which case no index is saved.
    		startGame();
    	}
    };
    
    /**
     * Fires once, 3000 ms after onCreate when the intro extra is true, and does the same three
     * steps as the else branch in onCreate.
     */
    private Handler logoTimerHandler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
    		((ImageView)findViewById(R.id.imgLogo)).setVisibility(View.GONE);
    		btnStart.setEnabled(true);
    		
    		checkGift();
    	}
    };
	/*******************************************************************************
	 * Name: onCreate
	 * Desc: 어플리케이션 시작
	 * Para: Bundle savedInstanceState
	 * Retl: void
	*******************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_eng);
		
		GoogleTracker.run(this, "UA-00000000-0", "MAIN");
		
		// start 버튼
		btnStart = (ImageButton)findViewById(R.id.btnStart);
		btnStart.setOnClickListener(this);
		// All three buttons start hidden; setVisibilityOfButtons reveals them after the gift
		// check, so the player cannot press start while gifts are still being granted.
		btnStart.setVisibility(View.INVISIBLE);
		// 설정버튼
		btnSetting = (ImageButton)findViewById(R.id.btnSetting);
		btnSetting.setOnClickListener(this);
		btnSetting.setVisibility(View.INVISIBLE);
		// 카카오
		btnKakao = (ImageButton)findViewById(R.id.btnKakao);
		btnKakao.setOnClickListener(this);
		btnKakao.setVisibility(View.INVISIBLE);

		layoutLoading = (RelativeLayout)findViewById(R.id.layoutLoading);
		imgLoading = (ImageView)findViewById(R.id.imgLoading);
		layoutLoading.setVisibility(View.VISIBLE);
		
		// 로딩 애니메이션
		AnimationSet animSet = new AnimationSet(true);
		Animation aniWaiting = AnimationUtils.loadAnimation(this, R.anim.waiting);
		animSet.addAnimation(aniWaiting);
		imgLoading.setAnimation(animSet);
		animSet.start();
		
		// Math.random() is in [0, 1), so the product is in [0, 3) and the cast gives 0, 1 or 2,
		// each picking one of the three backgrounds.
		switch ((int)(Math.random()*3)){
		case 0 :
			((ImageView)findViewById(R.id.imgBg)).setBackgroundResource(R.drawable.main_bg_1);
			break;
			
		case 1 :
			((ImageView)findViewById(R.id.imgBg)).setBackgroundResource(R.drawable.main_bg_2);
			break;
			
		case 2 :
			((ImageView)findViewById(R.id.imgBg)).setBackgroundResource(R.drawable.main_bg_3);
			break;
		}
		
		// The extra defaults to true, so a plain launch shows the logo for three seconds; an
		// intent that sets it to false skips the logo and checks gifts immediately.
		if (getIntent().getBooleanExtra("intro", true)){
			TimerTask ttAnim = new TimerTask() {
				@Override
				public void run() {
					logoTimerHandler.sendMessage(new Message());
				}
			};
			
			logoTimer = new Timer();
			logoTimer.schedule(ttAnim, 3000);
		}else{
			((ImageView)findViewById(R.id.imgLogo)).setVisibility(View.GONE);
    		btnStart.setEnabled(true);
    		
    		checkGift();
		}
	}
	
	/*******************************************************************************
	 * Name: onStart
	 * Desc: onStart
	 * Para: void
	 * Retl: void
	******************************************************************************/
	@Override
	protected void onStart() {
		// The service is stopped while this screen is visible and started again in onPause.
		stopService(new Intent("com.dalmera.pet.s1.service.HealthCheckService"));
	    super.onStart();
	}

	/*******************************************************************************
	 * Name: onPause
	 * Desc: onPause
	 * Para: void
	 * Retl: void
	******************************************************************************/
	@Override
	protected void onPause() {
		// downloadDialog is null until the first download, so the service is started on every
		// pause except while a download is in progress.
		if (downloadDialog == null || !downloadDialog.isShowing()){
			startService(new Intent("com.dalmera.pet.s1.service.HealthCheckService"));	
		}
	    super.onPause();
	}
	
	/*******************************************************************************
	 * Name: onResume
	 * Desc: onResume
	 * Para: void
	 * Retl: void
	******************************************************************************/
	@Override
	protected void onResume() {
		// checkUserData disables start before moving on, so returning to this screen makes it
		// pressable again.
		btnStart.setEnabled(true);
		
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending logo task, so the handler does not try to update views after the
		// activity has been destroyed.
		if (logoTimer != null) logoTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void finish() {
		MovieUtil.deleteLastFile(this);
		super.finish();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus){
			// Checked each time the window gains focus; on a positive result a short message is
			// shown and the activity finishes.
			if (RootingHelper.isRooting()){
				Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
				
				finish();
			}
		}
	}
	
	/*******************************************************************************
	 * Name: checkNotice
	 * Desc: 공지사항 체크
	 * Para: void
	 * Retl: void
	*******************************************************************************/
	private void checkNotice(){
		// The handler parses the reply and passes the notice object to showNotice.
		HttpTask iTask = new HttpTask();
    	iTask.setCompleteHandler(noticeHandler);
    	iTask.execute(new NoticeTaskObject("http://app.petgame.example", 1339945161));
	}
	
	/*******************************************************************************
	 * Name: checkGift
	 * Desc: 기프티콘 체크
	 * Para: void
	 * Retl: void
	 *******************************************************************************/
	private void checkGift(){
		HttpTask iTask = new HttpTask();
    	iTask.setCompleteHandler(giftHandler);
    	// Sends the stored user index; on a device that has never registered this is the -1 that
    	// checkUserData tests for.
    	iTask.execute(new GiftTaskObject("http://app.petgame.example", UserData.getUserIdx(this)));
	}
	
	/*******************************************************************************
	 * Name: showNotice
	 * Desc: 공지사항 보이기
	 * Para: JSONObject pObj
	 * Retl: void
	 *******************************************************************************/
	private void showNotice(JSONObject pObj){
		// A missing "title" or "content" key throws JSONException, which is caught here, so no
		// dialog is shown.
		try {
			CustomDialog.Builder alert = new CustomDialog.Builder(PetS1Activity.this);
            alert.setTitle(pObj.get("title").toString());
            alert.setMessage(pObj.get("content").toString().replace("\r", ""));
            alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dialog.dismiss();
                }
            });
            alert.create().show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*******************************************************************************
	 * Name: showGift
	 * Desc: 기프트콘 보이기
	 * Para: JSONObject pObj
	 * Retl: void
	 *******************************************************************************/
	private void showGift(JSONObject pObj){
		// The loading layer is hidden first so the gift dialog is not covered; buttons appear only
		// when the dialog is confirmed.
		layoutLoading.setVisibility(View.GONE);
		try {
			HttpTask iTask = new HttpTask();
        	iTask.setCompleteHandler(giftUseHandler);
        	// The two requests are sent without waiting for their replies, and the gold and hearts
        	// are added locally right after, before the dialog appears.
        	iTask.execute(new InvoiceTaskObject("http://app.petgame.example", UserData.getUserIdx(this), pObj.get("msg").toString().replace("\r", "")));
        	
        	HttpTask uTask = new HttpTask();
        	uTask.setCompleteHandler(giftUseHandler);
        	uTask.execute(new GiftCheckTaskObject("http://app.petgame.example", UserData.getUserIdx(this), Integer.parseInt(pObj.get("idx").toString())));

        	// A non-numeric "gold" or "heart" value throws NumberFormatException, which the catch
        	// below does not handle.
        	GoldData.appendGold(this, Integer.parseInt(pObj.get("gold").toString()));
        	CashData.appendCash(this, Integer.parseInt(pObj.get("heart").toString()));

			CustomDialog.Builder alert = new CustomDialog.Builder(PetS1Activity.this);
            alert.setTitle(getString(R.string.msg_50));
            alert.setMessage(pObj.get("msg").toString().replace("\r", ""));
            alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dialog.dismiss();
                	setVisibilityOfButtons(View.VISIBLE);
                }
            });
            alert.create().show();
		} catch (JSONException e) {
			e.printStackTrace();
			setVisibilityOfButtons(View.VISIBLE);
		}
	}
	
	/*******************************************************************************
	 * Name: checkMovieFile
	 * Desc: 무비 파일 체크
	 * Para: void
	 * Retl: void
	 *******************************************************************************/
	private void checkMovieFile(){
		downloadSize 	= 0;
		downloadList 	= new ArrayList<String>();

		// 다운받아야 할 리스트
		HashMap<String, Long> movieMap = new HashMap<String, Long>();
		
		// The bundled list pairs each file's name tag with the size tag that follows it; a size is
		// stored under the latest name read, and a repeated name keeps only its last size.
		XmlPullParser xml = getResources().getXml(R.xml.movie_pre_download_list);
	       	
		try{
			String name = null;
			
			while(xml.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch(xml.getEventType()) {
					case XmlPullParser.START_TAG : 
						if (xml.getName().equals("name")){
							name = xml.nextText();
						}
						
						if (xml.getName().equals("size")){
							movieMap.put(name, Long.parseLong(xml.nextText()));
						}
						break;
				}
				xml.next();
			}
		}catch (Throwable t) {
			Log.e("PRITERIX", "ERROR");
		}

		// 파일체크
		String folder = getString(R.string.movie_root_path)+getString(R.string.movie_app_path)+getString(R.string.movie_ver_path);
		
		Iterator<String> keyIterator = movieMap.keySet().iterator();

		while(keyIterator.hasNext()){
			String key = keyIterator.next();
			File file = new File(folder+key);
			
			// File.length() returns 0 for a missing file, so any file that is absent or whose size
			// differs from the list is queued.
			if (file.length() != movieMap.get(key)){
				// The folder is added and created only once, before the first queued file, so it
				// always heads the list. For example, missing files of 3,000,000 and 2,500,000
				// bytes give [folder, a, b] with downloadSize 5,500,000.
				if (downloadSize == 0){
					downloadList.add(folder);

					// mkdir creates only one level, so the root, app and version folders are
					// created in order from the outer folder inward.
					File dir = new File(getString(R.string.movie_root_path));
					dir.mkdir();
					dir = new File(getString(R.string.movie_root_path)+getString(R.string.movie_app_path));
					dir.mkdir();
					dir = new File(getString(R.string.movie_root_path)+getString(R.string.movie_app_path)+getString(R.string.movie_ver_path));
					dir.mkdir();
				}
				
				Log.i("PRITERIX", "key : "+key);
				downloadSize += movieMap.get(key);
				downloadList.add(key);
			}
		}
	
		// When nothing differs, registration and game start run right away without a prompt.
		if (downloadList.size() == 0){
			checkUserData();
		}else{
			askDownload();
		}
	}

	/*******************************************************************************
	 * Name: askDownload
	 * Desc: 다운로드 여부 물어보기
	 * Para: void
	 * Retl: void
	 *******************************************************************************/
	private void askDownload(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.msg_31));
		alert.setIcon(R.drawable.alert_icon_basic);
		// Integer division gives whole megabytes rounded down, e.g. 5,500,000 / 1024 = 5371, then
		// / 1024 = 5.
		alert.setMessage(Html.fromHtml(getString(R.string.msg_32)+(downloadSize/1024)/1024+getString(R.string.msg_33)).toString());

		alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				doDownload();
				dialog.dismiss();
			}
		});

		// Declining just closes the dialog; the flow stops until start is pressed again.
		alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		// Showing a dialog on a finishing activity can throw, so it is skipped then and any other
		// failure is only logged.
		if (!isFinishing()){
			try{
				alert.create().show();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/*******************************************************************************
	 * Name: doDownload
	 * Desc: 다운로드 다이얼로그
	 * Para: void
	 * Retl: void
	 *******************************************************************************/
	private void doDownload(){
		final DownloaderTask task = new DownloaderTask();
		task.setProgressHandler(downloadHandler);
		
		downloadDialog = new ProgressDialog(this);
		// The dialog cannot be dismissed with the back key, so the download ends only through
		// completion or the cancel button.
		downloadDialog.setCancelable(false);
		downloadDialog.setTitle(getString(R.string.msg_31));
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(downloadSize);
		downloadDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling stops the task but does not call checkUserData, so the game does not
				// start after a cancelled download.
				downloadDialog.dismiss();
				task.stop();
			}
		});
		downloadDialog.show();

		task.execute(downloadList.toArray(new String[downloadList.size()]));
	}
	
	/*******************************************************************************
	 * Name: checkUserData
	 * Desc: 유저 정보 체크
	 * Para: void
	 * Retl: void
	*******************************************************************************/
	private void checkUserData(){
		// Disabled so a second press cannot start a registration or activity a second time;
		// onResume enables it again.
		btnStart.setEnabled(false);
		
		// -1 marks a device without a server user index, so it is registered first and
		// userRegisterHandler starts the game afterwards.
		if (UserData.getUserIdx(this) == -1){
			HttpTask iTask = new HttpTask();
			iTask.setCompleteHandler(userRegisterHandler);
			iTask.execute(new RegisterTaskObject("http://app.petgame.example", UserData.getUserIdent(getContentResolver())));
		}else{
			startGame();
		}
		
	}
	
	/*******************************************************************************
	 * Name: startGame
	 * Desc: 게임 스타트
	 * Para: void
	 * Retl: void
	 *******************************************************************************/
	private void startGame(){
		// A sleep end time that is already past means the pet is awake; otherwise the sleep screen
		// is shown.
		if (SleepData.getEnd(this) < new Date().getTime()){
			// A stored intro value of 0 sends the player to the intro screen instead.
			if (LevelData.getIntro(this) == 0){
				startActivity(new Intent(this, IntroActivity.class));
			}else{
				// Hunger and tiredness built up during sleep are added to the condition, then the
				// sleep data is cleared so they are not added again.
				ConditionData.appendHunger(this, (int)SleepData.getHunger(this));
				ConditionData.appendTried(this, (int)SleepData.getTried(this));

				SleepData.clear(this);
				
				Intent nIntent = new Intent(this, DressUpActivity.class);
				nIntent.putExtra("goStage", true);
				startActivity(nIntent);
			}		
		}else{
			startActivity(new Intent(this, SleepActivity.class));
		}
	}
	
	/**
	 * Always hides the loading layer and keeps the third button invisible whatever value is
	 * passed; only start and settings follow iVal.
	 */
	private void setVisibilityOfButtons(int iVal){
		layoutLoading.setVisibility(View.GONE);
		btnStart.setVisibility(iVal);
		btnSetting.setVisibility(iVal);
		btnKakao.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View pView) {
		// 버튼 클릭 소리
		SoundHelper.getInstance().playEft(this, R.raw.click);
		
		Intent nextIntent = null;
		
		switch(pView.getId()){
		case R.id.btnStart :
			// Start shows the info page; the movie check, download, registration and game start
			// all follow from its OK button.
			checkNotice2();
			break;
		case R.id.btnSetting :
			// 설정화면으로
			nextIntent = new Intent(this, SettingActivity.class);
			startActivity(nextIntent);
			break;
		}
	}

	private void checkNotice2(){
		// The page name is built from DomainConfig.IME_CODE(), and SyncHttp waits for the reply
		// before the dialog is built.
		String url = String.format("http://Kdn.petgame.example/info/info_%s.html", DomainConfig.IME_CODE());
		Message msg = SyncHttp(url);
		// The page is HTML; Html.fromHtml turns it into plain text, and showNotice2 turns web
		// addresses back into links.
		showNotice2(Html.fromHtml((String)msg.obj).toString());
	}

	private void showNotice2(String sResult){
		TextView message = new TextView(this);
		SpannableString s = new SpannableString(sResult);
		// Links are found in the plain text and made tappable by LinkMovementMethod; without it
		// the spans would not react to taps.
		Linkify.addLinks(s, Linkify.WEB_URLS);
		message.setText(s);
		message.setMovementMethod(LinkMovementMethod.getInstance());

		CustomDialog.Builder alert = new CustomDialog.Builder(PetS1Activity.this);
		alert.setTitle(getString(R.string.notice_title));
		alert.setContentView(message);
		// The content height is passed through PopScreen.getHeight with 600.
		alert.setContentViewHeight( PopScreen.getHeight(getApplicationContext(), 600));
		alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Closing the info dialog is the only path into the movie file check from this
				// screen.
				checkMovieFile();
			}
		});
		alert.create().show();
	}

	@SuppressWarnings("unused")
	private boolean checkKakaoLink(){
		KakaoLink kakaoLink = KakaoLink.getLink(this);
		return kakaoLink.isAvailableIntent();
	}

	private void openKakaoLink()
	{
		KakaoLink kakaoLink = KakaoLink.getLink(this);
		// Nothing happens when the link intent is not available on the device.
		if (kakaoLink.isAvailableIntent())
		{
			try {
				// The arguments are the link URL, message, package name, installed version name,
				// app name and the text encoding; any failure, including a missing package entry,
				// is only logged.
				kakaoLink.openKakaoLink(
						this,
						getString(R.string.kakaolink_url),
						getString(R.string.kakaolink_message),
						getPackageName(),
						getPackageManager().getPackageInfo(getPackageName(),0).versionName,
						getString(R.string.app_name),
						"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
