/*
 * Shows a modal popup whose title, HTML message, image, mode and cost all come from the launching
 * Intent, then runs the paid action for that mode when the player confirms. Costs are checked
 * against the stored cash or gold balances before being deducted; a shortfall opens a store prompt
 * instead. The hospital mode goes through in-app billing: either the billing-library observer
 * callbacks or an external purchase activity's result lead to the same restore step, which resets
 * conditions and reports the purchase over HTTP. The star mode keeps a per-popup level in
 * petStartLevel that repeated Yes presses raise and a No press refunds.
 */
package com.dalmera.pet.s1.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.data.SecretMovieData;
import com.dalmera.pet.s1.data.UserData;
import com.dalmera.pet.s1.eng.PetS1Activity;
import com.dalmera.pet.s1.iap.ttp.ActMain;
import com.dalmera.pet.s1.net.InvoiceTaskObject;
import com.dalmera.pet.s1.util.ResetHelper;
import com.priterix.net.HttpTask;
import com.priterix.util.FormatHelper;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;
import com.tnkfactory.ad.TnkSession;

import java.util.Date;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class CoverActivity extends Activity implements View.OnClickListener {

	public static final int MODE_NONE = 0;
	public static final int MODE_MOVIE = 1;
	public static final int MODE_SECRET = 2;
	public static final int MODE_TRAIN = 3;
	public static final int MODE_STAR = 4;
	public static final int MODE_CLUB = 5;
	public static final int MODE_BALL = 6;
	public static final int MODE_HOSPITAL = 7;
	
	/**
	 * Created lazily by inAppBillingObserver and unregistered in finish, so it only exists once a
	 * hospital purchase has been attempted.
	 */
	private AbstractBillingObserver billingObserver;
	
	// 별 강화 확률, %
	private final int[] petStatLevels = {100, 80, 25, 10, 5, 3, 1};
	/**
	 * Gold refunded on No at a given level and shown in the next-attempt message; petStarMsg reads
	 * index petStartLevel-1.
	 */
	private final int[] petStatPrice  = {1000, 5000, 10000, 50000, 100000, 500000, 1000000};
	
	private TextView txtTitle = null;
	private TextView txtMsg = null;
	private ImageView imgTitle = null;
	private ImageView btnOk = null;
	private ImageView btnYes = null;
	private ImageView btnNo = null;
	
	/**
	 * Stays -1 when the Intent has no "mode" extra, which matches none of the MODE_ constants, so
	 * Yes does nothing and OK just closes.
	 */
	private int mode = -1;
	/**
	 * Both costs at zero mark an information-only popup: onCreate then shows only OK, and
	 * onBackPressed ignores Back.
	 */
	private int cash = 0;		// 전송 할 cash
	private int gold = 0;		// 전송할 gold
	
	/**
	 * Current star level for this popup only; it is never saved, so a new popup starts again at 0.
	 */
	private int petStartLevel = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover);
		
		// Every extra is read once here; later methods rely on mode, cash and gold not changing
		// for the life of the activity.
		this.mode = this.getIntent().getIntExtra("mode", -1);
		this.cash = this.getIntent().getIntExtra("cash", 0);
		this.gold = this.getIntent().getIntExtra("gold", 0);

		GoogleTracker.run(this, "UA-XXXXXXXX-X", "MAIN/STAGE/COVER/"+this.mode);
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtMsg = (TextView) findViewById(R.id.txtMsg);
		imgTitle = (ImageView) findViewById(R.id.imgTitle);
		btnOk = (ImageView) findViewById(R.id.btnOk);
		btnYes = (ImageView) findViewById(R.id.btnYes);
		btnNo = (ImageView) findViewById(R.id.btnNo);

		txtTitle.setText(this.getIntent().getStringExtra("title"));
		// The message extra is parsed as HTML, so markup in the caller's string is rendered rather
		// than shown literally.
		txtMsg.setText(Html.fromHtml(this.getIntent().getStringExtra("msg")));
		imgTitle.setImageResource(this.getIntent().getIntExtra("img", R.drawable.gallery_frame));

		btnOk.setOnClickListener(this);
		btnYes.setOnClickListener(this);
		btnNo.setOnClickListener(this);
		
		// The star popup replaces the caller's title and message with its own level text before
		// anything is shown.
		if (this.mode == MODE_STAR) {
			petStarMsg();
		}
		
		// 구매 버튼 
		if (cash == 0 && gold == 0) {
			btnYes.setVisibility(View.GONE);
			btnNo.setVisibility(View.GONE);
		} else {
			btnOk.setVisibility(View.GONE);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Checked each time focus is regained, so a rooted device closes the popup even after
		// returning from another screen.
		if (hasFocus) {
			if (RootingHelper.isRooting()) {
				Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back is swallowed on free popups so the player must press OK; paid popups close normally
		// with Back.
		if (cash == 0 && gold == 0) {
			// 무시
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void finish() {
		// Every exit path here goes through finish, so the observer registered in
		// inAppBillingObserver is always removed before the activity ends.
		if (billingObserver!=null) BillingController.unregisterObserver(billingObserver);
		super.finish();
	}
	
	//{{ IN APP BILLING
	public void onBillingChecked(boolean supported) {
    	Log.i("PRITERIX", "onBillingChecked: "+supported);
    	if (supported) {
	        restoreTransactions();
    	} else {
    		Toast.makeText(this, getString(R.string.inapp_no_service), Toast.LENGTH_SHORT).show();	
    	}
	}
	
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		Log.i("PRITERIX", "onPurchaseStateChanged() itemId: " + itemId);
	}
	
    /**
     * Only RESULT_OK triggers the restore; any other response is just logged and the Yes/No
     * buttons stay visible for a retry.
     */
    public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
    	
    	Log.i("PRITERIX", "onRequestPurchaseResponse() itemId: " + itemId);
    	Log.i("PRITERIX", "onRequestPurchaseResponse() response: " + response);
    	
    	if (response == BillingRequest.ResponseCode.RESULT_OK) {
	        	// The restore work here is repeated in onActivityResult so that both billing
	        	// routes have the same effect on the game data.
	        	ConditionData.resetFourCondition(this);
	            CustomDialog.Builder alert = new CustomDialog.Builder(this);
	            alert.setTitle(this.getApplication().getString(R.string.msg_50));
	
	            alert.setMessage(getString(R.string.msg_26));
	            alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	            alert.create().show();
	            
	            txtMsg.setText(Html.fromHtml(this.getString(R.string.gameover_restart)));
	    		// Replacing Yes/No with OK stops a second purchase from the same popup.
	    		showbtnOk();

	    		// API CALL
	    		HttpTask task = new HttpTask();
	    		// apiHandler only logs the server reply, so a failed report does not undo the
	    		// restore already applied.
	    		task.setCompleteHandler(apiHandler);
	    		task.execute(new InvoiceTaskObject(
	    				"http://app.example", 
	    				UserData.getUserIdx(this),
	    				"퇴원"				));
        }
    }
	
	/**
	 * The tab argument is a view id (txtGold or txtCash); it picks the message and is passed on to
	 * StoreActivity to open that tab.
	 */
	private void showStoreDialog(final int tab) {
      	CustomDialog.Builder dialog = new CustomDialog.Builder(this);
      	
      	dialog.setTitle(getString(R.string.msg_50));
      	if (tab == R.id.txtGold) {
      		dialog.setMessage(Html.fromHtml(getString(R.string.msg_47)).toString());
      	} else {
      		dialog.setMessage(Html.fromHtml(getString(R.string.msg_48)).toString());
      	}
      	
      	dialog.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
      		public void onClick(DialogInterface dialog, int whichButton) {
      			Intent i = new Intent(CoverActivity.this, StoreActivity.class);
      			i.putExtra("tab", tab);
      			startActivity(i);
      			dialog.dismiss();
      		} 
      	});
      	
      	dialog.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
      		public void onClick(DialogInterface dialog, int whichButton) {
      			dialog.dismiss();
      		} 
      	});
      	
      	// The free-charge button is added only when the ad SDK is enabled in DomainConfig.
      	if (DomainConfig.USE_TnkSDK()) {
	      	dialog.setNeutralButton(R.drawable.style_freecharge_btn, new DialogInterface.OnClickListener() {
		  		public void onClick(DialogInterface dialog, int whichButton) {
					TnkSession.showAdList(CoverActivity.this);	
		  			dialog.dismiss();
		  		} 
		  	});
      	}
      	dialog.create().show();
    }
	
    private void restoreTransactions() {
    	BillingController.restoreTransactions(this);
    }

	private void  showbtnOk() {
		btnOk.setVisibility(View.VISIBLE);
		btnYes.setVisibility(View.GONE);
		btnNo.setVisibility(View.GONE);
	}
	
	private void showMovie() {
		Intent intent = new Intent(this, VideoViewActivity.class);
		intent.putExtra("movie", this.getIntent().getStringExtra("movie"));
		startActivity(intent);
		finish();
	}
	
	/**
	 * Cash is deducted and the secret-movie counter raised before playback starts, so leaving the
	 * video does not refund anything.
	 */
	private void secret() {
		if (CashData.getCash(this) >= cash) {
			CashData.appendCash(this, cash*-1);
			SecretMovieData.plus(this);
			this.showMovie();
		} else {
			showStoreDialog(R.id.txtCash);
		}
	}
	
	private void train() {
		// Gold is deducted whether or not training succeeds.
		if (GoldData.getGold(this) >= gold) {
			GoldData.appendGold(this, gold*-1);
			
			Date now = new Date();
			// Success depends on the parity of the current time in milliseconds, roughly one in
			// two; the gain is (int)(random*40+10), so 10 to 49 exp, e.g. random 0.5 gives 30.
			if (now.getTime() % 2L == 0L) {
				// 경험치
				int exp = (int)(Math.random()*40+10);
				LevelData.addExp(this, exp);
				txtMsg.setText(Html.fromHtml(getString(R.string.msg_38) + exp + getString(R.string.msg_39)));
			} else {
				// 실패
				txtMsg.setText(Html.fromHtml(getString(R.string.msg_37)));
			}
			showbtnOk();
		} else {
			showStoreDialog(R.id.txtGold);
		}
	}
	
	private void petStarMsg() {
		
		txtTitle.setText(getString(R.string.popup_pet_star_title) + " ( "+petStartLevel+getString(R.string.round)+")");
		
		// At level 0 the message quotes the last price in the table (1,000,000); at level k it
		// quotes petStatPrice[k-1], e.g. level 2 quotes 5,000.
		if (petStartLevel == 0) {
			txtMsg.setText(Html.fromHtml(
					getString(R.string.popup_pet_star_msg_front) + 
					FormatHelper.intToUnitOfCurrency(petStatPrice[petStatPrice.length-1]) + 
					getString(R.string.popup_pet_star_msg_back)
					));
		} else {
			txtMsg.setText(Html.fromHtml(
					getString(R.string.popup_pet_star_msg_next_front)
					+ FormatHelper.intToUnitOfCurrency(petStatPrice[petStartLevel-1]) 
					+ getString(R.string.gold)
					+ getString(R.string.popup_pet_star_msg_next_back)));
		}
		
	}
	/**
	 * Rolls win from 1 to 100 and succeeds when it is within the current level's chance; e.g. at
	 * level 2 (25%), a roll of 30 fails.
	 */
	private void petStar() {

		petStarMsg();
		
		// 확률
		int win = (int) (Math.random() * 100) + 1;
		
		if (win <= petStatLevels[petStartLevel]) {
			// The level is capped at petStatLevels.length-1 (6); a success at the cap leaves the
			// level and message unchanged.
			if (petStartLevel + 1 < petStatLevels.length) {
				petStartLevel++;	
				petStarMsg();
			}
		} else {
			// A failure ends the attempt: the message shows the level reached and OK replaces
			// Yes/No, so No and its refund are no longer available.
			txtMsg.setText(Html.fromHtml(
					getString(R.string.popup_pet_star_title) + " ( "+petStartLevel+getString(R.string.round)+")"+
					getString(R.string.msg_35)));
			showbtnOk();
		}		
	}
	
	private void club() {
		if (GoldData.getGold(this) >= gold) {
			GoldData.appendGold(this, gold*-1);
			// One of four conditions is picked uniformly, and point is (int)(random*5+5)*10, i.e.
			// 50 to 90 in steps of 10; e.g. random 0.7 gives 8*10 = 80.
			int type = (int)(Math.random()*4);
			int point = (int)(Math.random()*5+5) * 10;
			switch(type) {
			case 0:
				ConditionData.appendSexy(this, point);
				txtMsg.setText(Html.fromHtml(
						getString(R.string.msg_40)+
						getString(R.string.condition_sexy)+
						point+
						getString(R.string.msg_41))
					);
				break;
			case 1:
				ConditionData.appendSmart(this, point);
				txtMsg.setText(Html.fromHtml(
						getString(R.string.msg_40)+
						getString(R.string.condition_smart)+
						point+
						getString(R.string.msg_41))
					);
				break;
			case 2:
				ConditionData.appendCute(this, point);
				txtMsg.setText(Html.fromHtml(
						getString(R.string.msg_40)+
						getString(R.string.condition_cute)+
						point+
						getString(R.string.msg_41))
					);
				break;
			case 3:
				ConditionData.appendPure(this, point);
				txtMsg.setText(Html.fromHtml(
						getString(R.string.msg_40)+
						getString(R.string.condition_pure)+
						point+
						getString(R.string.msg_41))
					);
				break;
			}
			showbtnOk();
		} else {
			showStoreDialog(R.id.txtGold);
		}
	}
	
	private void ball() {
		
		if (GoldData.getGold(this) >= gold) {
            GoldData.appendGold(this, gold*-1);
            
            // Known ending codes are replaced by their localized job name; an unknown code is
            // shown as it is, and no ending at all uses the popup_ball_msg_null text.
            String job = ConditionData.getEnding(this);
            if (job != null){
                if (job.equals("m_ending_0007")){
                    job = getString(R.string.ending_announcer);
                }else if (job.equals("m_ending_0005")){
                    job = getString(R.string.ending_bartender);
                }else if (job.equals("m_ending_0003")){
                    job = getString(R.string.ending_housewife);
                }else if (job.equals("m_ending_0004")){
                    job = getString(R.string.ending_model);
                }else if (job.equals("m_ending_0001")){
                    job = getString(R.string.ending_nurse);
                }else if (job.equals("m_ending_0002")){
                    job = getString(R.string.ending_office);
                }else if (job.equals("m_ending_0006")){
                    job = getString(R.string.ending_singer);
                }
            }else{
                job = getString(R.string.popup_ball_msg_null);
            }
            
            txtMsg.setText(Html.fromHtml(
	                    getString(R.string.popup_ball_msg_front)
	                    + job
	                    + getString(R.string.popup_ball_msg_back)));
            showbtnOk();
        } else {
            showStoreDialog(R.id.txtGold);
        }

	}
	
	/**
	 * The store type is fixed at 1 here, so the default branch and the billing-library flow run;
	 * cases 5 to 7 route to the carrier-specific purchase activities.
	 */
	private void hospital() {

		// 결제 방식: 5 = KT, 6 = LG, 7 = TTP, 그 외 = Google
		int IAP_MODE = 1;
			
		Log.i("PRITERIX", "hospital");
		switch (IAP_MODE) {
			case 5:
				inAppKT();
				break;
			case 6:
				inAppLG();
				break;
			case 7:
				inAppTTP();
				break;
			default:
				inAppBillingObserver();
				break;
		}
	}
	
	private void  inAppKT() {
		Intent intent = new Intent(this, com.dalmera.pet.s1.iap.IAPKTActivity.class);
		// Each store activity receives the product id chosen for its store number and reports back
		// through onActivityResult with IAP_REQUEST_CODE.
		intent.putExtra("PARAM_VALUE",DomainConfig.APP_PID_REVIVAL_01(5));
		startActivityForResult(intent,DomainConfig.IAP_REQUEST_CODE());
	}
	
    private void  inAppLG() {
		Intent intent = new Intent(this, com.dalmera.pet.s1.iap.IAPLGActivity.class);
		intent.putExtra("PARAM_VALUE",DomainConfig.APP_PID_REVIVAL_01(6));
		startActivityForResult(intent,DomainConfig.IAP_REQUEST_CODE());
	}

	private void  inAppTTP() {
		Intent intent = new Intent(this, ActMain.class);
		intent.putExtra("PARAM_VALUE",DomainConfig.APP_PID_REVIVAL_01(4));
		startActivityForResult(intent,DomainConfig.IAP_REQUEST_CODE());
	}

    private void inAppBillingObserver() {
    	// The observer is registered and billing support checked only on the first press; later
    	// presses reuse it and go straight to requestPurchase.
    	if (billingObserver == null) {
			billingObserver = new AbstractBillingObserver(this) {
				@Override
				public void onBillingChecked(boolean supported) {
					CoverActivity.this.onBillingChecked(supported);
				}
		
				@Override
				public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
					CoverActivity.this.onPurchaseStateChanged(itemId, state);
				}
		
				@Override
				public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
					CoverActivity.this.onRequestPurchaseResponse(itemId, response);
				}
			};
			BillingController.registerObserver(billingObserver);
			BillingController.checkBillingSupported(this);
    	}
            
    	BillingController.requestPurchase(this, DomainConfig.APP_PID_REVIVAL_01(1), true);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a successful result for the purchase request code restores the pet; a cancelled or
    	// failed purchase leaves the popup as it was.
    	if (requestCode == DomainConfig.IAP_REQUEST_CODE() 
    			&& resultCode == Activity.RESULT_OK) {
    		
			String resultCode2 = data.getStringExtra("RESULT_CODE");
			String ORDER_NO = data.getStringExtra("ORDER_NO");
			
				// 복구
				ConditionData.resetFourCondition(this);
	            CustomDialog.Builder alert = new CustomDialog.Builder(this);
	            alert.setTitle(this.getApplication().getString(R.string.msg_50));
	            alert.setMessage(getString(R.string.msg_26));
	            alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
	            alert.create().show();
	            
	            txtMsg.setText(Html.fromHtml(this.getString(R.string.gameover_restart)));
	    		showbtnOk();
	    		
	    		// API CALL
	    		HttpTask task = new HttpTask();
	    		task.setCompleteHandler(apiHandler);
	    		task.execute(new InvoiceTaskObject(
	    				"http://app.example", 
	    				UserData.getUserIdx(this),
	    				"퇴원"				));
    	}
    	
    }
    
	/**
	 * The handler is created on the main thread when the activity is built, so the HTTP task's
	 * completion message is handled on the UI thread.
	 */
	private Handler apiHandler = new Handler(){
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("PRITERIX","launchHandler msg : " + msg.obj);
		}
	};
    
	public void onClick(View v) {
		// The click sound plays for every button before the mode-specific action runs.
		SoundHelper.getInstance().playEft(this, R.raw.click);
		
		switch (v.getId()) {
		case R.id.btnOk:
			if (mode == MODE_MOVIE) {
				this.showMovie();
			} else {
				this.finish();
			}
			break;
		case R.id.btnYes:
			switch (mode) {
				case MODE_SECRET:
					this.secret();
					break;
				case MODE_TRAIN:
					this.train();
					break;
				case MODE_STAR:
					// 별레벨 일때는 2가지 경우가 있다. 처음일때만 캐시를 지불한다.
					if (petStartLevel == 0) {
						if (CashData.getCash(this) >= cash) {
							CashData.appendCash(this, cash*-1);
							this.petStar();
						} else {
							showStoreDialog(R.id.txtCash);
						}
					} else {
						this.petStar();
					}
					break;
				case MODE_CLUB:
					this.club();
					break;
				case MODE_BALL:
					this.ball();
					break;
				case MODE_HOSPITAL:
					this.hospital();
					break;
			}
			break;
		case R.id.btnNo:
			// Declining the hospital purchase resets all game data and reopens the main activity
			// with CLEAR_TOP, clearing the activities above it, and sets "intro" to false.
			if (mode == MODE_HOSPITAL) {
				ResetHelper.factoryReset(this);
				
				Intent intent = new Intent(this, PetS1Activity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("intro", false);
				startActivity(intent);
				finish();
				
			} else if (mode == MODE_STAR) {
				// 별의 단계가 내려가는 상태.
				if (petStartLevel-- > 0) {
					GoldData.appendGold(this, petStatPrice[petStartLevel]);
					CustomDialog.Builder alert = new CustomDialog.Builder(this);
		            alert.setTitle(this.getApplication().getString(R.string.msg_50));
		            alert.setMessage(getString(R.string.msg_16)+FormatHelper.intToUnitOfCurrency(petStatPrice[petStartLevel])+getString(R.string.gold));
		            alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			                
			                // After a refund the stage screen opens only once the player dismisses
			                // the confirmation dialog.
			                Intent i = new Intent(CoverActivity.this, StageActivity.class);
			                startActivity(i);
			                finish();
			            }
			        });
		            alert.create().show();
				} else {
					startActivity(new Intent(this, StageActivity.class));
					finish();
				}
			} else {
				startActivity(new Intent(this, StageActivity.class));
				finish();
			}

			break;
		}
	}

}
