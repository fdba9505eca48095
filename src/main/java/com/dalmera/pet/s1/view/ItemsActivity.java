/*
 * Lists gift photos or glasses, chosen by the R.id value passed in the "type" extra, and lets the
 * player buy them or replay their movies. The list is parsed once from an XML string into
 * GalleryObject entries that back the adapter. Tapping an unowned item checks level and balance,
 * asks for confirmation, deducts cash for gifts or gold for glasses, records the key in
 * ItemLockData, applies two stat effects and opens the item's movie. Owned items open the movie
 * directly. A buy-all button charges a discounted total for every unowned item.
 */
package com.dalmera.pet.s1.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmera.pet.s1.config.DomainConfig;
import com.dalmera.pet.s1.custom.CustomDialog;
import com.dalmera.pet.s1.data.CashData;
import com.dalmera.pet.s1.data.ConditionData;
import com.dalmera.pet.s1.data.EffectData;
import com.dalmera.pet.s1.data.GoldData;
import com.dalmera.pet.s1.data.ItemLockData;
import com.dalmera.pet.s1.data.LevelData;
import com.dalmera.pet.s1.data.XMLStorage;
import com.dalmera.pet.s1.object.EffectObject;
import com.dalmera.pet.s1.object.GalleryObject;
import com.dalmera.pet.s1.view.element.GalleryAdapter;
import com.priterix.util.FormatHelper;
import com.priterix.util.GoogleTracker;
import com.priterix.util.R;
import com.priterix.util.RootingHelper;
import com.priterix.util.SoundHelper;
import com.tnkfactory.ad.TnkSession;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 꾸미기 사진 선물 페이지
 */
public class ItemsActivity extends Activity implements View.OnClickListener {
	private ListView list = null;
	/**
	 * The same list backs the adapter, so click positions index it directly.
	 */
	private ArrayList<GalleryObject> itemList = null;
	private GalleryAdapter adapter = null;
	/**
	 * Holds the launching button's R.id; setUI, setGallery, the item click handler and buyAll all
	 * branch on it.
	 */
	private int pageType = -1;
	
	/**
	 * 초기화
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.items);
		
		// 페이지 타입 가져오기
		pageType = getIntent().getIntExtra("type", 0);
		
		// UI 설정
		setUI();
		
		// 갤러리 설정
		setGallery();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Rooting 체크
			if(RootingHelper.isRooting()){
				Toast.makeText(this, getString(R.string.msg_45), Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
	}
		
	/**
	 * UI 설정
	 */
	private void setUI() {
		list = (ListView)findViewById(R.id.list);
		((ImageButton)findViewById(R.id.btnBack)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.btnAllBuy)).setOnClickListener(this);
		
