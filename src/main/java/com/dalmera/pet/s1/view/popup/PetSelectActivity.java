/*
 * Shows a pet-mode picker with two pets, cat and sport, and decides for each whether it is
 * unlocked from a stored lock flag or the player's level. setPetData fills the hasCat and hasSport
 * fields, setUI renders their status text, and onClick reads them to either start PetViewActivity
 * or offer a purchase. A purchase deducts cash, stores the unlock, then reruns setPetData and
 * setUI so the fields and labels agree; too little cash leads instead to a store prompt that opens
 * StoreActivity.
 */
package com.dalmera.pet.s1.view.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ItemLockData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.view.PetViewActivity;
import com.dalmera.pet.s1.view.StoreActivity;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;
import com.tnkfactory.ad.TnkSession;

public class PetSelectActivity extends Activity implements View.OnClickListener {
	/**
	 * Category codes passed to showBuyDialog; when a purchase is applied, any value other than CAT
	 * is treated as the sport pet.
	 */
	private final int CAT = 1;
	private final int SPORT = 2;
	/**
	 * Holds the builder from the latest showBuyDialog call; showStoreDialog uses its own local
	 * builder instead.
	 */
	private CustomDialog.Builder dialog = null;
	
	/**
	 * Unlock flags read by setUI and onClick; they stay false until setPetData runs in onCreate.
	 */
	private boolean hasCat = false;
	private boolean hasSport = false;	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pet_select);
		setPetData();
		setUI();
		setUIEvent();		
		
		GoogleTracker.run(this, "UA-00000000-0", "MAIN/STAGE/PET");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Runs each time the window regains focus, so the check repeats after a dialog closes or
		// another screen returns, not only at start.
		if(hasFocus == true && RootingHelper.isRooting() == true){
			Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop keeps the picker out of the back stack, so leaving for the store or
		// the pet view closes it.
		finish();
	}

	private void setPetData(){
		this.hasCat = ItemLockData.getPetCat(this);
		this.hasSport = ItemLockData.getPetSport(this);
		
		// A stored unlock is kept; otherwise the level decides and the result, true or false, is
		// written back. At level 100, for example, the cat is unlocked and stored while the sport
		// flag is stored as false.
		if(this.hasCat == false){
			this.hasCat = (LevelData.getLevel(this) >= 90);
			ItemLockData.setPetCat(this, this.hasCat);
		}

		if(this.hasSport == false){
			this.hasSport = (LevelData.getLevel(this) >= 120);
			ItemLockData.setPetSport(this, this.hasSport);
		}
	}
	
	private void setUI(){
		((TextView) findViewById(R.id.txtTitle)).setText(this.getString(R.string.petmode_title));
		
		// Each label joins a title with either the owned text or the pet's note string and is
		// parsed as HTML.
		if(this.hasCat == true)
			((TextView) findViewById(R.id.txtPet)).setText(Html.fromHtml(this.getString(R.string.pet_cat_title) + this.getString(R.string.pet_have)));
		else
			((TextView) findViewById(R.id.txtPet)).setText(Html.fromHtml(this.getString(R.string.pet_cat_title) + this.getString(R.string.pet_cat_note)));
		
		if(this.hasSport == true)
			((TextView) findViewById(R.id.txtSport)).setText(Html.fromHtml(this.getString(R.string.pet_sport_title) + this.getString(R.string.pet_have)));
		else
			((TextView) findViewById(R.id.txtSport)).setText(Html.fromHtml(this.getString(R.string.pet_sport_title) + this.getString(R.string.pet_sport_note)));
	}
	
	private void setUIEvent(){
		((ImageButton) findViewById(R.id.btnExit)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btnCat)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btnSport)).setOnClickListener(this);
	}
	
	private void showStoreDialog(final int tab){
		CustomDialog.Builder dialog = new CustomDialog.Builder(this);

        dialog.setTitle(this.getString(R.string.msg_50));
		
		// Only R.id.txtGold picks the gold message; any other tab value, including R.id.txtCash
		// from showBuyDialog, gets the cash message. The same value is forwarded as the tab extra
		// to StoreActivity.
		if(tab == R.id.txtGold){
			dialog.setMessage((Html.fromHtml(this.getString(R.string.msg_47)).toString()));
		}
		else{
			dialog.setMessage((Html.fromHtml(this.getString(R.string.msg_48)).toString()));
		}
		
		dialog.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	Intent intent = new Intent(PetSelectActivity.this, StoreActivity.class);	
            	intent.putExtra("tab", tab);
            	startActivity(intent);
            	dialog.dismiss();
            }
        });
		dialog.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });
       
		// The free-charge button that opens the TnkSession ad list is added only when DomainConfig
		// enables that SDK.
		if(DomainConfig.USE_TnkSDK()){
			dialog.setNeutralButton(R.drawable.style_freecharge_btn, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	TnkSession.showAdList(PetSelectActivity.this);
	            	dialog.dismiss();
	            }
			});
		}
        
		
		dialog.create().show();
	}
	
	private void showBuyDialog(final int categoty, final int cash){	
		this.dialog = new CustomDialog.Builder(this);
		this.dialog.setTitle(this.getString(R.string.buy_msg_title));
		// The message always starts with the pet-mode title, whichever pet is being bought,
		// followed by the price.
		this.dialog.setMessage((Html.fromHtml(this.getString(R.string.petmode_title) + this.getString(R.string.buy_msg_front) + cash + this.getString(R.string.cash) + this.getString(R.string.buy_msg_back)).toString()));
		this.dialog.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {	
            	// The balance is checked when Yes is pressed; with 11 needed and 5 held, the store
            	// dialog opens at the cash tab and nothing is deducted.
            	if(CashData.getCash(PetSelectActivity.this) < cash){
            		showStoreDialog(R.id.txtCash);
            	}
            	else{	
            		// Deducts by appending a negative amount: a balance of 20 buying the sport pet
            		// for 18 leaves 2.
            		CashData.appendCash(PetSelectActivity.this, cash * -1);
            		
            		if(categoty == CAT)
            			ItemLockData.setPetCat(PetSelectActivity.this, true);
            		else 
            			ItemLockData.setPetSport(PetSelectActivity.this, true);
            		
            		// Rereads the flags so onClick sees the new unlock, then redraws the labels.
            		setPetData();
            		setUI();
            	}
            	
            	dialog.dismiss();
            }
        });
		this.dialog.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });
		this.dialog.create().show();
	}

	@Override
	public void onClick(View v) {
		// The click sound plays for every button before its action.
		SoundHelper.getInstance().playEft(this, R.raw.click);
		
		switch(v.getId()){					
			case R.id.btnExit:
				finish();
				break;
				
			case R.id.btnCat:
				if(this.hasCat == true){
					// An unlocked cat opens PetViewActivity with its movie name and a gold extra
					// of -150 and closes the picker; the sport pet does the same with -300.
					Intent intent = new Intent(this, PetViewActivity.class);								
					intent.putExtra("movie", "m_mode_pet");	
					intent.putExtra("gold", -150);	
					startActivity(intent);
					finish();
				}
				else {
					// Locked pets are offered for cash: 11 for the cat, 18 for the sport pet.
					showBuyDialog(CAT, 11);
				}
				break;
				
			case R.id.btnSport:
				if(this.hasSport == true){
					Intent intent = new Intent(this, PetViewActivity.class);								
					intent.putExtra("movie", "m_mode_sports");		
					intent.putExtra("gold", -300);	
					startActivity(intent);
					finish();
				}
				else {
					showBuyDialog(SPORT, 18);
				}
				break;
		}
	}
}