		switch(pageType) {
			case R.id.btnPresent:
				((TextView)findViewById(R.id.txtTitle)).setText(getString(R.string.present_title));				
				// 구글 트래커 실행
				GoogleTracker.run(this, "UA-00000000-0", "MAIN/STGAGE/PRESENT");
				break;
			// The glass page hides the buy-all button, so buyAll is reached only from the gift
			// page.
			case R.id.btnGlass:
				((ImageButton)findViewById(R.id.btnAllBuy)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.txtTitle)).setText(getString(R.string.glass_title));
				// 구글 트래커 실행
				GoogleTracker.run(this, "UA-00000000-0", "MAIN/STGAGE/GLASS");
				break;
		}
	}
	
	/**
	 * 갤러리 설정
	 */
	private void setGallery() {
		itemList = new ArrayList<GalleryObject>();
		
		// XML 분석
		try{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser xml = factory.newPullParser();
	        GalleryObject item = null;
	        
	        // Selects the XML source for the page; both sources are read with argument 1.
	        switch(pageType) {
				case R.id.btnPresent:
					xml.setInput(new StringReader(XMLStorage.Present(1)));
					break;
				case R.id.btnGlass:
					xml.setInput(new StringReader(XMLStorage.Glass(1)));
					break;
			}

	        // Pull loop: an item start tag makes a new object, child tags fill its fields from
	        // their text, and the item end tag adds it, so entries keep document order; numeric
	        // fields go through Integer.parseInt, so non-numeric text throws.
	        while( xml.getEventType() != XmlPullParser.END_DOCUMENT ){
	    		if( xml.getEventType() == XmlPullParser.START_TAG ){
	    			if( xml.getName().equals("item") ){
	    				item = new GalleryObject();
	    			}
	    			if( xml.getName().equals("title") ){
	        			item.title = xml.nextText();
	        		}
	    			if( xml.getName().equals("msg") ){
	        			item.msg = xml.nextText();
	        		}
	    			if( xml.getName().equals("key") ){
	        			item.key = xml.nextText();
	        		}
	    			if( xml.getName().equals("thumb") ){
	        			item.thumb = xml.nextText();
	        		}
	    			if( xml.getName().equals("level") ){
	    				item.level = Integer.parseInt(xml.nextText());
	    			}
	    			if( xml.getName().equals("categoryOne") ){
	    				item.categoryOne = Integer.parseInt(xml.nextText());
	    			}
	    			if( xml.getName().equals("categoryTwo") ){
	    				item.categoryTwo = Integer.parseInt(xml.nextText());
	    			}
	    			if( xml.getName().equals("valueOne") ){
	    				item.valueOne = Integer.parseInt(xml.nextText());
	    			}
	    			if( xml.getName().equals("valueTwo") ){
	    				item.valueTwo = Integer.parseInt(xml.nextText());
	    			}
	    			if( xml.getName().equals("cash") ){
	    				item.cash = Integer.parseInt(xml.nextText());
	    			}
	    			if( xml.getName().equals("gold") ){
	    				item.gold = Integer.parseInt(xml.nextText());
	    			}
	    		}
	    		else if( xml.getEventType() == XmlPullParser.END_TAG ){
	    			if( xml.getName().equals("item") ){
	    				itemList.add(item);
	    			}
	    		}
	    		xml.next();
	    	}
		}catch(Throwable e){
			// Any error ends parsing and is logged, leaving the list with the items added so far;
			// the adapter is still built below.
			Log.e("PRITERIX", e.getMessage());
		}
		
		// 갤러리 설정
		adapter = new GalleryAdapter(this, R.layout.adapter_items, itemList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(clickHandler);
	}
	
	/**
	 * 클릭 이벤트 핸들러
	 */
	AdapterView.OnItemClickListener clickHandler = new AdapterView.OnItemClickListener() {
		// The position indexes itemList directly, because the adapter shows that list in order.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SoundHelper.getInstance().playEft(ItemsActivity.this, R.raw.click);
			switch(pageType) {
				case R.id.btnPresent:
					present(itemList.get(position));
					break;
				case R.id.btnGlass:
					glass(itemList.get(position));
					break;
			}
		}
	};
	
	/**
	 * 골드와 레벨 체크
	 * @param object GalleryObject
	 * @param isGold 상점을 위한 플래그
	 * @return boolean
	 */
	private boolean checkGoldAndLevel(GalleryObject object, boolean isGold) {
		// Returns true only if the player's level reaches object.level and the chosen balance
		// covers the price; each failure shows its own dialog first. Example: level 3 against an
		// item of level 5 shows the level dialog; with level 5, gold 100 and a price of 150, the
		// gold store dialog opens. isGold picks gold, otherwise cash.
		boolean result = false;
		
		// 레벨체크
		int level = LevelData.getLevel(this);
		// Level is checked before balance, so a player short on both sees only the level dialog.
		if(level < object.level) {
			CustomDialog.Builder alert = new CustomDialog.Builder(this);
			alert.setTitle(this.getApplication().getString(R.string.msg_50));
			alert.setMessage(getString(R.string.level) + getString(R.string.buy_msg_fin_f));
			alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			alert.create().show();
			return result;
		}
		
		// 골드체크
		if(isGold) {
			Log.e("PRITERIX", GoldData.getGold(this)+"/"+object.gold);
			if(GoldData.getGold(this) < object.gold) {
				showStoreDialog(R.id.txtGold);
				return result;
			}
		}
		// 캐시체크
		else {
			if(CashData.getCash(this) < object.cash) {
				showStoreDialog(R.id.txtCash);
				return result;
			}
		}
		return result = true;
	}
	
	/**
	 * 상점 팝업띄우기
	 * @param tab 상점에서 띄울 탭
	 */
	private void showStoreDialog(final int tab) {
		// tab is the R.id of the store's gold or cash label and is passed on as the "tab" extra;
		// any value other than R.id.txtGold gets the cash message.
		CustomDialog.Builder dialog = new CustomDialog.Builder(this);
		dialog.setTitle(getString(R.string.msg_50));
		if(tab == R.id.txtGold) dialog.setMessage(Html.fromHtml(getString(R.string.msg_47)).toString());
		else dialog.setMessage(Html.fromHtml(getString(R.string.msg_48)).toString());
		dialog.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(ItemsActivity.this, StoreActivity.class);
				intent.putExtra("tab", tab);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		
		// 광고 표시
		if(DomainConfig.USE_TnkSDK()){
			dialog.setNeutralButton(R.drawable.style_freecharge_btn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					TnkSession.showAdList(ItemsActivity.this);
					dialog.dismiss();
				}
			});	
		}
				
		dialog.create().show();
	}
	
	/**
	 * 사진 선물 구매
	 * @param object GalleryObject
	 */
	private void present(final GalleryObject object) {
		// 구매하지 않은 아이템일 경우
		if(ItemLockData.getPresentIndex(this, object.key) == -1) {
			// 골드와 레벨 체크
			if(checkGoldAndLevel(object, false)) {
				// Reached only for a gift whose key ItemLockData does not yet hold and once
				// checkGoldAndLevel has passed with cash; the price shown is object.cash formatted
				// by FormatHelper.
				CustomDialog.Builder alert = new CustomDialog.Builder(this);
				alert.setTitle( getString(R.string.buy_msg_title) );
				alert.setMessage( Html.fromHtml(object.title + getString(R.string.buy_msg_front)+FormatHelper.intToUnitOfCurrency(object.cash)+getString(R.string.cash)+getString(R.string.buy_msg_back)).toString() );
				alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cash is reduced by adding the negated price (300 becomes -300), and the
						// key is recorded so later taps skip to the movie; both category/value
						// pairs are applied before the movie opens.
						CashData.appendCash(ItemsActivity.this, (object.cash*-1)); 
						ItemLockData.appendPresent(ItemsActivity.this, object.key);
						EffectData.getInstance().push( editCondition(object.categoryOne, object.valueOne) );	// 효과 추가
						EffectData.getInstance().push( editCondition(object.categoryTwo, object.valueTwo) );	// 효과 추가						
						showMovie(object);
						dialog.dismiss();
					}
				});
				alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				alert.create().show();
			}
		}
		// 이미 구매한 아이템일 경우
		else {
			// Owned gifts replay the movie with no charge and no effects.
			showMovie(object);
		}
	}
	
	/**
	 * 안경 구매
	 * @param object GalleryObject
	 */
	private void glass(final GalleryObject object) {
		// 구매하지 않은 아이템일 경우
		if(ItemLockData.getGlassCodeIndex(this, object.key) == -1) {
			// 골드와 레벨 체크
			if(checkGoldAndLevel(object, true)) {
				// Mirrors present, but checks and charges gold and records the key through the
				// glass code list.
				CustomDialog.Builder alert = new CustomDialog.Builder(this);
				alert.setTitle( getString(R.string.buy_msg_title) );
				alert.setMessage( Html.fromHtml(object.title + getString(R.string.buy_msg_front)+FormatHelper.intToUnitOfCurrency(object.gold)+getString(R.string.gold)+getString(R.string.buy_msg_back)).toString() );
				alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						GoldData.appendGold(ItemsActivity.this, (object.gold*-1)); 
						ItemLockData.appendGlassCode(ItemsActivity.this, object.key);
						EffectData.getInstance().push( editCondition(object.categoryOne, object.valueOne) );	// 효과 추가
						EffectData.getInstance().push( editCondition(object.categoryTwo, object.valueTwo) );	// 효과 추가
						showMovie(object);
						dialog.dismiss();
					}
				});
				alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				alert.create().show();
			}
		}
		// 이미 구매한 아이템일 경우
		else {
			showMovie(object);
		}
	}
	
	/**
	 * VideoViewActivity를 호출함
	 * @param object GalleryObject
	 */
	private void showMovie(GalleryObject object) {
		// The item's key names the movie for VideoViewActivity; this list then closes, so leaving
		// the movie does not return here.
		Intent intent = new Intent(this, VideoViewActivity.class);
		intent.putExtra("movie", object.key);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 효과 적용
	 * @param category 변경할 능력
	 * @param value 능력의 변경치
	 * @return EffectObject
	 */
	private EffectObject editCondition(int category, int value) {
		// Each category number selects one ConditionData stat to add value to. A number matching
		// no case changes no stat, yet an EffectObject with that category and value is still
		// returned and pushed by the callers.
		switch(category){
			case 2:
				ConditionData.appendHunger(this, value);
				break;
			case 3:
				ConditionData.appendBoring(this, value);
				break;
			case 5:
				ConditionData.appendSmart(this, value);
				break;
			case 7:
				ConditionData.appendPure(this, value);
				break;	
			case 8:
				ConditionData.appendCute(this, value);
				break;
			case 6:
				ConditionData.appendSexy(this, value);
				break;
			case 4:
				ConditionData.appendDirty(this, value);
				break;
			case 9:
				ConditionData.appendPopularity(this, value);
				break;
			case 1:
				ConditionData.appendTried(this, value);
				break;
		}

		EffectObject effect = new EffectObject();
		effect.caterory = category;
		effect.value = value;
		
		return effect;
	}
	
	/**
	 * 전체 구매 로직
	 */
	private void buyAll() {
		// Totals cover only unowned items, and their keys are joined with no separator, e.g. "p1"
		// and "p3" give "p1p3"; on purchase, that single string is recorded as one code.
		int size = itemList.size();
		int cash = 0;
		int gold = 0;
		String key = "";
		
		for(int i = 0; i < size; i ++) {
			// Items already owned are left out of the total and the code.
			if((pageType == R.id.btnPresent ? ItemLockData.getPresentIndex(this, itemList.get(i).key)
					: ItemLockData.getGlassCodeIndex(this, itemList.get(i).key)) != -1) continue;
			cash += itemList.get(i).cash;
			gold += itemList.get(i).gold;
			key += itemList.get(i).key;
		}
		
		// 전체 구입할 경우 20% 할인해 주기위한 계산
		cash = cash - (int)(cash * 0.2);
		gold = gold - (int)(gold * 0.2);
		
		String msg = "";
		// The message shows the cash total when it is positive, otherwise the gold total.
		if(cash > 0) msg = getString(R.string.buy_all_msg_front) + cash + getString(R.string.cash) + getString(R.string.buy_msg_back);
		else msg = getString(R.string.buy_all_msg_front) + gold + getString(R.string.gold) + getString(R.string.buy_msg_back);
		
		// Copied into finals so the dialog callback can read them.
		final String itemCode = key;
		final int cashSum = cash;
		final int goldSum = gold;
		
		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle( getString(R.string.buy_all_title) );
		alert.setMessage( Html.fromHtml(msg).toString() );
		alert.setPositiveButton(R.drawable.style_subpage_btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {					
				// The balance is rechecked at confirm time, and a short balance opens the store
				// instead of buying; bulk purchases apply no effects and open no movie.
				switch(pageType) {
					case R.id.btnPresent:
						if(CashData.getCash(ItemsActivity.this) < cashSum) {
							showStoreDialog(R.id.txtCash);
						}
						else {
							CashData.appendCash(ItemsActivity.this, (cashSum*-1));
							ItemLockData.appendPresent(ItemsActivity.this, itemCode);
							showMsg(getString(R.string.msg_34)+getString(R.string.buy_msg_fin_s));
						}
						break;
					case R.id.btnGlass:
						if(GoldData.getGold(ItemsActivity.this) < goldSum) {
							showStoreDialog(R.id.txtGold);
						}
						else {
							GoldData.appendGold(ItemsActivity.this, (goldSum*-1));
							ItemLockData.appendGlassCode(ItemsActivity.this, itemCode);
							showMsg(getString(R.string.msg_34)+getString(R.string.buy_msg_fin_s));
						}
						break;
				}
				dialog.dismiss();
				// Refreshes the list after the dialog closes, whether or not anything was bought.
				adapter.notifyDataSetChanged();
			}
		});
		alert.setNegativeButton(R.drawable.style_subpage_btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
		
	}
	
	/**
	 * 메시지 표시
	 * @param msg
	 */
	private void showMsg(String msg) {
		CustomDialog.Builder alert = new CustomDialog.Builder(this);
		alert.setTitle(getString(R.string.msg_50));
		alert.setMessage(msg);
		alert.setPositiveButton(R.drawable.style_subpage_btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}
	
	/***********************************************************************
	 * 공통사항
	 **********************************************************************/
	
	/**
	 * 클릭 이벤트 처리
	 */
	public void onClick(View v) {
		// The click sound plays for every button before its action.
		SoundHelper.getInstance().playEft(this, R.raw.click);
		switch(v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.btnAllBuy:
				buyAll();
				break;
		}
	}
}
